// Stand-in: the member's cloud services of the main backend (/api/v1/): notes (cloud_note_*),
// ledger (cloud_ledger_*, amounts in whole cents) and clipboard, text and file (cloud_clipboard_*,
// the file posted as multipart, read back through a download ticket). Plain state in memory per
// member (memberOf(request)), not the backend's rules: what is saved is kept and read back.
package cn.syvinia.standin

import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import java.util.WeakHashMap

class StandInCloudFile(val name: String, val mime: String, val bytes: ByteArray, val sha256: String, val uploadedAt: String) {
    val expiresAt: String = LocalDateTime.parse(uploadedAt).plusDays(1).toString()

    fun json(replaced: Boolean = false) = mapOf(
        "exists" to true, "original_name" to name, "extension" to name.substringAfterLast('.', ""), "mime" to mime,
        "size" to bytes.size, "sha256" to sha256, "uploaded_at" to uploadedAt, "expires_at" to expiresAt, "replaced" to replaced,
    )
}

class StandInCloud {
    val notes = linkedMapOf<String, MutableMap<String, Any>>()
    val ledger = linkedMapOf<String, Map<String, Any>>()
    var text: Pair<String, String>? = null
    var file: StandInCloudFile? = null
    var nextId = 1
}

private val cloudStates = WeakHashMap<StandInServer, MutableMap<Int, StandInCloud>>()

/** The tickets handed out: ticket -> file. */
private val cloudTickets = mutableMapOf<String, StandInCloudFile>()

private fun cloudNow() = LocalDateTime.now().withNano(0).toString()

private fun StandInServer.cloudRoute(path: String, handler: StandInCloud.(StandInRequest) -> StandInResponse) =
    route("/api/v1/$path") { request ->
        val account = memberOf(request) ?: return@route fail("请先登录会员。")
        synchronized(cloudStates) { cloudStates.getOrPut(this) { mutableMapOf() }.getOrPut(account.id) { StandInCloud() }.handler(request) }
    }

