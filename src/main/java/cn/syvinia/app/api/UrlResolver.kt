package cn.syvinia.app.api

object UrlResolver {
    fun absolute(url: String?): String {
        val value = url.orEmpty().trim()
        if (value.startsWith("http://") || value.startsWith("https://")) return value
        if (value.startsWith("/")) return "${ApiConfig.SITE_BASE_URL}$value"
        // A null or blank input reaches this line and yields the site base followed by a single
        // slash.
        return "${ApiConfig.SITE_BASE_URL}/$value"
    }
}
