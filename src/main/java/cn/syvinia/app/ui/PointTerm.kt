/*
 * Keeps the points display name in a volatile field so other threads see updates.
 */
package cn.syvinia.app.ui

/**
 * 用于替换历史“通点”名称的积分显示名称。
 */
object PointTerm {
    private const val DEFAULT_NAME = "积分"

    @Volatile
    var name: String = DEFAULT_NAME
        private set

    fun update(value: String?) {
        val trimmed = value.orEmpty().trim()
        // Blank or 通点 input resets the name to the default. Any other value keeps at most its
        // first 12 characters.
        name = trimmed.takeIf {
            it.isNotBlank() && it != "通点"
        }?.take(12) ?: DEFAULT_NAME
    }

    fun replace(text: String?): String = text.orEmpty().replace("通点", name)
}
