/*
 * Turns prompt-library data into AccessibleRow lists and back. Row ids join a fixed prefix with an
 * item's id, or with its title or name when the id is blank, and categoryIdFromRow strips the
 * category prefix again. search filters items by category and keyword and then cuts out one page.
 * resultRows and mineRows render that page or the user's saved prompts, and each falls back to a
 * single inactive empty row. toUserItem copies a library item into an editable user item. favorite
 * serialises that item with Gson into a FavoriteItem's routeParams, and the second toUserItem
 * parses it back, so both must agree on the JSON shape.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.PromptLibraryCategory
import cn.syvinia.app.model.PromptLibraryData
import cn.syvinia.app.model.PromptLibraryItem
import cn.syvinia.app.model.PromptLibrarySearchResult
import cn.syvinia.app.model.PromptLibraryUserItem

import com.google.gson.Gson

object PromptLibraryRowsBuilder {
    /**
     * These fixed ids do not start with prompt_category_, prompt_item_ or prompt_user_, so they
     * cannot collide with the generated ids below.
     */
    const val SearchRowId = "prompt_search"
    const val MineRowId = "prompt_mine"
    const val EmptyRowId = "prompt_empty"
    const val PreviousRowId = "prompt_previous"
    const val NextRowId = "prompt_next"

    /**
     * A single Gson instance is shared by favorite for writing and toUserItem for reading.
     */
    private val gson = Gson()

    /**
     * The search and mine rows always come first, followed by one row per category in library
     * order.
     */
    fun homeRows(library: PromptLibraryData): List<AccessibleRow> {
        return buildList {
            add(AccessibleRow(SearchRowId, "搜索提示词"))
            add(AccessibleRow(MineRowId, "我的提示词"))
            library.categories.forEach { category ->
                add(AccessibleRow(categoryRowId(category), category.name.ifBlank { "未命名分类" }))
            }
        }
    }

    /**
     * When the id is blank the name is used instead, so two categories with a blank id and the
     * same name get the same row id.
     */
    fun categoryRowId(category: PromptLibraryCategory): String {
        return "prompt_category_${category.id.ifBlank { category.name }}"
    }

    /**
     * A row id without the prefix comes back unchanged; for example, prompt_search stays
     * prompt_search.
     */
    fun categoryIdFromRow(rowId: String): String {
        return rowId.removePrefix("prompt_category_")
    }

    fun itemRowId(item: PromptLibraryItem): String {
        return "prompt_item_${item.id.ifBlank { item.title }}"
    }

    fun userRowId(item: PromptLibraryUserItem): String {
        return "prompt_user_${item.id.ifBlank { item.title }}"
    }

    fun search(
        library: PromptLibraryData,
        keyword: String,
        categoryId: String,
        page: Int,
        size: Int,
    ): PromptLibrarySearchResult {
        val normalizedKeyword = keyword.trim()
        val normalizedCategoryId = categoryId.trim()
        // Example: page 0 becomes 1, size 80 becomes 50, and size 0 becomes 1.
        val normalizedPage = page.coerceAtLeast(1)
        val normalizedSize = size.coerceIn(1, 50)
        // Both filters ignore case, and a blank category or keyword turns that filter off.
        val filtered = library.items
            .filter { item ->
                normalizedCategoryId.isBlank() || item.categoryId.equals(normalizedCategoryId, ignoreCase = true)
            }
            .filter { item ->
                normalizedKeyword.isBlank() || item.searchBlob().contains(normalizedKeyword, ignoreCase = true)
            }
        // Example: page 3, size 10 and 25 matches give fromIndex 20 and toIndex 25, so hasNext is
        // false and items 20 to 24 are returned. With page 4, drop(30) returns an empty list.
        val fromIndex = (normalizedPage - 1) * normalizedSize
        val toIndex = (fromIndex + normalizedSize).coerceAtMost(filtered.size)
        return PromptLibrarySearchResult(
            page = normalizedPage,
            size = normalizedSize,
            total = filtered.size,
            hasNext = toIndex < filtered.size,
            items = filtered.drop(fromIndex).take(normalizedSize),
        )
    }

    fun resultRows(result: PromptLibrarySearchResult): List<AccessibleRow> {
        val rows = result.items.map { item ->
            AccessibleRow(
                id = itemRowId(item),
                title = item.title.ifBlank { "未命名提示词" },
                subtitle = item.categoryName,
                activateOnClick = true,
            )
        }
        // An empty page becomes a single EmptyRowId row that cannot be activated.
        return rows.ifEmpty { listOf(AccessibleRow(EmptyRowId, "未找到相关提示词", activateOnClick = false)) }
    }

    fun mineRows(items: List<PromptLibraryUserItem>): List<AccessibleRow> {
        // Only user rows set longActionLabel; the subtitle falls back to the same placeholder as
        // the title.
        val rows = items.map { item ->
            AccessibleRow(
                id = userRowId(item),
                title = item.title.ifBlank { "我的提示词" },
                subtitle = item.categoryName.ifBlank { "我的提示词" },
                activateOnClick = true,
                longActionLabel = "删除提示词",
            )
        }
        return rows.ifEmpty { listOf(AccessibleRow(EmptyRowId, "暂无我的提示词", activateOnClick = false)) }
    }

    /**
     * The id comes from the current time in milliseconds, and originalId keeps the source's id. A
     * blank edited title or prompt falls back to the source's values, and blank tips and notice
     * get fixed defaults.
     */
    fun toUserItem(source: PromptLibraryItem, title: String, prompt: String): PromptLibraryUserItem {
        return PromptLibraryUserItem(
            id = "user-${System.currentTimeMillis()}",
            originalId = source.id,
            title = title.trim().ifBlank { source.title.ifBlank { "我的提示词" } },
            categoryName = "我的提示词",
            scene = source.scene,
            prompt = prompt.trim().ifBlank { source.prompt },
            tips = source.tips.ifBlank { "这是你编辑保存的提示词，可继续按需要修改。" },
            notice = source.notice.ifBlank { "AI回答可能出错，重要内容请复核。" },
        )
    }

    fun favorite(item: PromptLibraryUserItem): FavoriteItem {
        // The same id, generated from the time if it is blank, is used for the FavoriteItem id,
        // the url and the serialised item, so all three stay consistent.
        val id = item.id.ifBlank { "user-${System.currentTimeMillis()}" }
        val normalized = item.copy(
            id = id,
            title = item.title.ifBlank { "我的提示词" },
            categoryName = item.categoryName.ifBlank { "我的提示词" },
            tips = item.tips.ifBlank { "这是你编辑保存的提示词，可继续按需要修改。" },
            notice = item.notice.ifBlank { "AI回答可能出错，重要内容请复核。" },
        )
        return FavoriteItem(
            kind = "prompt",
            source = "syvinia-prompt",
            id = id,
            title = normalized.title,
            subtitle = normalized.categoryName,
            url = "#/promptUserDetail?id=$id",
            routeParams = gson.toJson(normalized),
        )
    }

    fun toUserItem(favorite: FavoriteItem): PromptLibraryUserItem? {
        // A null or empty routeParams, invalid JSON or a parse exception all end in a null return.
        val parsed = runCatching {
            gson.fromJson(favorite.routeParams ?: "", PromptLibraryUserItem::class.java)
        }.getOrNull() ?: return null
        // A favorite with a blank prompt is rejected, even if the rest of its fields parsed.
        if (parsed.prompt.isBlank()) return null
        return parsed.copy(
            id = parsed.id.ifBlank { favorite.id },
            title = parsed.title.ifBlank { favorite.title },
            categoryName = parsed.categoryName.ifBlank { favorite.subtitle.ifBlank { "我的提示词" } },
            itemKey = "prompt:user:${parsed.id.ifBlank { favorite.id }}",
        )
    }

    /**
     * Non-blank fields are joined with spaces, so a keyword can match across a field boundary, for
     * example the end of the title plus the start of the category name.
     */
    private fun PromptLibraryItem.searchBlob(): String {
        return listOf(
            searchText,
            title,
            categoryName,
            scene,
            difficulty,
            tags.joinToString(" "),
            variables.joinToString(" "),
            prompt,
            example,
            tips,
            notice,
        ).filter { it.isNotBlank() }.joinToString(" ")
    }
}
