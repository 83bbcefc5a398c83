package cn.syvinia.app.api

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.TimeUnit

/**
 * The app's shared HTTP clients. standard serves ordinary calls, longRunning the API calls that
 * may take a while (AI answers, uploads), and noRetry the calls that must not be sent twice.
 */
object AppHttpClients {
    /**
     * The setting of the stand-in: the JVM system property syvinia.standIn, a base URL such as
     * http://127.0.0.1:8765. Set, every request goes there with path and query kept and the
     * original host in X-Original-Host; unset, requests go where the app sends them.
     */
    const val STAND_IN_PROPERTY = "syvinia.standIn"
    const val ORIGINAL_HOST_HEADER = "X-Original-Host"

    object StandInInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val standIn = System.getProperty(STAND_IN_PROPERTY)?.takeIf { it.isNotBlank() }?.toHttpUrl()
                ?: return chain.proceed(request)
            val url = request.url.newBuilder()
                .scheme(standIn.scheme)
                .host(standIn.host)
                .port(standIn.port)
                .build()
            return chain.proceed(
                request.newBuilder().url(url).header(ORIGINAL_HOST_HEADER, request.url.host).build(),
            )
        }
    }

    /** URL(url).openConnection(), sent to the stand-in as the interceptor does when the setting is set. */
    fun openConnection(url: String): URLConnection {
        val standIn = System.getProperty(STAND_IN_PROPERTY)?.takeIf { it.isNotBlank() }?.toHttpUrl()
            ?: return URL(url).openConnection()
        val original = url.toHttpUrl()
        val target = original.newBuilder().scheme(standIn.scheme).host(standIn.host).port(standIn.port).build()
        return target.toUrl().openConnection().apply { setRequestProperty(ORIGINAL_HOST_HEADER, original.host) }
    }

    val standard: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(StandInInterceptor)
            .build()
    }

    val longRunning: OkHttpClient by lazy {
        standard.newBuilder()
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    val noRetry: OkHttpClient by lazy {
        longRunning.newBuilder()
            .retryOnConnectionFailure(false)
            .build()
    }
}
