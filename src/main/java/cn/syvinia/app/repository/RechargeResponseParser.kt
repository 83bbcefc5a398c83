/*
 * Turns recharge-related JSON responses into model objects: package lists, a created order, an
 * order's status and a list of orders. Each public function first strips an optional "data" or
 * "result" envelope, then reads fields through lenient helpers. These helpers return an empty
 * string, 0 or a given default when a field is absent, null or not a primitive, so parsing rarely
 * fails. packageList, and so packages, and status also write the points name into the shared
 * PointTerm. Calling them therefore changes state outside this object.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.Member
import cn.syvinia.app.model.RechargeOrder
import cn.syvinia.app.model.RechargePackage
import cn.syvinia.app.model.RechargePackageList
import cn.syvinia.app.model.RechargeStatus
import cn.syvinia.app.ui.PointTerm
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object RechargeResponseParser {
    fun packageList(json: JsonElement): RechargePackageList {
        val payload = payload(json)
        // Items come from an "items" array when the payload is an object, or from the payload
        // itself when it is an array; anything else yields an empty list.
        val itemsArray = payload.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.arrayField("items")
            ?: payload.takeIf { it.isJsonArray }?.asJsonArray
        val items = (itemsArray ?: JsonArray()).mapNotNull { item ->
            val packageObject = item.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            RechargePackage(
                id = packageObject.text("id"),
                title = packageObject.text("title"),
                money = packageObject.text("money"),
                points = packageObject.text("points"),
                orderType = packageObject.text("order_type", "orderType"),
                months = packageObject.int("months"),
                benefitsText = packageObject.text("benefits_text", "benefitsText"),
                enabled = packageObject.bool("enabled", true)
            )
        }
        val data = payload.takeIf { it.isJsonObject }?.asJsonObject
        // This is empty when the payload is an array or carries neither key; PointTerm is still
        // updated with that empty value.
        val termSnapshot = data?.text("points_name", "pointsName") ?: ""
        PointTerm.update(termSnapshot)
        // If a flag is missing, including for an array payload, recharge defaults to off while
        // points and VIP default to on.
        return RechargePackageList(
            rechargeEnabled = data?.bool("recharge_enabled", false) ?: false,
            pointsEnabled = data?.bool("points_enabled", true) ?: true,
            vipEnabled = data?.bool("vip_enabled", true) ?: true,
            pointsName = termSnapshot,
            items = items
        )
    }

    /**
     * This still runs the PointTerm update as a side effect.
     */
    fun packages(json: JsonElement): List<RechargePackage> = packageList(json).items

    fun create(json: JsonElement): RechargeOrder {
        // Gson's asJsonObject throws IllegalStateException when the unwrapped payload is not an
        // object, so callers must handle that.
        val data = payload(json).asJsonObject
        return order(data)
    }

    fun status(json: JsonElement): RechargeStatus {
        val data = payload(json).asJsonObject
        val member = data["member"]?.takeIf { it.isJsonObject }?.asJsonObject?.let(::member)
        // A top-level points name wins; if it is blank, the member's own points name is used, and
        // otherwise the result is empty.
        val updatedTermForStatus = data.text("points_name", "pointsName").ifBlank { member?.pointsName.orEmpty() }
        PointTerm.update(updatedTermForStatus)
        return RechargeStatus(
            order = data["order"]?.takeIf { it.isJsonObject }?.asJsonObject?.let(::order),
            member = member,
            balance = data.text("balance"),
            pointsName = updatedTermForStatus
        )
    }

    fun orders(json: JsonElement): List<RechargeOrder> {
        val payload = payload(json)
        // Uses the same items-or-array lookup as packageList and skips entries that are not
        // objects.
        return (payload.takeIf { it.isJsonObject }?.asJsonObject?.arrayField("items")
            ?: payload.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).mapNotNull { item ->
            item.takeIf { it.isJsonObject }?.asJsonObject?.let(::order)
        }
    }

    private fun order(obj: JsonObject): RechargeOrder = RechargeOrder(
        orderNo = obj.text("order_no", "orderNo"),
        status = obj.text("status"),
        money = obj.text("money"),
        points = obj.text("points"),
        orderType = obj.text("order_type", "orderType"),
        months = obj.int("months"),
        payUrl = obj.text("pay_url", "payUrl")
    )

    /**
     * vipDaysLeft stays null when absent or unparseable, which keeps it distinct from a real 0.
     */
    private fun member(obj: JsonObject): Member = Member(
        id = obj.text("id"),
        username = obj.text("username"),
        role = obj.text("role"),
        isVip = obj.bool("is_vip", false),
        vipExpiresAt = obj.text("vip_expires_at", "vipExpiresAt"),
        vipDaysLeft = obj.intOrNull("vip_days_left"),
        memberBlocked = obj.bool("member_blocked", false),
        blockReason = obj.text("block_reason", "blockReason"),
        balance = obj.text("balance"),
        pointsName = obj.text("points_name", "pointsName"),
        coin = obj.text("coin"),
        premium = obj.text("premium"),
        premiumGame = obj.text("premium_game", "premiumGame"),
        premiumConvertible = obj.text("premium_convertible", "premiumConvertible"),
        emailBound = obj.bool("email_bound", false),
        recoveryEmail = obj.text("recovery_email", "recoveryEmail")
    )

    // Unwraps a "data" or "result" envelope when the response has one.
    private fun payload(json: JsonElement): JsonElement = json.takeIf { it.isJsonObject }?.asJsonObject
        ?.firstExisting("data", "result") ?: json

    private fun JsonObject.arrayField(name: String): JsonArray? {
        val element = get(name)
        // element is null when the key is missing, hence the safe call.
        return element.takeIf { it?.isJsonArray == true }?.asJsonArray
    }

    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        // Returns the first name whose value exists and is not JSON null, so
        // {"data":null,"result":{…}} yields the "result" object.
        return names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { !it.isJsonNull }
        }
    }

    /**
     * Objects and arrays give an empty string; numeric and boolean primitives come back in their
     * string form.
     */
    private fun JsonObject.text(vararg names: String): String = firstExisting(*names)
        ?.takeIf { it.isJsonPrimitive }
        ?.asString
        .orEmpty()

    /**
     * runCatching absorbs the NumberFormatException from a value such as "abc", which then becomes
     * 0.
     */
    private fun JsonObject.int(name: String): Int = runCatching {
        get(name)?.takeIf { it.isJsonPrimitive }?.asInt
    }.getOrNull() ?: 0

    private fun JsonObject.intOrNull(name: String): Int? = runCatching {
        get(name)?.takeIf { it.isJsonPrimitive }?.asInt
    }.getOrNull()

    /**
     * The fallback applies when the field is absent or not a primitive, or when conversion throws.
     */
    private fun JsonObject.bool(name: String, fallback: Boolean): Boolean = runCatching {
        get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean
    }.getOrNull() ?: fallback
}
