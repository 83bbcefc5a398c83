/*
 * Converts a PlaybackRequest to and from an Android Bundle so it can travel as custom session
 * command arguments. Each source becomes a nested Bundle holding its URL and a headers sub-Bundle,
 * and decode reads the same keys back.
 */
package cn.syvinia.app.playback

import android.os.Bundle

object PlaybackBundleCodec {

    fun encode(request: PlaybackRequest): Bundle =
        Bundle().apply {
            putString("id", request.id)
            putString("title", request.title)
            putString("source_type", request.sourceType)
            putBoolean("seekable", request.seekable)
            putParcelableArrayList(
                "sources",
                ArrayList(request.sources.map { source ->
                    Bundle().apply {
                        putString("url", source.url)
                        putBundle(
                            "headers",
                            Bundle().apply {
                                // Each header becomes one string entry keyed by the header name.
                                source.headers.forEach { (key, value) -> putString(key, value) }
                            }
                        )
                    }
                })
            )
        }

    fun decode(bundle: Bundle): PlaybackRequest {
        // Missing keys decode to empty strings rather than null, so a partial bundle still yields
        // a request.
        val id = bundle.getString("id").orEmpty()
        val title = bundle.getString("title").orEmpty()
        val sourceType = bundle.getString("source_type").orEmpty()
        val sourceBundles = bundle.getParcelableArrayList<Bundle>("sources").orEmpty()
        val sources = sourceBundles.map { sourceBundle ->
            val headersBundle = sourceBundle.getBundle("headers") ?: Bundle.EMPTY
            PlaybackSource(
                url = sourceBundle.getString("url").orEmpty(),
                headers = headersBundle.keySet().associateWith { key ->
                    headersBundle.getString(key).orEmpty()
                }
            )
        }
        return PlaybackRequest(
            id = id,
            title = title,
            sourceType = sourceType,
            sources = sources,
            seekable = bundle.getBoolean("seekable")
        )
    }
}
