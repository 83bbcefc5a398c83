/*
 * Supplies a fixed set of security question choices as one shared singleton list.
 */
package cn.syvinia.app.model

object SecurityQuestionOptions {
    /**
     * Holds ten entries in a fixed order; each pairs a short code string with its Chinese prompt
     * text.
     */
    val all: List<SecurityQuestionOption> = listOf(
        SecurityQuestionOption("1+", "女朋友的姓名是？"),
        SecurityQuestionOption("2+", "男朋友的姓名是？"),
        SecurityQuestionOption("3+", "您父亲的姓名是？"),
        SecurityQuestionOption("4+", "你母亲的姓名是？"),
        SecurityQuestionOption("5+", "您的出生地是？"),
        SecurityQuestionOption("6+", "设一个不易忘记的邮箱"),
        SecurityQuestionOption("7+", "女朋友手机后4位？"),
        SecurityQuestionOption("8+", "男朋友手机后4位？"),
        SecurityQuestionOption("9+", "设一个不易忘记的密码"),
        SecurityQuestionOption("10+", "你某个亲戚的名字？")
    )
}
