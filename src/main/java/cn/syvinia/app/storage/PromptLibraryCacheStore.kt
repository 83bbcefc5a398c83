/*
 * Caches the prompt library as JSON in one file. load parses it with Gson and returns a default
 * PromptLibraryData when the file is missing, unreadable or invalid. save writes only data that
 * passes the same check.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.PromptLibraryData
import com.google.gson.Gson
import java.io.File
import kotlin.io.readText
import kotlin.text.Charsets

/** 提示词库的本地文件缓存；读取失败或数据无效时返回空数据。 */
class PromptLibraryCacheStore(
    private val file: File,
    private val gson: Gson = Gson(),
) {
    constructor(context: Context) : this(File(context.filesDir, "prompt_library.json"))

    fun load(): PromptLibraryData = runCatching {
        if (!file.isFile) return@runCatching PromptLibraryData()
        val data = gson.fromJson(file.readText(Charsets.UTF_8), PromptLibraryData::class.java)
        // Gson returns null for an empty file, and isValid treats null as invalid, so that case
        // also falls to the default.
        data.takeIf(::isValid) ?: PromptLibraryData()
    }.getOrDefault(PromptLibraryData())

    fun save(data: PromptLibraryData) {
        // 分类或条目为空的数据不写入，保留已有缓存。
        if (!isValid(data)) return
        runCatching { AtomicFileStore.writeText(file, gson.toJson(data)) }
    }

    private fun isValid(data: PromptLibraryData?): Boolean =
        data != null && data.categories.isNotEmpty() && data.items.isNotEmpty()
}
