/*
 * Orders references by the lesson number found in their titles. Titles with no number go after all
 * numbered ones. Ties keep their original order by comparing input indices.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WenReference

object WenCourseSorter {
    /**
     * Arabic digits are tried first and the leading marker is optional. Chinese numerals are
     * matched only after the marker.
     */
    private val ARABIC_NUMBER = Regex("(?:第\\s*)?(\\d+)\\s*[讲章节课集]")
    private val CHINESE_NUMBER = Regex("第\\s*([一二三四五六七八九十]+)\\s*[讲章节课集]")
    private val CHINESE_DIGITS = mapOf(
        '一' to 1,
        '二' to 2,
        '三' to 3,
        '四' to 4,
        '五' to 5,
        '六' to 6,
        '七' to 7,
        '八' to 8,
        '九' to 9
    )

    fun sort(items: List<WenReference>): List<WenReference> {
        return items.withIndex()
            .sortedWith(
                compareBy<IndexedValue<WenReference>>(
                    { if (courseNumber(it.value.title) == null) 1 else 0 },
                    { courseNumber(it.value.title) ?: Int.MAX_VALUE },
                    { it.index }
                )
            )
            .map { it.value }
    }

    private fun courseNumber(title: String?): Int? {
        val normalized = title.orEmpty()
        return ARABIC_NUMBER.find(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()
            ?: CHINESE_NUMBER.find(normalized)?.groupValues?.getOrNull(1)?.let(::chineseNumber)
    }

    /**
     * Reads Chinese numerals below one hundred from the first character on each side of ten. For
     * example, a lone ten gives 10, ten then two gives 12, two then ten gives 20, and two, ten,
     * three gives 23. Without ten, only the first digit is read.
     */
    private fun chineseNumber(text: String): Int? {
        if (text.isBlank()) return null
        if (text == "十") return 10
        val tensIndex = text.indexOf('十')
        if (tensIndex >= 0) {
            val tens = text.substring(0, tensIndex).firstOrNull()?.let(CHINESE_DIGITS::get) ?: 1
            val ones = text.substring(tensIndex + 1).firstOrNull()?.let(CHINESE_DIGITS::get) ?: 0
            return tens * 10 + ones
        }
        return text.firstOrNull()?.let(CHINESE_DIGITS::get)
    }
}
