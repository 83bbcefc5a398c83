/*
 * Translates server or exception messages into Chinese text for users. toChinese trims the
 * message, lowercases a copy and tests it against an ordered chain of substring and exact-match
 * rules where the first match wins, so a specific key must stay above any broader key it contains.
 * Chinese phrases are tested on the unlowered text, and anything unmatched is returned through
 * PointTerm.replace. fromThrowable maps every IOException to a fixed network message and otherwise
 * passes the exception's message to toChinese.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.ui.PointTerm
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ChineseErrorMapper {
    /**
     * Matching is by containment, so a code inside a longer message still maps; e.g. "error:
     * nickname exists (409)" lowercases and hits the nickname-exists branch.
     */
    fun toChinese(message: String?): String {
        val raw = message.orEmpty().trim()
        // orEmpty turns null into an empty string, so null, "" and whitespace-only input all get
        // the generic retry text.
        if (raw.isBlank()) return "操作失败，请稍后重试。"
        // The lowercased copy makes English keys case-insensitive, e.g. "Rank Unavailable"
        // matches. raw stays as it is for the Chinese checks and the fallback.
        val lower = raw.lowercase()
        return when {
            lower.contains("nickname invalid") -> "昵称格式不正确，请输入2至16个中文、英文字母或数字。"
            lower.contains("nickname reserved") -> "该昵称不能使用，请更换昵称。"
            lower.contains("nickname exists") -> "昵称已被使用，请更换昵称。"
            lower.contains("nickname unchanged") -> "新昵称与当前昵称相同。"
            lower.contains("nickname cooldown") -> "当前仍在昵称修改冷却期，请到可修改时间后再试。"
            lower.contains("nickname sync failed") -> "昵称同步失败，原昵称已恢复，请稍后重试。"
            lower.contains("nickname reconciliation required") -> "昵称状态需要人工核对，请暂时不要重复修改。"
            lower.contains("nickname update failed") -> "昵称修改失败，请稍后重试。"
            lower.contains("rank type invalid") -> "排行榜类型无效。"
            lower.contains("rank unavailable") -> "排行榜暂时无法读取，请稍后重试。"
            lower.contains("remember_invalid") || lower.contains("remember_account_unavailable") ->
                "上次登录记录已失效，请重新登录。"
            lower.contains("remember_protocol_required") -> "当前版本无法使用一键登录，请升级后重试。"
            lower.contains("remember_temporarily_unavailable") -> "一键登录暂时不可用，请稍后重试。"
            lower.contains("register_client_upgrade_required") -> "当前版本不支持安全注册，请升级到最新版后重试。"
            lower.contains("register_challenge_invalid") -> "注册验证已失效，请重新提交。"
            lower.contains("register_daily_quota_used") -> "今天已不能继续注册新账号，请于明日再试。"
            lower.contains("register_global_pause") -> "新账号注册暂时繁忙，请20分钟后再试。"
            lower.contains("register_rate_limited") -> "操作过于频繁，请稍后再试。"
            // Must stay above the generic "wen favorite" branch, which would also match this
            // message and hide the limit text.
            lower.contains("wen favorite limit reached") -> "快速问爱云收藏已达100条上限。"
            lower.contains("cloud_note_storage_unavailable") -> "云笔记存储暂时不可用，请稍后重试。"
            lower.contains("cloud_note_read_failed") -> "云笔记读取失败，请稍后重试。"
            lower.contains("cloud_note_write_failed") -> "云笔记保存失败，请稍后重试。"
            lower.contains("cloud_note_id_required") -> "请先选择云笔记。"
            lower.contains("cloud_note_not_found") -> "该笔记不存在或已被删除。"
            lower.contains("cloud_note_title_required") -> "请填写笔记标题。"
            lower.contains("cloud_note_title_too_long") -> "标题最多100字。"
            lower.contains("cloud_note_content_too_long") -> "正文超出当前会员限制。"
            lower.contains("cloud_note_tag_too_long") -> "每个标签最多20字。"
            lower.contains("cloud_note_too_many_tags") -> "每篇笔记最多3个标签。"
            lower.contains("cloud_note_count_limit") -> "已达到当前会员的笔记数量上限。"
            lower.contains("cloud_note_saved") -> "云笔记已保存。"
            lower.contains("cloud_note_deleted") -> "云笔记已删除。"
            lower.contains("cloud_clipboard_empty") -> "当前没有可获取的云剪切内容。"
            lower.contains("cloud_clipboard_invalid_content") -> "本机剪贴板没有可上传的文本。"
            lower.contains("cloud_clipboard_too_long") -> "云剪切最多支持20000个字符，请缩短后重新上传。"
            lower.contains("cloud_clipboard_storage_unavailable") -> "云剪切存储暂时不可用，请稍后重试。"
            lower.contains("cloud_clipboard_read_failed") -> "云剪切读取失败，请稍后重试。"
            lower.contains("cloud_clipboard_write_failed") -> "云剪切保存失败，原有内容未被确认覆盖。"
            lower.contains("cloud_clipboard_saved") -> "云剪切上传成功。"
            lower.contains("cloud_clipboard_cleared") -> "云剪切已清空。"
            lower.contains("cloud_clipboard_file_empty") -> "请选择一个非空文件。"
            lower.contains("cloud_clipboard_file_too_large") -> "文件不能超过30MB。"
            lower.contains("cloud_clipboard_file_type_not_allowed") -> "该文件类型不支持，视频和可执行文件不能上传。"
            lower.contains("cloud_clipboard_file_mime_mismatch") -> "文件类型校验失败，请选择真实的文件。"
            lower.contains("cloud_clipboard_file_overwrite_confirm_required") -> "已有文件，请确认覆盖后再上传。"
            lower.contains("cloud_clipboard_file_expired") -> "文件已过期，请重新上传。"
            lower.contains("cloud_clipboard_file_not_found") -> "当前没有可获取的文件云剪切。"
            lower.contains("cloud_clipboard_file_storage_unavailable") -> "文件云剪切存储暂时不可用，请稍后重试。"
            lower.contains("cloud_clipboard_file_read_failed") -> "无法读取所选文件，请重新选择。"
            lower.contains("cloud_clipboard_file_write_failed") -> "文件云剪切保存失败，原文件未被替换。"
            lower.contains("cloud_clipboard_file_sha256_required") -> "请更新到最新版后重新上传文件。"
            lower.contains("cloud_clipboard_file_upload_failed") -> "文件上传失败，请稍后重试。"
            lower.contains("cloud_clipboard_file_download_ticket_invalid") -> "文件下载凭证已失效，请重新获取。"
            lower.contains("cloud_clipboard_file_clear_failed") -> "文件云剪切清空失败，请稍后重试。"
            lower.contains("cloud_clipboard_file_saved") -> "文件云剪切上传成功。"
            lower.contains("cloud_clipboard_file_cleared") -> "文件云剪切已清空。"
            // Catches any other message that mentions wen favorite. It is reached only after the
            // limit case above.
            lower.contains("wen favorite") -> "快速问爱收藏操作失败，请稍后重试。"
            // Four English phrasings of a low balance give one result, and the point term comes
            // from PointTerm.name.
            lower.contains("insufficient balance") ||
                lower.contains("not enough points") ||
                lower.contains("not enough balance") ||
                lower.contains("balance not enough") -> "${PointTerm.name}余额不足"
            // Chinese phrases have no case, so they are tested on raw. The field branches after
            // this one also accept bare words by exact match: "Title" lowercases to "title" and
            // matches, while "subtitle" does not, since only "title required" is tested by
            // containment.
            raw.contains("余额不足") || raw.contains("通点不足") -> "${PointTerm.name}余额不足"
            (lower.contains("type required") || lower.contains("type invalid")) ||
                lower.contains("请选择招聘或求职") -> "请选择招聘或求职。"
            (lower.contains("title required") || lower == "title") ||
                raw.contains("请填写标题") -> "请填写标题。"
            (lower.contains("content required") ||
                lower == "content" ||
                lower == "body") || raw.contains("请填写内容") -> "请填写内容。"
            (lower.contains("phone required") || lower == "phone") ||
                raw.contains("请填写联系电话") -> "请填写联系电话。"
            // && binds tighter than ||, so this reads as (not approved and top) or the Chinese
            // phrase. "post not approved, cannot top" matches, while "not approved" alone falls
            // through.
            lower.contains("not approved") && lower.contains("top") ||
                raw.contains("信息审核通过后才能置顶") ->
                "信息审核通过后才能置顶"
            // The English phrase is tested on lower and the escaped literal on raw.
            lower.contains("username or security answer invalid") ||
                raw.contains("\u9422\u3126\u57db\u935a\u5d86\u57a8\u7039\u590a\u53cf\u7edb\u65c0") ->
                "用户名或安全答案无效"
            // The network wording is tested only after every specific code above. A message
            // holding both "cloud_note_read_failed" and "timeout" still gets the note message.
            lower.contains("timeout") ||
                lower.contains("timed out") ||
                lower.contains("failed to connect") ||
                lower.contains("unable to resolve host") -> "网络连接失败，请检查网络后重试。"
            // Both words are needed. "token expired" maps here, while a message with only "token"
            // falls to the later branches or the fallback.
            lower.contains("token") && (lower.contains("invalid") || lower.contains("expired")) ->
                "登录已失效，请重新登录。"
            // Each word is checked on its own, so "invalid password" and "password invalid" both
            // match.
            lower.contains("password") && lower.contains("invalid") -> "用户名或密码错误。"
            // Word order does not matter, so "login required" and "Required: Login" both match.
            lower.contains("login") && lower.contains("required") -> "请先登录会员。"
            else -> PointTerm.replace(raw)
        }
    }

    /**
     * UnknownHostException and SocketTimeoutException are subclasses of IOException, so the
     * IOException case alone already covers them. Any IOException yields the network text, even
     * one whose message carries a known code. Only other throwables reach toChinese, where a null
     * message gives the generic text.
     */
    fun fromThrowable(error: Throwable): String =
        when (error) {
            is UnknownHostException,
            is SocketTimeoutException,
            is IOException,
            -> "网络连接失败，请检查网络后重试。"
            else -> toChinese(error.message)
        }
}
