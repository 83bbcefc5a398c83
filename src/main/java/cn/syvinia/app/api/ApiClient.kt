/*
 * Builds four Retrofit services from two OkHttpClients and two base URLs. service and
 * noRetryService use BASE_URL, and the two game variants use GAME_BASE_URL. Each property uses
 * Kotlin's default synchronized lazy, so each one is built on first access and then reused.
 */
package cn.syvinia.app.api

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    val service: SyviniaApiService by lazy {
        createService(AppHttpClients.longRunning)
    }

    val noRetryService: SyviniaApiService by lazy {
        createService(AppHttpClients.noRetry)
    }

    val gameService: SyviniaApiService by lazy {
        createService(AppHttpClients.longRunning, ApiConfig.GAME_BASE_URL)
    }

    val gameNoRetryService: SyviniaApiService by lazy {
        createService(AppHttpClients.noRetry, ApiConfig.GAME_BASE_URL)
    }

    private fun createService(client: OkHttpClient): SyviniaApiService {
        return createService(client, ApiConfig.BASE_URL)
    }

    /**
     * Each call makes a fresh Retrofit and Gson converter, so the only thing services share is the
     * OkHttpClient passed in.
     */
    private fun createService(client: OkHttpClient, baseUrl: String): SyviniaApiService {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SyviniaApiService::class.java)
    }
}