/** The parts of a multipart body: name -> (filename, content type, bytes). */
private fun multipart(request: StandInRequest): Map<String, Triple<String, String, ByteArray>> {
    val boundary = "--" + request.headers["content-type"].orEmpty().substringAfter("boundary=").trim('"')
    val raw = String(request.body, Charsets.ISO_8859_1)
    return raw.split(boundary).drop(1).filter { it.startsWith("\r\n") }.associate { part ->
        val head = String(part.substringBefore("\r\n\r\n").toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        val body = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val name = head.substringAfter("name=\"").substringBefore('"')
        val fileName = if ("filename=\"" in head) head.substringAfter("filename=\"").substringBefore('"') else ""
        // The part's content type is found only when its header is spelt exactly "Content-Type: ",
        // so a part that writes it as "content-type:" gets an empty type here, although MIME
        // header names are case-insensitive.
        name to Triple(fileName, head.substringAfter("Content-Type: ", "").substringBefore("\r\n").trim(), body)
    }
}

private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02X".format(it) }

internal fun StandInServer.cloudEndpoints() {
    // -- notes
    fun note(item: Map<String, Any>) = item + ("summary" to (item["content"] as String).take(40))
    cloudRoute("cloud_note_list.asp") { request ->
        val query = request.param("q")
        val tag = request.param("tag")
        val size = request.param("page_size").toIntOrNull() ?: 20
        val found = notes.values.reversed().filter {
            (query.isEmpty() || "${it["title"]}${it["content"]}".contains(query)) && (tag.isEmpty() || tag in (it["tags"] as List<*>))
        }
        val pages = (found.size + size - 1) / size
        val page = request.param("page").toIntOrNull()?.coerceIn(1, pages.coerceAtLeast(1)) ?: 1
        val items = found.drop((page - 1) * size).take(size)
        val tags = notes.values.flatMap { it["tags"] as List<*> }.groupingBy { it }.eachCount()
        ok(mapOf(
            "items" to items.map(::note), "tags" to tags.map { mapOf("name" to it.key, "count" to it.value) },
            "count" to items.size, "total" to found.size, "stored_total" to notes.size, "page" to page, "total_pages" to pages,
            "limits" to mapOf("max_count" to 200, "max_tags" to 3),
        ))
    }
    cloudRoute("cloud_note_detail.asp") { request ->
        notes[request.param("id")]?.let { ok(mapOf("item" to note(it))) } ?: fail("cloud_note_not_found")
    }
    cloudRoute("cloud_note_save.asp") { request ->
        val id = request.param("id")
        val tags = request.param("tags").split(',', '，', ' ').map(String::trim).filter(String::isNotEmpty).distinct()
        when {
            id.isNotEmpty() && id !in notes -> fail("cloud_note_not_found")
            request.param("title").isBlank() -> fail("cloud_note_title_required")
            tags.size > 3 -> fail("cloud_note_too_many_tags")
            else -> {
                val key = id.ifEmpty { (nextId++).toString() }
                val item = notes.getOrPut(key) { mutableMapOf("created_at" to cloudNow()) }
                item += mapOf("id" to key, "title" to request.param("title").trim(),
                    "content" to request.param("content"), "tags" to tags, "updated_at" to cloudNow())
                ok(mapOf("item" to note(item)))
            }
        }
    }
    cloudRoute("cloud_note_delete.asp") { request ->
        if (notes.remove(request.param("id")) != null) ok(mapOf("deleted" to true)) else fail("cloud_note_not_found")
    }

    // -- ledger
    fun total(records: List<Map<String, Any>>, type: String) = records.filter { it["type"] == type }.sumOf { it["amount_cents"] as Long }
    fun totals(records: List<Map<String, Any>>) = Triple(total(records, "income"), total(records, "expense"), total(records, "income") - total(records, "expense"))
    cloudRoute("cloud_ledger_save.asp") { request ->
        val cents = request.param("amount_cents").toLongOrNull() ?: 0
        val type = request.param("type")
        val date = request.param("date").ifBlank { LocalDate.now().toString() }
        when {
            type != "income" && type != "expense" -> fail("收支类型无效。")
            cents <= 0 -> fail("金额必须大于0。")
            runCatching { LocalDate.parse(date) }.isFailure -> fail("日期格式应为年-月-日。")
            else -> {
                val id = request.param("id").ifEmpty { (nextId++).toString() }
                val record = mapOf("id" to id, "type" to type, "amount_cents" to cents, "category" to request.param("category").ifBlank { "其他" },
                    "note" to request.param("note"), "date" to date, "created_at" to cloudNow(), "updated_at" to cloudNow())
                ledger[id] = record
                ok(record)
            }
        }
    }
    cloudRoute("cloud_ledger_delete.asp") { request ->
        if (ledger.remove(request.param("id")) != null) ok(mapOf("deleted" to true)) else fail("记录不存在或已删除。")
    }
    cloudRoute("cloud_ledger_summary.asp") {
        val all = ledger.values.toList()
        val (mi, me, mb) = totals(all.filter { (it["date"] as String).startsWith(LocalDate.now().toString().take(7)) })
        val (yi, ye, yb) = totals(all.filter { (it["date"] as String).startsWith(LocalDate.now().year.toString()) })
        ok(mapOf("month_income" to mi, "month_expense" to me, "month_balance" to mb, "year_income" to yi, "year_expense" to ye,
            "year_balance" to yb, "total_balance" to totals(all).third))
    }
    cloudRoute("cloud_ledger_monthly.asp") {
        ok(ledger.values.groupBy { (it["date"] as String).take(7) }.toSortedMap(reverseOrder()).map { (month, records) ->
            val (income, expense, balance) = totals(records)
            mapOf("month" to month, "income" to income, "expense" to expense, "balance" to balance)
        })
    }
    cloudRoute("cloud_ledger_category_stats.asp") {
        ok(mapOf("items" to ledger.values.groupBy { it["type"] to it["category"] }.map { (key, records) ->
            mapOf("type" to key.first, "category" to key.second, "amount_cents" to records.sumOf { it["amount_cents"] as Long }, "count" to records.size)
        }))
    }
    cloudRoute("cloud_ledger_list.asp") { request ->
        val found = ledger.values.filter { record ->
            (record["date"] as String).startsWith(request.param("month")) && listOf("category", "type").all { request.param(it).isEmpty() || record[it] == request.param(it) } &&
                (record["note"] as String).contains(request.param("note"))
        }.sortedByDescending { it["date"] as String }
        val pages = (found.size + 19) / 20
        val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        ok(mapOf("items" to found.drop((page - 1) * 20).take(20), "page" to page, "total" to found.size, "total_pages" to pages))
    }

    // -- clipboard: text
    cloudRoute("cloud_clipboard_save.asp") { request ->
        val content = request.param("content")
        when {
            content.isBlank() -> fail("cloud_clipboard_invalid_content")
            content.length > 20000 -> fail("cloud_clipboard_too_long")
            else -> {
                val replaced = text != null
                text = content to cloudNow()
                ok(mapOf("replaced" to replaced, "length" to content.length, "updated_at" to text!!.second))
            }
        }
    }
    cloudRoute("cloud_clipboard_get.asp") {
        ok(text?.let { (content, at) -> mapOf("exists" to true, "content" to content, "length" to content.length, "updated_at" to at) } ?: mapOf("exists" to false))
    }
    cloudRoute("cloud_clipboard_clear.asp") { ok(mapOf("cleared" to (text != null))).also { text = null } }

    // -- clipboard: file
    cloudRoute("cloud_clipboard_file_upload.asp") { request ->
        val parts = multipart(request)
        val (name, mime, bytes) = parts["file"] ?: return@cloudRoute fail("cloud_clipboard_file_empty")
        val replaced = file != null
        when {
            bytes.isEmpty() -> fail("cloud_clipboard_file_empty")
            bytes.size > 31_457_280 -> fail("cloud_clipboard_file_too_large")
            replaced && parts["replace_confirm"]?.third?.let(::String) != "1" -> fail("cloud_clipboard_file_overwrite_confirm_required")
            parts["sha256"]?.third?.let(::String) != sha256(bytes) -> fail("cloud_clipboard_file_upload_failed")
            else -> ok(StandInCloudFile(name, mime, bytes, sha256(bytes), cloudNow()).also { file = it }.json(replaced))
        }
    }
    cloudRoute("cloud_clipboard_file_info.asp") { ok(file?.json() ?: mapOf("exists" to false)) }
    cloudRoute("cloud_clipboard_file_download_ticket.asp") { request ->
        val kept = file ?: return@cloudRoute fail("cloud_clipboard_file_not_found")
        val ticket = UUID.randomUUID().toString()
        synchronized(cloudTickets) { cloudTickets[ticket] = kept }
        ok(mapOf("url" to "https://${request.host}/api/v1/cloud_clipboard_file_download.asp?ticket=$ticket", "expires_at" to LocalDateTime.now().withNano(0).plusMinutes(10).toString()))
    }
    route("/api/v1/cloud_clipboard_file_download.asp") { request ->
        synchronized(cloudTickets) { cloudTickets[request.param("ticket")] }?.let { StandInResponse(200, it.bytes, it.mime.ifBlank { "application/octet-stream" }) }
            ?: fail("cloud_clipboard_file_download_ticket_invalid", 404)
    }
    cloudRoute("cloud_clipboard_file_clear.asp") { ok(mapOf("cleared" to (file != null))).also { file = null } }
}
