package cn.syvinia.app.api

import com.google.gson.JsonElement
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every call returns the raw JsonElement, so callers parse and check each response shape
 * themselves.
 */
interface SyviniaApiService {
    @GET("zol_categories.asp")
    suspend fun zolNewsCategories(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
    ): JsonElement

    /**
     * A null subcategory leaves the parameter out of the URL entirely, since Retrofit skips null
     * query values.
     */
    @GET("zol_list.asp")
    suspend fun zolNewsList(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("category") category: String,
        @Query("subcategory") subcategory: String? = null,
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): JsonElement

    @GET("zol_detail.asp")
    suspend fun zolNewsDetail(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("id") id: String,
    ): JsonElement

    @GET("zgmx_list.asp")
    suspend fun zgmxList(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): JsonElement

    @GET("zgmx_detail.asp")
    suspend fun zgmxDetail(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("id") id: String,
    ): JsonElement

    /**
     * From here on the api_key has no default, so every caller must pass one.
     */
    @GET("yuce/tools.asp")
    suspend fun yuceTools(
        @Query("api_key") apiKey: String,
    ): JsonElement

    /**
     * The member token goes out twice, as the "token" query value and as the X-Member-Token
     * header.
     */
    @GET("wen_favorite_detail.asp")
    suspend fun wenFavoriteDetail(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String,
        @Query("id") id: String,
    ): JsonElement

    @POST("wen_favorite_delete.asp")
    suspend fun wenFavoriteDelete(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String,
        @Query("id") id: String,
    ): JsonElement

    @FormUrlEncoded
    @POST("wen_favorite_save.asp")
    suspend fun wenFavoriteSave(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("client_id") clientId: String,
        @Field("payload") payload: String,
    ): JsonElement

    @FormUrlEncoded
    @POST("wen.asp")
    suspend fun wenPost(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("q") question: String,
        @Field("context") context: String,
        @Field("dry_run") dryRun: Int,
        @Field("confirm_charge") confirmCharge: Int,
    ): JsonElement

    /**
     * All nine fields are non-null, so every request sends all of them whatever the tool.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("zodiac_tools.asp")
    suspend fun zodiacToolsQuery(
        @Query("api_key") apiKey: String,
        @Field("tool") tool: String,
        @Field("period") period: String,
        @Field("sign") sign: String,
        @Field("sign1") sign1: String,
        @Field("sign2") sign2: String,
        @Field("zodiac") zodiac: String,
        @Field("zodiac1") zodiac1: String,
        @Field("zodiac2") zodiac2: String,
        @Field("birthdate") birthdate: String,
    ): JsonElement

    /**
     * no-store keeps the response out of any HTTP cache. Here the token travels in the form body
     * rather than the query string.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
    )
    @POST("wechat_search.asp")
    suspend fun wechatSearch(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Header("X-Member-Protocol") memberProtocol: String,
        @Field("token") token: String,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int,
    ): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
    )
    /**
     * The search's q and page are sent again along with the item_id.
     */
    @POST("wechat_article_open.asp")
    suspend fun wechatArticleOpen(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Header("X-Member-Protocol") memberProtocol: String,
        @Field("token") token: String,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("item_id") itemId: String,
    ): JsonElement
}
