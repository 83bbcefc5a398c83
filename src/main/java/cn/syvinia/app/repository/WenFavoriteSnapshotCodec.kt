/*
 * Serializes a WenFavoriteSnapshot to Gson JSON and back, and for transport wraps that JSON in
 * gzip and then base64. decodeFromTransport undoes these steps in reverse order. Bad base64, a
 * Gson error or a null parse result all end in an empty WenFavoriteSnapshot() instead of an
 * exception.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WenFavoriteSnapshot
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Wen 收藏快照的编解码：普通 JSON 形式，以及 gzip + base64 的传输形式。
 * 解析失败时一律返回空快照。
 */
object WenFavoriteSnapshotCodec {
    private val gson = Gson()

    fun encode(snapshot: WenFavoriteSnapshot): String = gson.toJson(snapshot)

    fun decode(json: String): WenFavoriteSnapshot =
        runCatching { gson.fromJson(json, WenFavoriteSnapshot::class.java) }
            .getOrNull()
            ?: WenFavoriteSnapshot()

    /** 整份收藏的 JSON 先压一层 gzip，再转成 base64 文本。 */
    fun encodeForTransport(snapshot: WenFavoriteSnapshot): String {
        val output = ByteArrayOutputStream()
        // use closes the gzip stream before output is read, which flushes the gzip trailer;
        // reading output inside the block would give an incomplete archive.
        GZIPOutputStream(output).use { it.write(encode(snapshot).toByteArray(Charsets.UTF_8)) }
        return Base64.getEncoder().encodeToString(output.toByteArray())
    }

    /**
     * 分三步走：base64 还原字节，gzip 展开文本（展开失败时把字节直接当 UTF-8 文本），
     * 再交由 [decode] 解析。
     */
    fun decodeFromTransport(payload: String): WenFavoriteSnapshot {
        val bytes = runCatching { Base64.getDecoder().decode(payload) }.getOrNull()
            ?: return WenFavoriteSnapshot()
        val json = runCatching {
            GZIPInputStream(ByteArrayInputStream(bytes)).bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrNull()
        // If the bytes are not gzip, they are read directly as UTF-8 JSON, so base64 of plain JSON
        // also decodes.
        return decode(json ?: String(bytes, Charsets.UTF_8))
    }
}
