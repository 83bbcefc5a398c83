/*
 * Holds the base URLs and key read by ApiClient, UrlResolver and the service's default parameters;
 * the two API bases end in a slash, as Retrofit requires.
 */
package cn.syvinia.app.api

object ApiConfig {
    const val BASE_URL = "https://www.app-backend.example/api/v1/"
    const val GAME_BASE_URL = "https://www.app-backend.example/api/v2/"
    const val SITE_BASE_URL = "https://app-backend.example"
    const val API_KEY = "YOUR_API_KEY"
}
