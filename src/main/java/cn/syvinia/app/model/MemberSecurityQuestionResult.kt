/*
 * Wraps the security-question list, which defaults to empty when items is absent.
 */
package cn.syvinia.app.model

data class MemberSecurityQuestionResult(
    val items: List<MemberSecurityQuestion> = emptyList(),
)
