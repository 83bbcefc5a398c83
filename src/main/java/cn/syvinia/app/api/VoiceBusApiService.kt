/*
 * Declares three keyless GET endpoints on the host set by VoiceBusApiClient. search defaults its
 * type to "program", and every path resolves against that client's base URL.
 */
package cn.syvinia.app.api

import com.google.gson.JsonElement

import retrofit2.http.GET
import retrofit2.http.Query

interface VoiceBusApiService {
    @GET("search")
    suspend fun search(
        @Query("type") type: String = "program",
        @Query("q") query: String,
        @Query("page") page: Int
    ): JsonElement

    @GET("program/list")
    suspend fun programList(
        @Query("type") type: String,
        @Query("page") page: Int
    ): JsonElement

    @GET("program/item")
    suspend fun programItem(
        @Query("program_id") programId: String
    ): JsonElement
}
