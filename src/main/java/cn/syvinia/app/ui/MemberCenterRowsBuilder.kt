/*
 * Builds the ordered member-center menu, each row pairing a stable key with a spoken label.
 * Logged-out users get a fixed sign-in menu. It gains one-click login and a forget entry when a
 * remembered name is present. Logged-in users get the full member menu, with mail, security and
 * recharge rows added according to the arguments.
 */
package cn.syvinia.app.ui

object MemberCenterRowsBuilder {
    fun build(
        isLoggedIn: Boolean,
        rechargeEnabled: Boolean = false,
        unreadMailCount: Int = 0,
        rememberedName: String? = null,
        authType: String? = null,
        securitySet: Boolean = false,
    ): List<AccessibleRow> {
        if (!isLoggedIn) {
            // A name that is null, empty or only whitespace counts as absent, so no one-click or
            // forget row appears.
            val name = rememberedName?.trim()?.takeIf { it.isNotBlank() }
            return if (name == null) {
                listOf(
                    AccessibleRow(key = "login", label = "通行证登录"),
                    AccessibleRow(key = "register", label = "通行证注册"),
                    AccessibleRow(key = "email_auth", label = "邮箱登录注册"),
                    AccessibleRow(key = "member_rank", label = "会员排行"),
                )
            } else {
                listOf(
                    AccessibleRow(key = "login", label = "通行证登录"),
                    AccessibleRow(key = "one_click_login", label = "一键登录：${name.take(40)}"),
                    AccessibleRow(key = "register", label = "通行证注册"),
                    AccessibleRow(key = "email_auth", label = "邮箱登录注册"),
                    AccessibleRow(key = "member_rank", label = "会员排行"),
                    AccessibleRow(key = "forget_login", label = "清除一键登录记录"),
                )
            }
        }

        return buildList {
            add(AccessibleRow(key = "latest_notice", label = "最新公告"))
            if (isLoggedIn) {
                // Negative counts become 0. A count of 3 yields the mailbox label with three
                // unread mails, while 0 gives the bare label.
                val unreadCount = unreadMailCount.coerceAtLeast(0)
                add(
                    AccessibleRow(
                        key = "member_mail",
                        label = if (unreadCount > 0) "会员邮箱，${unreadCount}封未读邮件" else "会员邮箱",
                    ),
                )
            }
            add(AccessibleRow(key = "checkin", label = "每日签到"))
            add(AccessibleRow(key = "info", label = "会员信息"))
            add(AccessibleRow(key = "member_nickname", label = "设置昵称"))
            add(AccessibleRow(key = "member_rank", label = "会员排行"))
            // equals on a nullable receiver returns false for null, so only a passport auth type,
            // in any letter case, adds the security row. Its label reports whether security is
            // already set.
            if (authType.equals("passport", ignoreCase = true)) {
                add(
                    AccessibleRow(
                        key = "security",
                        label = if (securitySet) "密保，已设置" else "密保，尚未设置",
                    ),
                )
            }
            // Recharge appears between the security row and the cloud services only when enabled.
            if (rechargeEnabled) {
                add(AccessibleRow(key = "recharge", label = "在线充值"))
            }
            add(AccessibleRow(key = "favorites", label = "云收藏"))
            add(AccessibleRow(key = "cloud_notes", label = "云笔记"))
            add(AccessibleRow(key = "cloud_ledger", label = "云记账"))
            add(AccessibleRow(key = "cloud_clipboard", label = "云剪切"))
            add(AccessibleRow(key = "wen", label = "快速问爱"))
            add(AccessibleRow(key = "logout", label = "退出登录"))
        }
    }
}
