/*
 * Lazily builds a separate Retrofit service for a second host. It uses its own OkHttpClient with a
 * 15-second connect timeout, 30-second read and write timeouts and the interceptor object from
 * AppHttpClients.
 */
package cn.syvinia.app.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object VoiceBusApiClient {
    private const val BASE_URL = "https://www.vbus.cc/api/v1/"

    val service: VoiceBusApiService by lazy {
        // A new builder, so this client has its own connection pool, apart from the AppHttpClients
        // clients.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(AppHttpClients.StandInInterceptor)
            .build()

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(VoiceBusApiService::class.java)
    }
}
