/*
 * Searches and formats braille reference entries from an optional ApiBrailleData and falls back to
 * a built-in category list. search cleans the query into three forms: raw, text-normalized and
 * dots-only. It keeps items whose category matches the resolved category, scores each item, and
 * orders the results by score and then by name. Items without stored braille or Unicode text get
 * both derived from their dot pattern through cells and unicodeOf. The only state is the immutable
 * default category list.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ApiBrailleData
import cn.syvinia.app.model.BrailleCategory
import cn.syvinia.app.model.BrailleItem
import java.util.Locale

object BrailleData {
    /**
     * Used whenever the data is null or supplies no categories. The id "all" is the one that
     * resolveCategoryId returns for a blank category.
     */
    private val defaultCategories = listOf(
        BrailleCategory(id = "all", name = "全部"),
        BrailleCategory(id = "chinese", name = "汉语"),
        BrailleCategory(id = "english", name = "英语"),
        BrailleCategory(id = "math", name = "数学"),
        BrailleCategory(id = "physics", name = "物理"),
        BrailleCategory(id = "chemistry", name = "化学"),
        BrailleCategory(id = "music", name = "音乐"),
        BrailleCategory(id = "punctuation", name = "标点符号"),
        BrailleCategory(id = "dots", name = "点位反查"),
    )

    fun categories(data: ApiBrailleData?): List<BrailleCategory> = data?.categories?.takeIf { it.isNotEmpty() } ?: defaultCategories

    /**
     * Returns an empty list when the data is null or neither query form has content. A size below
     * 1 is treated as 1. For example, query "1 2" gives rawQuery "1 2", normalizedQuery "12" and
     * dotQuery "12".
     */
    fun search(data: ApiBrailleData?, query: String, category: String, size: Int = 30): List<BrailleItem> {
        if (data == null) return emptyList()
        val rawQuery = query.clean()
        val normalizedQuery = rawQuery.normalizeText()
        val dotQuery = rawQuery.normalizeDots()
        val categoryId = resolveCategoryId(data, category)
        if (normalizedQuery.isBlank() && dotQuery.isBlank()) return emptyList()

        return data.items
            .asSequence()
            .filter { categoryMatches(data, it, categoryId) }
            .map { it to score(data, it, rawQuery, normalizedQuery, dotQuery) }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<BrailleItem, Int>> { it.second }.thenBy { it.first.name })
            .map { it.first }
            .take(size.coerceAtLeast(1))
            .toList()
    }

    /**
     * The name and category lines are always present. Every other line, including each example
     * numbered from 1, appears only when its value is non-blank after clean.
     */
    fun format(data: ApiBrailleData?, item: BrailleItem?): String {
        if (item == null) return "未找到盲文查询结果。"
        return buildList {
            add("名称：${item.name.clean()}")
            add("分类：${categoryName(data, item.category)}")
            addLine("盲文字符", item.displayBraille)
            addLine("点位", item.dots)
            addLine("Unicode", item.displayUnicode)
            addLine("读法", item.reading)
            addLine("含义", item.meaning)
            addLine("使用场景", item.usage)
            addLine("规则说明", item.rule)
            item.examples.forEachIndexed { index, example -> addLine("示例${index + 1}", example) }
            addLine("注意事项", item.notes)
            addLine("数据来源", item.source)
        }.filter { it.isNotBlank() }.joinToString("\n")
    }

    /**
     * Each entry is headed by its 1-based position, and entries are separated by a blank line.
     */
    fun formatResults(data: ApiBrailleData?, items: List<BrailleItem>): String {
        if (items.isEmpty()) return "未找到匹配的盲文查询结果。"
        return items.mapIndexed { index, item -> "第${index + 1}条\n${format(data, item)}" }.joinToString("\n\n")
    }

    /**
     * Each token between whitespace, commas, enumeration commas or semicolons becomes one cell.
     * For example, "1 12" gives U+2801 followed by U+2803. Hyphens do not split tokens, so "1-2"
     * is a single cell.
     */
    fun cells(dotsPattern: String): String = dotsPattern.clean()
        .split(Regex("[\\s,，、;；]+"))
        .filter { it.isNotBlank() }
        .joinToString(separator = "") { cell(it) }

    /**
     * Each UTF-16 char becomes U+ followed by at least four uppercase hex digits, for example
     * U+2803.
     */
    fun unicodeOf(braille: String): String = braille
        .takeIf { it.isNotBlank() }
        ?.map { "U+" + it.code.toString(16).uppercase(Locale.ROOT).padStart(4, '0') }
        ?.joinToString(" ")
        .orEmpty()

    /**
     * Matches ids case-insensitively. An unknown id is returned as given.
     */
    fun categoryName(data: ApiBrailleData?, category: String): String {
        val found = categories(data).firstOrNull { it.id.equals(category, ignoreCase = true) }
        return found?.name ?: category
    }

    /**
     * Accepts either a category id or a display name and returns the id. Unknown values pass
     * through cleaned, so categoryMatches can still compare them.
     */
    private fun resolveCategoryId(data: ApiBrailleData, category: String): String {
        val normalized = category.clean()
        if (normalized.isBlank()) return "all"
        val found = categories(data).firstOrNull {
            it.id.equals(normalized, ignoreCase = true) || it.name.equals(normalized, ignoreCase = true)
        }
        return found?.id ?: normalized
    }

    /**
     * "all" or "全部" matches every item. Otherwise the item's category id or its display name must
     * equal the resolved id, ignoring case.
     */
    private fun categoryMatches(data: ApiBrailleData, item: BrailleItem, categoryId: String): Boolean =
        categoryId.equals("all", ignoreCase = true) ||
            categoryId == "全部" ||
            item.category.equals(categoryId, ignoreCase = true) ||
            categoryName(data, item.category).equals(categoryId, ignoreCase = true)

    /**
     * Tiers are checked in order and the first hit wins. For example, query "12" scores 1000
     * against an item whose dots are "1,2". Search only calls this with a non-blank
     * normalizedQuery, so the contains checks never match an empty string.
     */
    private fun score(data: ApiBrailleData, item: BrailleItem, rawQuery: String, normalizedQuery: String, dotQuery: String): Int {
        if (dotQuery.isNotBlank() && item.dots.normalizeDots() == dotQuery) return 1000
        if (rawQuery.isNotBlank() && item.displayBraille == rawQuery) return 1000
        if (item.name.normalizeText() == normalizedQuery) return 900
        if (item.name.normalizeText().contains(normalizedQuery)) return 800
        if (item.aliases.any { it.normalizeText() == normalizedQuery }) return 760
        if (item.aliases.any { it.normalizeText().contains(normalizedQuery) }) return 720
        if (item.reading.normalizeText().contains(normalizedQuery)) return 680
        if (item.meaning.normalizeText().contains(normalizedQuery)) return 500
        if (item.usage.normalizeText().contains(normalizedQuery) || item.rule.normalizeText().contains(normalizedQuery)) return 400
        // normalizeText removes the joining spaces, so a query can match across the boundary
        // between two adjacent fields.
        if (searchText(data, item).normalizeText().contains(normalizedQuery)) return 100
        return 0
    }

    private fun searchText(data: ApiBrailleData, item: BrailleItem): String =
        listOf(
            item.id,
            item.category,
            categoryName(data, item.category),
            item.name,
            item.dots,
            item.displayBraille,
            item.displayUnicode,
            item.reading,
            item.meaning,
            item.usage,
            item.rule,
            item.notes,
            item.source,
            item.search.takeIf { it.isNotBlank() }.orEmpty(),
            *item.aliases.toTypedArray(),
            *item.examples.toTypedArray(),
        ).filter { it.isNotBlank() }.joinToString(" ")

    /**
     * A blank braille field falls back to cells built from the dot pattern.
     */
    private val BrailleItem.displayBraille: String
        get() = braille.takeIf { it.isNotBlank() } ?: cells(dots)

    private val BrailleItem.displayUnicode: String
        get() = unicode.takeIf { it.isNotBlank() } ?: unicodeOf(displayBraille)

    // Dot n sets bit n-1 of the offset into the Unicode Braille Patterns block (U+2800).
    private fun cell(dots: String): String {
        var mask = 0
        dots.clean().forEach { ch ->
            if (ch in '1'..'8') mask = mask or (1 shl (ch - '1'))
        }
        // A token with no digit from 1 to 8 yields an empty string, so cells drops it. Repeated
        // digits set the same bit. For example, "145" gives mask 1+8+16=25, which is U+2819.
        return if (mask == 0) "" else String(Character.toChars(0x2800 + mask))
    }

    private fun String.normalizeDots(): String {
        val clean = clean()
        // The input must start with a digit from 1 to 8 and contain only those digits, whitespace,
        // listed separators or hyphens. Otherwise the result is empty, so "a1" or "9" is not read
        // as dots. For example, "1-2-4" gives "124".
        if (!clean.matches(Regex("^[1-8][1-8\\s,，、;；\\-]*$"))) return ""
        return clean.filter { it in '1'..'8' }
    }

    /**
     * Lowercases the text, folds pinyin tone marks to plain vowels and ü forms to v, and strips
     * plain spaces, so "Lǜ" becomes "lv".
     */
    private fun String.normalizeText(): String = clean()
        .lowercase(Locale.ROOT)
        .replace("ā", "a")
        .replace("á", "a")
        .replace("ǎ", "a")
        .replace("à", "a")
        .replace("ē", "e")
        .replace("é", "e")
        .replace("ě", "e")
        .replace("è", "e")
        .replace("ī", "i")
        .replace("í", "i")
        .replace("ǐ", "i")
        .replace("ì", "i")
        .replace("ō", "o")
        .replace("ó", "o")
        .replace("ǒ", "o")
        .replace("ò", "o")
        .replace("ū", "u")
        .replace("ú", "u")
        .replace("ǔ", "u")
        .replace("ù", "u")
        .replace("ǖ", "v")
        .replace("ǘ", "v")
        .replace("ǚ", "v")
        .replace("ǜ", "v")
        .replace("ü", "v")
        .replace(" ", "")

    /**
     * Turns null into an empty string. Each run of spaces, tabs, form feeds or vertical tabs
     * becomes one space, and the result is trimmed.
     */
    private fun String?.clean(): String = orEmpty().replace(Regex("[ \\t\\f\\u000B]+"), " ").trim()

    /**
     * Adds nothing for a null or blank value, so format never shows an empty label.
     */
    private fun MutableList<String>.addLine(title: String, value: String?) {
        val clean = value.clean()
        if (clean.isNotBlank()) add("$title：$clean")
    }
}
