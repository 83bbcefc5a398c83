/*
 * Turns the hot-list service's JSON responses into model objects for the home screen, the hot
 * list, the node directory, single lists and search. Each public parser goes through data, which
 * throws on a non-object or unsuccessful response, and most read the payload under
 * data.provider.data. Item rows go through parseItem, which strips HTML, keeps only web URLs and
 * derives an id. Local pages hold 20 rows and provider pages hold 100, so callers fetch
 * providerPage(localPage) and pass the same local page to nodes.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TopHubBilling
import cn.syvinia.app.model.TopHubCategory
import cn.syvinia.app.model.TopHubFeatured
import cn.syvinia.app.model.TopHubHome
import cn.syvinia.app.model.TopHubItem
import cn.syvinia.app.model.TopHubNode
import cn.syvinia.app.model.TopHubPage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URI
import java.security.MessageDigest
import org.jsoup.Jsoup

object TopHubResponseParser {
    private const val PROVIDER_PAGE_SIZE = 100
    private const val LOCAL_PAGE_SIZE = 20

    /**
     * Reads straight from data rather than the provider payload; entries with a blank name, or
     * featured entries with a blank hashid, are dropped, and a missing or non-numeric category id
     * becomes 0.
     */
    fun home(element: JsonElement): TopHubHome {
        val data = data(element)
        val featured = data.array("featured").mapNotNull {
            val item = it.asJsonObject
            val hashid = item.string("hashid")
            val name = item.string("name").clean()
            if (hashid.isBlank() || name.isBlank()) null else TopHubFeatured(hashid, name)
        }
        val categories = data.array("categories").mapNotNull {
            val item = it.asJsonObject
            val name = item.string("name").clean()
            if (name.isBlank()) null else TopHubCategory(item.int("id"), name)
        }
        return TopHubHome(featured, categories)
    }

    fun hot(element: JsonElement, page: Int): TopHubPage<TopHubItem> {
        // The provider payload must be an array here; anything else yields an empty list, and each
        // row's domain doubles as its hashid.
        val data = providerData(element)
        val sourceList = data.items().map { item ->
            val obj = item.asJsonObject
            parseItem(
                obj = obj,
                hashid = obj.string("domain"),
                source = obj.string("sitename").clean(),
                listName = "",
                domain = obj.string("domain"),
                updatedAt = obj.long("time")
            )
        }
        return slice(sourceList, page, "今日热门", billing(element))
    }

    fun nodes(element: JsonElement, localPage: Int): TopHubPage<TopHubNode> {
        val sourceList = providerData(element).items().mapNotNull { item ->
            val obj = item.asJsonObject
            val node = TopHubNode(
                hashid = obj.string("hashid"),
                name = obj.string("name").clean(),
                display = obj.string("display").clean(),
                categoryId = obj.int("cid"),
                domain = obj.string("domain")
            )
            if (node.hashid.isBlank()) null else node
        }
        // Example: localPage 7 is on provider page 2, and the offset is 120 % 100 = 20, so rows 20
        // to 39 of that response are returned.
        val page = localPage.coerceAtLeast(1)
        // Offset of the local page within the provider page that was fetched
        val offset = (page - 1) * LOCAL_PAGE_SIZE % PROVIDER_PAGE_SIZE
        val items = sourceList.drop(offset).take(LOCAL_PAGE_SIZE)
        return TopHubPage(
            items = items,
            page = page,
            hasPrevious = page > 1,
            hasNext = offset + LOCAL_PAGE_SIZE < sourceList.size || sourceList.size >= PROVIDER_PAGE_SIZE
        )
    }

    fun list(element: JsonElement, page: Int): TopHubPage<TopHubItem> {
        val data = providerData(element).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val hashid = data.string("hashid")
        val name = data.string("name").clean()
        val display = data.string("display").clean()
        val domain = data.string("domain")
        val updatedAt = data.long("latest_update_timestamp")
        // Every item takes the list's hashid, name, display, domain and update time rather than
        // reading its own.
        val sourceList = data.array("items").map {
            parseItem(it.asJsonObject, hashid, name, display, domain, updatedAt)
        }
        // Blank parts are skipped, so a name with a blank display gives just the name.
        val listName = listOf(name, display).filter { it.isNotBlank() }.joinToString(" ")
        return slice(sourceList, page, listName, billing(element))
    }

    fun search(element: JsonElement, page: Int): TopHubPage<TopHubItem> {
        val data = providerData(element).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val items = data.array("items").map {
            val obj = it.asJsonObject
            parseItem(
                obj = obj,
                hashid = obj.string("domain"),
                source = obj.string("extra").clean(),
                listName = "",
                domain = obj.string("domain"),
                updatedAt = obj.long("time")
            )
        }
        // No total is known, so a full page of 20 is taken to mean more may follow. No title or
        // billing is passed.
        return TopHubPage(items, page.coerceAtLeast(1), page > 1, items.size >= LOCAL_PAGE_SIZE)
    }

    /**
     * Pages 1 to 5 map to 1, and page 6 gives 5 * 20 / 100 + 1 = 2; values below 1 count as 1.
     */
    fun providerPage(localPage: Int): Int {
        return (localPage.coerceAtLeast(1) - 1) * LOCAL_PAGE_SIZE / PROVIDER_PAGE_SIZE + 1
    }

    /**
     * Treats the list as complete and offsets from its first row: page 3 gives rows 40 to 59, and
     * hasNext holds only while rows remain after row 60.
     */
    private fun slice(
        items: List<TopHubItem>,
        localPage: Int,
        listName: String,
        billing: TopHubBilling = TopHubBilling(false, false, false, false, 0.0, 0.0, null)
    ): TopHubPage<TopHubItem> {
        val page = localPage.coerceAtLeast(1)
        val offset = (page - 1) * LOCAL_PAGE_SIZE
        return TopHubPage(
            items = items.drop(offset).take(LOCAL_PAGE_SIZE),
            page = page,
            hasPrevious = page > 1,
            hasNext = offset + LOCAL_PAGE_SIZE < items.size,
            title = listName,
            billing = billing
        )
    }

    private fun parseItem(
        obj: JsonObject,
        hashid: String,
        source: String,
        listName: String,
        domain: String,
        updatedAt: Long
    ): TopHubItem {
        val title = obj.string("title").clean().ifBlank { "未命名热点" }
        val url = safeUrl(obj.string("url"))
        // The suffix is the first 12 hex digits of the SHA-256 of the URL, or of the title if the
        // URL was rejected, so the same link keeps its id across fetches.
        val stableKey = sha256(url.ifBlank { title }).take(12)
        return TopHubItem(
            id = "${hashid.ifBlank { "hot" }}-$stableKey",
            hashid = hashid,
            title = title,
            rank = obj.int("rank"),
            hot = obj.string("extra").ifBlank { obj.string("views") }.clean(),
            description = obj.string("description").clean(),
            url = url,
            source = source,
            listName = listName,
            domain = domain,
            updatedAt = updatedAt
        )
    }

    private fun data(element: JsonElement): JsonObject {
        if (!element.isJsonObject) throw IllegalStateException("今日热榜接口返回异常，请稍后重试。")
        val obj = element.asJsonObject
        val success = obj.get("success")
        // A missing or false success flag counts as failure, and any failure throws
        // IllegalStateException carrying a message meant for the user.
        if (success == null || !success.asBoolean) {
            val message = obj.string("message")
            // Only surface server messages that contain CJK characters
            val hasChinese = message.any { char -> char.code in 0x3400..0x9fff }
            throw IllegalStateException(if (hasChinese) message else "今日热榜服务暂时不可用，请稍后重试。")
        }
        // A missing or non-object data field gives an empty object, so later lookups return
        // defaults instead of failing.
        return obj.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    private fun billing(element: JsonElement): TopHubBilling {
        // Calling data again applies the same success check; a missing billing block gives false
        // flags, zero coins and a null balance.
        val billing = data(element).get("billing")
        if (billing == null || !billing.isJsonObject) {
            return TopHubBilling(false, false, false, false, 0.0, 0.0, null)
        }
        val obj = billing.asJsonObject
        return TopHubBilling(
            isVip = obj.bool("is_vip"),
            charged = obj.bool("charged"),
            alreadyCharged = obj.bool("already_charged"),
            requiresConfirm = obj.bool("requires_confirm"),
            coins = obj.double("coins"),
            estimatedCoins = obj.double("estimated_coins"),
            balanceAfter = obj.nullableDouble("balance_after")
        )
    }

    private fun providerData(element: JsonElement): JsonElement {
        // Callers read the result as an array (hot, nodes) or an object (list, search); when it is
        // absent, an empty object is returned.
        return data(element).get("provider")?.takeIf { it.isJsonObject }?.asJsonObject?.get("data") ?: JsonObject()
    }

    private fun JsonObject.array(name: String): List<JsonElement> = get(name).items()

    private fun JsonElement?.items(): List<JsonElement> = if (this != null && isJsonArray) asJsonArray.toList() else emptyList()

    private fun JsonObject.string(name: String): String {
        val value = get(name)
        // Objects, arrays and JSON null give an empty string; numbers come back as text that int,
        // long and double then parse, with 0 for text such as 12.5 in int.
        return if (value != null && value.isJsonPrimitive) value.asString else ""
    }

    private fun JsonObject.int(name: String): Int = string(name).toIntOrNull() ?: 0

    private fun JsonObject.long(name: String): Long = string(name).toLongOrNull() ?: 0

    private fun JsonObject.double(name: String): Double = string(name).toDoubleOrNull() ?: 0.0

    private fun JsonObject.nullableDouble(name: String): Double? = string(name).toDoubleOrNull()

    private fun JsonObject.bool(name: String): Boolean {
        val value = get(name)
        return value != null && value.isJsonPrimitive && value.asBoolean
    }

    /**
     * Parsing as HTML strips tags and decodes entities, so only the visible text remains.
     */
    private fun String.clean(): String = Jsoup.parse(this).text().trim()

    private fun safeUrl(value: String): String {
        val uri = runCatching { URI(value.trim()) }.getOrNull() ?: return ""
        // Unparsable strings and any other scheme, including relative links with no scheme, give
        // an empty string.
        return if ((uri.scheme == "http" || uri.scheme == "https")) uri.toString() else ""
    }

    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
}
