/*
 * Cleans raw tag input into at most three case-insensitively distinct tags of up to 20 characters,
 * and builds the comma-joined wire string and membership checks from that cleaned list. Separate
 * predicates classify an item by fixed, case-insensitive type and source sets.
 */
package cn.syvinia.app.repository

object FavoriteTagPolicy {
    const val MAX_TAGS = 3
    const val MAX_TAG_LENGTH = 20

    fun normalize(values: Iterable<String?>): List<String> {
        val tags = mutableListOf<String>()
        for (raw in values) {
            // Once three tags are kept, later values are ignored rather than replacing earlier
            // ones.
            if (tags.size >= MAX_TAGS) continue
            val cleaned = (raw ?: "")
                .replace('\r', ' ')
                .replace('\n', ' ')
                .replace('\t', ' ')
                .trim()
            if (cleaned.isBlank()) continue
            val limited = cleaned.take(MAX_TAG_LENGTH)
            // Duplicates are compared after truncation and ignoring case, so "Work" then "work"
            // keeps only "Work".
            if (tags.none { it.equals(limited, ignoreCase = true) }) {
                tags += limited
            }
        }
        return tags
    }

    fun normalizeText(value: String?): List<String> {
        // Splits on the ASCII comma, the full-width comma and 、, so "a，b、A" gives [a, b].
        return normalize((value ?: "").split(',', '，', '、'))
    }

    fun toWire(tags: Iterable<String?>): String {
        return normalize(tags).joinToString(",")
    }

    fun hasTag(tags: Iterable<String?>, target: String): Boolean {
        return normalize(tags).any { it.equals(target.trim(), ignoreCase = true) }
    }

    fun canEditUrl(source: String): Boolean {
        return source.trim().lowercase() in setOf("manual-url", "wechat")
    }

    fun isExternal(itemType: String, source: String): Boolean {
        return itemType.trim().lowercase() in setOf("web", "wechat") ||
            source.trim().lowercase() in setOf("manual-url", "wechat", "web-nav")
    }
}
