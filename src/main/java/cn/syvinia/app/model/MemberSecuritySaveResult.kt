/*
 * Reports whether a security question is set, read from security_question_set, default false.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class MemberSecuritySaveResult(
    @SerializedName("security_question_set") val securityQuestionSet: Boolean = false,
)
