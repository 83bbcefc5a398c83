/*
 * Turns JSON responses from the job-posting service into model objects: paged summaries, a single
 * detail, the caller's own posting, and the result of an action. Each public entry point first
 * calls unwrap, which throws on an explicit failure flag and peels one envelope level. Fields are
 * then read through helpers that try several alternative key names in order and take the first
 * present, non-null one. Text fields go through decode or decodeText, which unescape HTML
 * entities, and missing numbers and flags fall back to defaults rather than failing.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.JobActionResult
import cn.syvinia.app.model.JobDetail
import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.JobPage
import cn.syvinia.app.model.JobSummary

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.jsoup.parser.Parser

object JobResponseParser {
    /**
     * Defaults are page 1, size 20 and total 0. For example, {"data":{"list":[...],"total":"35"}}
     * unwraps to the inner object, takes "list" as the items and reads total 35.
     */
    fun page(element: JsonElement): JobPage {
        val body = element.unwrap()
        // If the unwrapped body is not an object, paging fields come from the outer element, or
        // from an empty object so that every default applies.
        val obj = body.asObjectOrNull() ?: element.asObjectOrNull() ?: JsonObject()
        // When the body is itself an array, the array is used as the list and paging fields are
        // read from the outer envelope, if any.
        val listElement = if (body.isJsonArray) body else obj.firstExisting("items", "list", "rows", "data") ?: body
        val items = when {
            // List entries that are not objects are dropped, and a list value that is not an array
            // yields no items.
            listElement.isJsonArray -> listElement.asJsonArray.mapNotNull { item ->
                item.asObjectOrNull()?.let(::summary)
            }
            else -> emptyList()
        }
        return JobPage(
            page = obj.intValue("page", "curpage") ?: 1,
            size = obj.intValue("size", "page_size", "pagesize") ?: 20,
            total = obj.intValue("total", "count", "recordcount") ?: 0,
            items = items,
        )
    }

    /**
     * Unlike myInfo, a response with no recognisable record is an error rather than an empty
     * result.
     */
    fun detail(element: JsonElement): JobDetail {
        val obj = element.unwrap().singleObject() ?: throw IllegalStateException("招聘求职接口返回异常，请确认服务器接口正常。")
        return JobDetail(
            id = obj.stringValue("id").orEmpty(),
            title = decode(obj.stringValue("title")),
            typeName = decode(obj.stringValue("type", "typeName", "type_name")),
            contentText = decodeText(obj.stringValue("content_text", "content", "body", "message")),
            contentHtml = obj.stringValue("content_html", "html").orEmpty(),
            wechat = decode(obj.stringValue("wechat", "weixin", "wx", "weixin_id", "wechat_id")),
            phone = decode(obj.stringValue("phone", "tel", "mobile")),
            date = decode(obj.stringValue("date", "create_time", "time", "created_at", "addtime", "pub_time", "publish_time", "postdate")),
            publisher = obj.publisherName(),
            expires = decode(obj.stringValue("expires", "expire_time")),
            isTop = obj.booleanValue("is_top", "top"),
            topUntil = decode(obj.stringValue("top_until", "topUntil")),
            url = obj.stringValue("url").orEmpty(),
        )
    }

    fun myInfo(element: JsonElement): JobMyInfo {
        // No record object means the user has no posting, reported as exists = false.
        val obj = element.unwrap().singleObject() ?: return JobMyInfo(exists = false)
        val id = obj.stringValue("id", "job_id").orEmpty()
        val title = decode(obj.stringValue("title"))
        val content = decodeText(obj.stringValue("content", "content_text", "body", "message"))
        val wechat = decode(obj.stringValue("wechat", "weixin", "wx", "weixin_id", "wechat_id"))
        val phone = decode(obj.stringValue("phone", "tel", "mobile"))
        // Type prefers numeric "type", then "cll", then a number inferred from the type name, then
        // 7. clientType checks the same keys in the opposite order, so {"type":"8","cll":"7"}
        // gives type 8 and cll 7.
        val type = obj.intValue("type", "cll") ?: typeFromName(obj.stringValue("typeName", "type_name", "type")) ?: 7
        val clientType = obj.intValue("cll", "type") ?: type
        // The posting counts as existing when any identifying or content field is non-blank after
        // decoding.
        val exists = id.isNotBlank() || title.isNotBlank() || content.isNotBlank() || wechat.isNotBlank() || phone.isNotBlank()
        return JobMyInfo(
            exists = exists,
            id = id,
            type = type,
            cll = clientType,
            typeName = decode(obj.stringValue("typeName", "type_name", "type")).ifBlank {
                // With no type name in the response, the label follows the resolved type: 8 picks
                // 求职 and any other value picks 招聘.
                if (type == 8) "求职" else "招聘"
            },
            title = title,
            content = content,
            wechat = wechat,
            phone = phone,
            status = obj.statusText(),
            isTop = obj.booleanValue("is_top", "top"),
            topUntil = decode(obj.stringValue("top_until", "topUntil")),
            balance = decode(obj.stringValue("balance")),
            message = decode(obj.stringValue("message", "msg")),
        )
    }

    /**
     * The message comes from the unwrapped object, else from the outer object, where "error" is
     * also accepted, and becomes 操作成功 when blank. An explicit failure has already thrown inside
     * unwrap. The other fields stay null or empty when the unwrapped body is not an object.
     */
    fun action(element: JsonElement): JobActionResult {
        val obj = element.unwrap().asObjectOrNull()
        val message = obj?.stringValue("message", "msg")
            ?: element.asObjectOrNull()?.messageText()
        return JobActionResult(
            message = decode(message).ifBlank { "操作成功" },
            balance = decode(obj?.stringValue("balance")),
            topUntil = decode(obj?.stringValue("top_until", "topUntil")),
            cost = obj?.intValue("cost"),
            hours = obj?.intValue("hours"),
            topHours = obj?.intValue("top_hours", "topHours"),
            days = obj?.intValue("days"),
        )
    }

    /**
     * Builds one list row; a blank title becomes 未命名信息, and the date looks at fewer keys than
     * detail does.
     */
    private fun summary(obj: JsonObject): JobSummary {
        return JobSummary(
            id = obj.stringValue("id").orEmpty(),
            title = decode(obj.stringValue("title")).ifBlank { "未命名信息" },
            typeName = decode(obj.stringValue("type", "typeName", "type_name")),
            publisher = obj.publisherName(),
            excerpt = decodeText(obj.stringValue("excerpt", "content", "content_text")),
            wechat = decode(obj.stringValue("wechat", "weixin", "wx", "weixin_id", "wechat_id")),
            phone = decode(obj.stringValue("phone", "tel", "mobile")),
            date = decode(obj.stringValue("date", "create_time", "time")),
            expires = decode(obj.stringValue("expires", "expire_time")),
            isTop = obj.booleanValue("is_top", "top"),
            topUntil = decode(obj.stringValue("top_until", "topUntil")),
            url = obj.stringValue("url").orEmpty(),
        )
    }

    // Fails on an explicit "success": false, otherwise strips the usual envelope keys.
    private fun JsonElement.unwrap(): JsonElement {
        val obj = asObjectOrNull() ?: return this
        // A "success" of false, "false", 0 or "no" throws with the message passed through
        // ChineseErrorMapper; a missing or unreadable flag lets parsing continue.
        if (obj.booleanValueOrNull("success") == false) {
            throw IllegalStateException(ChineseErrorMapper.toChinese(obj.messageText()))
        }
        // Only the first present envelope key is taken and only one level is removed; with none of
        // them the object itself is the body.
        return obj.firstExisting("data", "result", "items", "list") ?: this
    }

    // Finds the single record object, whether it is the body itself, wrapped, or the first list entry.
    private fun JsonElement.singleObject(): JsonObject? {
        // An array yields its first object entry, or null if it has none.
        if (isJsonArray) {
            return asJsonArray.firstOrNull { it.isJsonObject }?.asJsonObject
        }
        val obj = asObjectOrNull() ?: return null
        // Any typical record field on the object means it is the record itself, so wrapping keys
        // are not searched.
        if (obj.hasAny("id", "job_id", "title", "content", "content_text", "body", "wechat", "weixin", "wx", "phone", "tel", "mobile", "status")) {
            return obj
        }
        obj.firstExisting("item", "info", "job", "record", "row")?.asObjectOrNull()?.let { return it }
        val list = obj.firstExisting("items", "list", "rows", "records")
        if (list?.isJsonArray == true) {
            // A list with no object entries falls back to the containing object instead of null.
            return list.asJsonArray.firstOrNull { it.isJsonObject }?.asJsonObject ?: obj
        }
        return obj
    }

    /**
     * Null becomes "". For example, " A&amp;B " decodes to "A&B".
     */
    fun decode(value: String?): String = Parser.unescapeEntities(value ?: "", false).trim()

    /**
     * Works like decode but also turns CRLF and a lone CR into LF, so "a\r\nb\rc" becomes
     * "a\nb\nc"; inner spacing is kept and only the ends are trimmed.
     */
    fun decodeText(value: String?): String {
        return Parser.unescapeEntities(value ?: "", false)
            .replace("\r\n", "\n")
            .replace("\r", "\n")
            .trim()
    }

    private fun JsonObject.publisherName(): String {
        var name = decode(
            stringValue("publisher", "member_name", "author", "username", "user_name", "member_username", "nickname", "fabu_user")
        )
        // Nested objects are consulted only when no flat key gives a non-blank name, and "member"
        // is checked before "user".
        if (name.isBlank()) {
            name = decode(
                nestedStringValue(
                    "member",
                    "user",
                    fields = arrayOf("username", "name", "nickname", "member_name"),
                )
            )
        }
        return name
    }

    private fun typeFromName(value: String?): Int? {
        val text = decode(value)
        // 求职 is tested first, so a name containing both words maps to 8; unknown names give null
        // so the caller's default applies.
        return when {
            text.contains("求职") -> 8
            text.contains("招聘") -> 7
            else -> null
        }
    }

    private fun JsonObject.statusText(): String {
        // A readable boolean under any of these keys decides the status outright, and the text
        // keys are then never read.
        booleanValueOrNull("approved", "is_approved", "is_pass", "passed", "pass", "checked", "audit_pass", "is_show", "show", "visible", "display", "sh", "is_sh", "issh")?.let {
            return if (it) "已审核" else "等待审核"
        }
        val status = decode(
            stringValue("status", "status_text", "audit_status", "audit", "approved_status", "review_status", "check_status", "state", "status_code", "shenhe", "zt", "zhuangtai", "audit_result", "result_status")
        )
        if (status.isBlank()) return ""
        // Known codes are matched case-insensitively; any other text is searched for Chinese
        // phrases and otherwise returned as it is.
        return when (status.lowercase()) {
            "1", "approved", "pass", "passed", "ok", "true", "yes" -> "已审核"
            "0", "pending", "waiting", "wait", "false", "no" -> "等待审核"
            "2", "rejected", "reject", "failed", "fail" -> "未通过"
            else -> when {
                status.contains("已审核") -> "已审核"
                status.contains("审核通过") -> "已审核"
                // The 未通过 guard keeps, for example, 审核未通过 from counting as approved, so it falls
                // through to the 未通过 branch instead.
                status.contains("通过") && !status.contains("未通过") -> "已审核"
                status.contains("待审核") -> "等待审核"
                status.contains("等待审核") -> "等待审核"
                status.contains("未审核") -> "等待审核"
                status.contains("未通过") -> "未通过"
                status.contains("驳回") -> "未通过"
                status.contains("拒绝") -> "未通过"
                else -> status
            }
        }
    }

    private fun JsonElement.asObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        // Keys are tried in argument order and JSON null counts as absent, so the argument order
        // sets priority among alternative field names.
        return names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { !it.isJsonNull }
        }
    }

    private fun JsonObject.hasAny(vararg names: String): Boolean = names.any { has(it) && !get(it).isJsonNull }

    private fun JsonObject.stringValue(vararg names: String): String? {
        val element = firstExisting(*names) ?: return null
        // Only the first present key is used; if it holds an object or array the result is null
        // even when a later key holds text.
        return element.takeIf { it.isJsonPrimitive }?.asString
    }

    private fun JsonObject.nestedStringValue(vararg objectNames: String, fields: Array<String>): String? {
        objectNames.forEach { objectName ->
            val nested = firstExisting(objectName)?.asObjectOrNull()
            val value = nested?.stringValue(*fields)
            if (value != null) return value
        }
        return null
    }

    /**
     * The text must parse as a whole Int, so "2.5" or "" gives null and callers fall back to their
     * defaults.
     */
    private fun JsonObject.intValue(vararg names: String): Int? = stringValue(*names)?.toIntOrNull()

    private fun JsonObject.booleanValue(vararg names: String): Boolean = booleanValueOrNull(*names) ?: false

    private fun JsonObject.booleanValueOrNull(vararg names: String): Boolean? {
        val element = firstExisting(*names)?.takeIf { it.isJsonPrimitive } ?: return null
        // Strings other than true, 1 or yes count as false, numbers are true when non-zero, and a
        // conversion that throws gives null.
        return runCatching {
            when {
                element.asJsonPrimitive.isBoolean -> element.asBoolean
                element.asJsonPrimitive.isNumber -> element.asInt != 0
                else -> element.asString.lowercase().let { it == "true" || it == "1" || it == "yes" }
            }
        }.getOrNull()
    }

    private fun JsonObject.messageText(): String? = stringValue("message", "msg", "error")
}
