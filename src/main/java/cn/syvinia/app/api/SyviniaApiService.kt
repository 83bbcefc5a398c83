/*
 * Declares the Retrofit contract for the main backend. Each method maps to one relative .asp path,
 * resolved against whichever base URL ApiClient built the service with, so the same interface
 * backs both the v1 and v2 services. @Query values go into the URL, @Field values into a form
 * body, @Header values into headers and @Part values into a multipart body. Retrofit leaves out
 * any of these whose argument is null. Kotlin fills default arguments such as api_key on the
 * caller side before Retrofit sees the call. Gson parses each response body, and a non-2xx status
 * is thrown as HttpException.
 */
package cn.syvinia.app.api

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Default for the client_contract form field on farmAction, farmEntry, farmNewGame, farmState and
 * the three farmExplore calls, so changing it changes what all seven send unless a caller passes
 * its own value.
 */
const val FARM_CLIENT_CONTRACT = "tingxiang_xunxiang_v1"

interface SyviniaApiService {

    @POST("aggregate_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun aggregateSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String?,
        @Field("q") query: String
    ): JsonElement

    /**
     * id is an ordinary query parameter, which OkHttp percent-encodes, so any characters may be
     * passed.
     */
    @GET("aibase_daily_detail.asp")
    suspend fun aibaseDailyDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * page and size are sent as their decimal text with no range check, so 0 or negative values
     * reach the server unchanged.
     */
    @GET("aibase_daily_list.asp")
    suspend fun aibaseDailyList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * The only input is the key, so every call with the default key requests the same URL.
     */
    @GET("announcement.asp")
    suspend fun announcement(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Fetches a single item by id; articles is the paged listing counterpart.
     */
    @GET("article.asp")
    suspend fun article(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * cl is required and cll is nullable. For example, ("3", null, 1, 20) sends
     * cl=3&page=1&size=20 after the key, with no empty cll parameter.
     */
    @GET("articles.asp")
    suspend fun articles(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("cl") categoryId: String,
        @Query("cll") subcategoryId: String?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * The key goes out twice: apiKey puts it in the URL and formApiKey puts it in the body. Both
     * default to the same constant, so overriding one leaves the other at the default. token and
     * recordId come first in the parameter list, so positional calls must follow that order.
     */
    @POST("assessment_delete.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentDelete(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("api_key") formApiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Same layout as assessmentDelete: token and record_id in the body, and the key in both the
     * query and the body.
     */
    @POST("assessment_detail.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentDetail(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("api_key") formApiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Needs only the token, plus the same doubled key as the other record calls.
     */
    @POST("assessment_history.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentHistory(
        @Field("token") token: String,
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("api_key") formApiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * scale_id goes in the query and no token is sent, so the request is identical for every
     * member.
     */
    @GET("assessment_questions.asp")
    suspend fun assessmentQuestions(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("scale_id") scaleId: String
    ): JsonElement

    /**
     * quote_id and confirm_charge default to null and are left out of the body when null, so one
     * method covers requests with or without them. Unlike the neighbouring record calls, the key
     * goes only in the query.
     */
    @POST("assessment_report.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentReport(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Field("quote_id") quoteId: String? = null,
        @Field("confirm_charge") confirmCharge: Int? = null,
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * The token goes in the query string here, while scale_id and answers go in the body. answers
     * is one string, so any structure must be serialized by the caller first.
     */
    @POST("assessment_save.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Field("scale_id") scaleId: String,
        @Field("answers") answers: String
    ): JsonElement

    /**
     * GET whose only parameter is the key.
     */
    @GET("assessment_scales.asp")
    suspend fun assessmentScales(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Sends scale_id and answers with no token, unlike assessmentSave, so the request carries no
     * member identity.
     */
    @POST("assessment_score.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentScore(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("scale_id") scaleId: String,
        @Field("answers") answers: String
    ): JsonElement

    /**
     * Same parameters and doubled key as assessmentDelete, on a different path.
     */
    @POST("assessment_share.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentShare(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("api_key") formApiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Token-only body plus the doubled key, like assessmentHistory.
     */
    @POST("assessment_status.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentStatus(
        @Field("token") token: String,
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("api_key") formApiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * No Content-Type is declared, so the body uses the form encoder's default type without a
     * charset. The token is always in the query, and X-Member-Token is added only when memberToken
     * is non-null. context is dropped when null, while dry_run and confirm_charge are always sent.
     */
    @POST("wen1.asp")
    @FormUrlEncoded
    suspend fun assessmentWen1(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("q") question: String,
        @Field("context") context: String?,
        @Field("dry_run") dryRun: Int,
        @Field("confirm_charge") confirmCharge: Int
    ): JsonElement

    /**
     * Shares assessment_wen.asp with assessmentWenSave. This variant puts token and record_id in
     * the body, declares a UTF-8 content type and sends no answer field.
     */
    @POST("assessment_wen.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentWenPrepare(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Same path as assessmentWenPrepare, but the token moves to the query string and the body
     * carries record_id and answer under the default form type.
     */
    @POST("assessment_wen.asp")
    @FormUrlEncoded
    suspend fun assessmentWenSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Field("record_id") recordId: String,
        @Field("answer") answer: String
    ): JsonElement

    /**
     * memberProtocol is a dynamic header defaulting to "2", so passing null drops
     * X-Member-Protocol entirely. memberToken is sent only when non-null, and the nullable token
     * field likewise disappears from the body when null.
     */
    @POST("baidu_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun baiduSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    /**
     * Same header and token handling as baiduSearch, but it sends a single bvid instead of a paged
     * query.
     */
    @POST("bilibili_detail.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bilibiliDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String?,
        @Field("bvid") bvid: String
    ): JsonElement

    /**
     * Paged search; page and size are non-null Ints, so both are always present in the body.
     */
    @POST("bilibili_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bilibiliSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    @GET("bing_image_download.asp")
    suspend fun bingImageDownload(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String,
        @Query("purpose") purpose: String
    ): ResponseBody

    /**
     * Same body and header layout as bingSearch; only the path differs.
     */
    @POST("bing_image_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bingImageSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    /**
     * Cache-Control: no-store is fixed for every call, which asks caches not to keep the response.
     * X-Member-Protocol is set per call and defaults to "2".
     */
    @POST("bing_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bingSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    /**
     * Key-only GET whose whole response is parsed into one JsonElement tree in memory.
     */
    @GET("braille_data.asp")
    suspend fun brailleData(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * GET with the key alone, so the URL never varies per call.
     */
    @GET("categories.asp")
    suspend fun categories(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * A GET that puts the member token in the query string, so it appears in the request URL.
     */
    @GET("checkin.asp")
    suspend fun checkIn(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String
    ): JsonElement

    @GET("china_science_categories.asp")
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun chinaScienceCategories(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null
    ): JsonElement

    /**
     * key is its own query parameter, separate from api_key, and both are sent.
     */
    @GET("china_science_detail.asp")
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun chinaScienceDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("key") key: String,
        @Header("X-Member-Token") memberToken: String? = null
    ): JsonElement

    /**
     * Posts to the same favorite_delete.asp as favoriteDelete but has no token form field, so
     * X-Member-Token is the only member credential it can carry.
     */
    @POST("favorite_delete.asp")
    @FormUrlEncoded
    @Headers(
        "Cache-Control: no-store",
        "X-Member-Protocol: 2",
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"
    )
    suspend fun chinaScienceFavoriteDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("item_key") itemKey: String
    ): JsonElement

    /**
     * Same path as favoriteSave, without the token and tags fields. Every other field is a
     * non-null String, so unused ones must still be passed, for example as empty strings.
     */
    @POST("favorite_save.asp")
    @FormUrlEncoded
    @Headers(
        "Cache-Control: no-store",
        "X-Member-Protocol: 2",
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"
    )
    suspend fun chinaScienceFavoriteSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("item_key") itemKey: String,
        @Field("title") title: String,
        @Field("url") url: String,
        @Field("route_name") routeName: String,
        @Field("route_params") routeParams: String,
        @Field("item_type") itemType: String,
        @Field("item_id") itemId: String,
        @Field("source") source: String
    ): JsonElement

    /**
     * Paged only by page; no size parameter is sent.
     */
    @GET("china_science_list.asp")
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun chinaScienceList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Header("X-Member-Token") memberToken: String? = null
    ): JsonElement

    /**
     * Every descriptive field is nullable and omitted when null, so a request can carry any subset
     * of result_text, query, category, scene, weather, temperature, style and gender. temperature
     * is a String, not a number. dry_run and confirm_charge are always sent as integers.
     */
    @POST("clothing_ai_advice.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun clothingAiAdvice(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String?,
        @Field("result_text") resultText: String?,
        @Field("query") query: String?,
        @Field("category") category: String?,
        @Field("scene") scene: String?,
        @Field("weather") weather: String?,
        @Field("temperature") temperature: String?,
        @Field("style") style: String?,
        @Field("gender") gender: String?,
        @Field("dry_run") dryRun: Int,
        @Field("confirm_charge") confirmCharge: Int
    ): JsonElement

    /**
     * Key-only GET with no paging.
     */
    @GET("clothing_data.asp")
    suspend fun clothingData(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Sends the token in the body; unlike the clipboard file calls, it sets no X-Member headers.
     */
    @POST("cloud_clipboard_clear.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "Cache-Control: no-store")
    suspend fun cloudClipboardClear(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * File-side counterpart of cloudClipboardClear: protocol 2 is fixed, the member token header
     * is optional and the token also travels in the body.
     */
    @POST("cloud_clipboard_file_clear.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun cloudClipboardFileClear(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String
    ): JsonElement

    /**
     * Returns a JSON response rather than file bytes; the request carries only the token.
     */
    @POST("cloud_clipboard_file_download_ticket.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun cloudClipboardFileDownloadTicket(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String
    ): JsonElement

    /**
     * Same request layout as cloudClipboardFileDownloadTicket, on the info path.
     */
    @POST("cloud_clipboard_file_info.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun cloudClipboardFileInfo(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String
    ): JsonElement

    /**
     * Multipart request. file is a prebuilt MultipartBody.Part that carries its own name and
     * filename, while token, replace_confirm and sha256 become form-data parts named by their
     * annotations. sha256 is nullable and that part is left out when null. No Content-Type is
     * declared, so Retrofit uses multipart/form-data with a generated boundary.
     */
    @POST("cloud_clipboard_file_upload.asp")
    @Multipart
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun cloudClipboardFileUpload(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Part file: MultipartBody.Part,
        @Part("token") token: RequestBody,
        @Part("replace_confirm") replaceConfirm: RequestBody,
        @Part("sha256") sha256: RequestBody?
    ): JsonElement

    /**
     * A read that still uses POST, which keeps the token in the body rather than in the URL.
     */
    @POST("cloud_clipboard_get.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "Cache-Control: no-store")
    suspend fun cloudClipboardGet(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * content is UTF-8 percent-encoded into the form body, so one three-byte character such as a
     * CJK ideograph becomes nine characters of body.
     */
    @POST("cloud_clipboard_save.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "Cache-Control: no-store")
    suspend fun cloudClipboardSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("content") content: String
    ): JsonElement

    /**
     * No Content-Type is declared, so the form default without a charset is sent; the only field
     * is the token.
     */
    @POST("cloud_ledger_category_stats.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerCategoryStats(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * id is a String and is sent exactly as given.
     */
    @POST("cloud_ledger_delete.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("id") id: String
    ): JsonElement

    /**
     * month, category, type and note are nullable and dropped when null. With all four null and
     * page 1, the body holds only token=…&page=1.
     */
    @POST("cloud_ledger_list.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("month") month: String?,
        @Field("category") category: String?,
        @Field("type") type: String?,
        @Field("note") note: String?,
        @Field("page") page: Int
    ): JsonElement

    /**
     * Token-only body under the default form type.
     */
    @POST("cloud_ledger_monthly.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerMonthly(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * amount_cents is a Long count of cents, so 12.34 is sent as 1234 with no decimal point. A
     * null id, category, note or date leaves that field out, while type is always sent.
     */
    @POST("cloud_ledger_save.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("id") id: String?,
        @Field("type") type: String,
        @Field("amount_cents") amountCents: Long,
        @Field("category") category: String?,
        @Field("note") note: String?,
        @Field("date") date: String?
    ): JsonElement

    /**
     * Token-only body, like cloudLedgerMonthly.
     */
    @POST("cloud_ledger_summary.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerSummary(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * Same layout as cloudLedgerDelete, on the note path.
     */
    @POST("cloud_note_delete.asp")
    @FormUrlEncoded
    suspend fun cloudNoteDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("id") id: String
    ): JsonElement

    /**
     * token and id both go in the body, so neither appears in the URL.
     */
    @POST("cloud_note_detail.asp")
    @FormUrlEncoded
    suspend fun cloudNoteDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("id") id: String
    ): JsonElement

    /**
     * q and tag are dropped when null. pageSize defaults to null, in which case page_size is
     * omitted from the body.
     */
    @POST("cloud_note_list.asp")
    @FormUrlEncoded
    suspend fun cloudNoteList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("q") query: String?,
        @Field("tag") tag: String?,
        @Field("page") page: Int,
        @Field("page_size") pageSize: Int? = null
    ): JsonElement

    /**
     * content is the only required note field; id, title and tags are dropped from the body when
     * null.
     */
    @POST("cloud_note_save.asp")
    @FormUrlEncoded
    suspend fun cloudNoteSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("id") id: String?,
        @Field("title") title: String?,
        @Field("content") content: String,
        @Field("tags") tags: String?
    ): JsonElement

    /**
     * q goes in the query string, and Retrofit encodes it as UTF-8, so callers pass plain text.
     */
    @GET("dictionary_query.asp")
    suspend fun dictionaryQuery(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") q: String
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("dream_categories.asp")
    suspend fun dreamCategories(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Lookup by id in the query string.
     */
    @GET("dream_detail.asp")
    suspend fun dreamDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * category_id is a required String; page and size are plain Ints.
     */
    @GET("dream_list.asp")
    suspend fun dreamList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category_id") categoryId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Search text q plus paging, all in the query string.
     */
    @GET("dream_search.asp")
    suspend fun dreamSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") q: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Sends only the email address in the body; no token or device fields are included.
     */
    @POST("auth_email_send_code.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun emailSendCode(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("email") email: String
    ): JsonElement

    /**
     * All eight form fields are required Strings. They include register_challenge_id and the
     * device triple of client_type, instance_id and device_digest that login, register and the
     * remember calls also send.
     */
    @POST("auth_email_verify.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun emailVerify(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("email") email: String,
        @Field("challenge_id") challengeId: String,
        @Field("code") code: String,
        @Field("nickname") nickname: String,
        @Field("register_challenge_id") registerChallengeId: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * receiver_phone is nullable and omitted when null; company and number are always sent.
     */
    @GET("express_query.asp")
    suspend fun expressQuery(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("company") company: String,
        @Query("number") number: String,
        @Query("receiver_phone") receiverPhone: String?
    ): JsonElement

    /**
     * One endpoint for all farm actions. action and action_id are required, and client_contract
     * defaults to FARM_CLIENT_CONTRACT. Each nullable id is omitted when null, so a call sends
     * only the fields its action fills. land_index and need_count are Strings, not numbers.
     * infusion_mode alone has a null default; every other nullable field must be passed
     * explicitly, even as null.
     */
    @POST("farm_action.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun farmAction(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String = FARM_CLIENT_CONTRACT,
        @Field("action_id") actionId: String,
        @Field("action") action: String,
        @Field("confirm_action") confirmAction: String?,
        @Field("crop_id") cropId: String?,
        @Field("land_index") landIndex: String?,
        @Field("order_id") orderId: String?,
        @Field("task_id") taskId: String?,
        @Field("recipe_id") recipeId: String?,
        @Field("job_id") jobId: String?,
        @Field("visitor_order_id") visitorOrderId: String?,
        @Field("collection_id") collectionId: String?,
        @Field("harvest_mode") harvestMode: String?,
        @Field("item_type") itemType: String?,
        @Field("item_id") itemId: String?,
        @Field("need_count") needCount: String?,
        @Field("plot_index") plotIndex: String?,
        @Field("visitor_slot") visitorSlot: String?,
        @Field("story_order_id") storyOrderId: String?,
        @Field("collection_category") collectionCategory: String?,
        @Field("aroma_id") aromaId: String?,
        @Field("tool_id") toolId: String?,
        @Field("stone_id") stoneId: String?,
        @Field("opponent_id") opponentId: String?,
        @Field("strategy") strategy: String?,
        @Field("medal_id") medalId: String?,
        @Field("battle_id") battleId: String?,
        @Field("skill_id") skillId: String?,
        @Field("turn_token") turnToken: String?,
        @Field("infusion_mode") infusionMode: String? = null
    ): JsonElement

    /**
     * Key-only GET marked no-store.
     */
    @GET("farm_audio_cues.asp")
    @Headers("Cache-Control: no-store")
    suspend fun farmAudioCues(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Token plus the default client_contract.
     */
    @POST("farm_entry.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun farmEntry(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String = FARM_CLIENT_CONTRACT
    ): JsonElement

    /**
     * points and confirm_exchange are nullable Strings dropped when null. This call sends no
     * client_contract.
     */
    @POST("farm_exchange_points.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun farmExchangePoints(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("action_id") actionId: String,
        @Field("points") points: String?,
        @Field("confirm_exchange") confirmExchange: String?
    ): JsonElement


    /**
     * Declared on one line; the key is its only parameter.
     */
    @GET("member_points_rank.asp")
    suspend fun memberPointsRank(@Query("api_key") apiKey: String = ApiConfig.API_KEY): JsonElement

    /**
     * GET that carries the token in the query string.
     */
    @GET("member.asp")
    suspend fun member(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String
    ): JsonElement

    /**
     * The token is required in the body and may also go in X-Member-Token; nickname is always
     * sent.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    @POST("member_nickname.asp")
    suspend fun memberNickname(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("nickname") nickname: String
    ): JsonElement

    /**
     * Token-only form body with a UTF-8 content type.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_summary.asp")
    suspend fun memberMailSummary(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * page is a String here rather than an Int, and filter is required.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_list.asp")
    suspend fun memberMailList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("page") page: String,
        @Field("filter") filter: String
    ): JsonElement

    /**
     * Opens one mail item identified by mail_id, with the token in the body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_open.asp")
    suspend fun memberMailOpen(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("mail_id") mailId: String
    ): JsonElement

    /**
     * Same field layout as farmMailClaim, on the member path; action_id is required.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_claim.asp")
    suspend fun memberMailClaim(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * Like memberMailClaim without mail_id.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_claim_all.asp")
    suspend fun memberMailClaimAll(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * confirm_delete is a required String sent together with action_id.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_delete.asp")
    suspend fun memberMailDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("confirm_delete") confirmDelete: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * username and password travel in the POST body, so neither appears in the URL. The device
     * triple matches register and the remember calls.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("auth_login.asp")
    suspend fun login(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * Key-only GET marked no-store.
     */
    @GET("legal_documents.asp")
    @Headers("Cache-Control: no-store")
    suspend fun legalDocuments(@Query("api_key") apiKey: String = ApiConfig.API_KEY): JsonElement

    /**
     * The only method here that sends the key in an X-API-Key header, so no api_key appears in the
     * URL. All seven form fields are required Strings; the format of accepted_at is left to the
     * caller.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("legal_consent.asp")
    suspend fun legalConsent(
        @Header("X-API-Key") apiKeyHeader: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("user_agreement_version") userAgreementVersion: String,
        @Field("user_agreement_hash") userAgreementHash: String,
        @Field("privacy_policy_version") privacyPolicyVersion: String,
        @Field("privacy_policy_hash") privacyPolicyHash: String,
        @Field("platform") platform: String,
        @Field("app_version") appVersion: String,
        @Field("accepted_at") acceptedAt: String
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("home_modules_status.asp")
    suspend fun homeModulesStatus(@Query("api_key") apiKey: String = ApiConfig.API_KEY): JsonElement

    /**
     * The method name differs from its path, global_search_sources.asp.
     */
    @GET("global_search_sources.asp")
    suspend fun globalSearchCatalog(@Query("api_key") apiKey: String = ApiConfig.API_KEY): JsonElement

    /**
     * source, q, page and size are all required query parameters.
     */
    @GET("global_search.asp")
    suspend fun globalSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("source") source: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Paged by page alone, with no size.
     */
    @GET("lossless_sound_search.asp")
    suspend fun losslessSoundSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String,
        @Query("page") page: Int
    ): JsonElement

    /**
     * detailUrl is sent as the url query parameter. OkHttp percent-encodes characters such as &
     * and = in it, so a full URL can be passed as is.
     */
    @GET("lossless_sound_detail.asp")
    suspend fun losslessSoundDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String,
        @Query("url") detailUrl: String
    ): JsonElement

    /**
     * type is required alongside q and page.
     */
    @GET("fivesing_search.asp")
    suspend fun fiveSingSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String,
        @Query("type") type: String,
        @Query("page") page: Int
    ): JsonElement

    /**
     * id and type are both required.
     */
    @GET("fivesing_play.asp")
    suspend fun fiveSingPlay(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String,
        @Query("type") type: String
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("ky_learning_categories.asp")
    suspend fun kyLearningCategories(@Query("api_key") apiKey: String = ApiConfig.API_KEY): JsonElement

    /**
     * category, page and size are all required.
     */
    @GET("ky_learning_list.asp")
    suspend fun kyLearningList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("ky_learning_detail.asp")
    suspend fun kyLearningDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("ithome_categories.asp")
    suspend fun ithomeCategories(@Query("api_key") apiKey: String = ApiConfig.API_KEY): JsonElement

    /**
     * category, page and size are all required query parameters.
     */
    @GET("ithome_list.asp")
    suspend fun ithomeList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("ithome_detail.asp")
    suspend fun ithomeDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * Paged by page alone.
     */
    @GET("itingwa_search.asp")
    suspend fun itingwaSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String,
        @Query("page") page: Int
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("itingwa_detail.asp")
    suspend fun itingwaDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * since_id is nullable and omitted when null. force is a non-null Int, so it is always
     * present, for example force=0.
     */
    @GET("finance_live.asp")
    suspend fun financeLive(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("since_id") sinceId: String?,
        @Query("force") force: Int
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("knowledge_detail.asp")
    suspend fun knowledgeDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("job_detail.asp")
    suspend fun jobDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * cll is a nullable Int; null removes it from the URL.
     */
    @GET("job_list.asp")
    suspend fun jobList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("cll") cll: Int?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Token in the query string.
     */
    @GET("job_my.asp")
    suspend fun jobMy(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String
    ): JsonElement

    /**
     * Both key parameters default to null, so unless a caller passes them, no api_key is sent in
     * the query or the body. token is the only required field.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_list.asp")
    suspend fun funTestList(
        @Field("token") token: String,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    /**
     * Same key handling as funTestList, with record_id added.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_detail.asp")
    suspend fun funTestDetail(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    /**
     * test_id selects the test; the key is optional, as in funTestList.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_questions.asp")
    suspend fun funTestQuestions(
        @Field("token") token: String,
        @Field("test_id") testId: String,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    /**
     * request_id is required alongside answers; the key handling matches funTestList.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_score.asp")
    suspend fun funTestScore(
        @Field("token") token: String,
        @Field("test_id") testId: String,
        @Field("answers") answers: String,
        @Field("request_id") requestId: String,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    /**
     * prompt_key is required. action, quote_id, confirm_charge and answer default to null and are
     * omitted when null.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_ai.asp")
    suspend fun funTestAi(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Field("action") action: String? = null,
        @Field("prompt_key") promptKey: String,
        @Field("quote_id") quoteId: String? = null,
        @Field("confirm_charge") confirmCharge: Int? = null,
        @Field("answer") answer: String? = null,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    /**
     * apiKey is nullable with a null default, so the query key is sent only when passed;
     * client_contract still defaults to the farm constant.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    @POST("farm_explore_entry.asp")
    suspend fun farmExploreEntry(
        @Query("api_key") apiKey: String? = null,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String = FARM_CLIENT_CONTRACT
    ): JsonElement

    /**
     * action_id, action, run_id, step_no, node_token and confirm_action are required Strings. The
     * other thirteen ids are nullable and dropped when null. support_aroma_ids is a single String,
     * so a list must be joined by the caller.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    @POST("farm_explore_action.asp")
    suspend fun farmExploreAction(
        @Query("api_key") apiKey: String? = null,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String = FARM_CLIENT_CONTRACT,
        @Field("action_id") actionId: String,
        @Field("action") action: String,
        @Field("run_id") runId: String,
        @Field("step_no") stepNo: String,
        @Field("node_token") nodeToken: String,
        @Field("tendency_id") tendencyId: String?,
        @Field("route_theme_id") routeThemeId: String?,
        @Field("main_aroma_id") mainAromaId: String?,
        @Field("support_aroma_ids") supportAromaIds: String?,
        @Field("use_token") useToken: String?,
        @Field("choice_id") choiceId: String?,
        @Field("skill_id") skillId: String?,
        @Field("turn_token") turnToken: String?,
        @Field("reward_id") rewardId: String?,
        @Field("aroma_id") aromaId: String?,
        @Field("tool_id") toolId: String?,
        @Field("loot_id") lootId: String?,
        @Field("replace_loot_id") replaceLootId: String?,
        @Field("confirm_action") confirmAction: String
    ): JsonElement

    /**
     * Same key and contract handling as farmExploreEntry.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    @POST("farm_explore_state.asp")
    suspend fun farmExploreState(
        @Query("api_key") apiKey: String? = null,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String = FARM_CLIENT_CONTRACT
    ): JsonElement

    /**
     * post_id is required with the token.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_detail.asp")
    suspend fun farmFateDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("post_id") postId: String
    ): JsonElement

    /**
     * Sends post_id and action_id with the token.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_like.asp")
    suspend fun farmFateLike(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("post_id") postId: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * page is a String and category is required.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_list.asp")
    suspend fun farmFateList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("page") page: String,
        @Field("category") category: String
    ): JsonElement

    /**
     * Token-only body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_my.asp")
    suspend fun farmFateMy(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * Sends only action_id besides the token; no post id is included.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_pin.asp")
    suspend fun farmFatePin(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * category, body, contact and action_id are all required, so contact must be passed even when
     * empty.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_submit.asp")
    suspend fun farmFateSubmit(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("category") category: String,
        @Field("body") body: String,
        @Field("contact") contact: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * code and confirm_redeem are required Strings alongside action_id.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_gift_code.asp")
    suspend fun farmGiftCode(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("action_id") actionId: String,
        @Field("code") code: String,
        @Field("confirm_redeem") confirmRedeem: String
    ): JsonElement

    /**
     * limit is sent as a String.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_leaderboard.asp")
    suspend fun farmLeaderboard(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("limit") limit: String
    ): JsonElement

    /**
     * Same layout as memberMailClaim, on the farm path.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_claim.asp")
    suspend fun farmMailClaim(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * Like farmMailClaim without mail_id.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_claim_all.asp")
    suspend fun farmMailClaimAll(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * confirm_delete and action_id are both required.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_delete.asp")
    suspend fun farmMailDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("confirm_delete") confirmDelete: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * page is a String and filter is required.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_list.asp")
    suspend fun farmMailList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("page") page: String,
        @Field("filter") filter: String
    ): JsonElement

    /**
     * Opens one mail item by mail_id.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_open.asp")
    suspend fun farmMailOpen(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("mail_id") mailId: String
    ): JsonElement

    /**
     * Token-only body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_summary.asp")
    suspend fun farmMailSummary(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * confirm_reset is a required String; client_contract defaults to the farm constant.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_new_game.asp")
    suspend fun farmNewGame(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String = FARM_CLIENT_CONTRACT,
        @Field("confirm_reset") confirmReset: String
    ): JsonElement

    /**
     * Token plus the default client_contract.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_state.asp")
    suspend fun farmState(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String = FARM_CLIENT_CONTRACT
    ): JsonElement

    /**
     * difficulty, battle_id, skill_id and turn_token are nullable and dropped when null; no
     * client_contract is sent.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_trial_action.asp")
    suspend fun farmTrialAction(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("action_id") actionId: String,
        @Field("action") action: String,
        @Field("difficulty") difficulty: String?,
        @Field("battle_id") battleId: String?,
        @Field("skill_id") skillId: String?,
        @Field("turn_token") turnToken: String?
    ): JsonElement

    /**
     * Token-only body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_trial_entry.asp")
    suspend fun farmTrialEntry(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * Token-only body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_trial_state.asp")
    suspend fun farmTrialState(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * Posts to the same path as chinaScienceFavoriteSave but adds the token and tags fields; tags
     * is a single String.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_save.asp")
    suspend fun favoriteSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("item_key") itemKey: String,
        @Field("title") title: String,
        @Field("url") url: String,
        @Field("route_name") routeName: String,
        @Field("route_params") routeParams: String,
        @Field("item_type") itemType: String,
        @Field("item_id") itemId: String,
        @Field("source") source: String,
        @Field("tags") tags: String
    ): JsonElement

    /**
     * Same path as chinaScienceFavoriteDelete, plus the token field.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_delete.asp")
    suspend fun favoriteDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("item_key") itemKey: String
    ): JsonElement

    /**
     * Sends token and item_key, as favoriteDelete does.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_check.asp")
    suspend fun favoriteCheck(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("item_key") itemKey: String
    ): JsonElement

    /**
     * Sends title, url and tags for an existing item_key; the route, type and source fields are
     * not included.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_edit.asp")
    suspend fun favoriteEdit(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("item_key") itemKey: String,
        @Field("title") title: String,
        @Field("url") url: String,
        @Field("tags") tags: String
    ): JsonElement

    /**
     * tag, keyword, source and item_type default to null, so a call that passes only the token
     * sends no filter fields.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_list.asp")
    suspend fun favoriteList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("tag") tag: String? = null,
        @Field("keyword") keyword: String? = null,
        @Field("source") source: String? = null,
        @Field("item_type") itemType: String? = null
    ): JsonElement

    /**
     * Token in the body and optionally in the member header.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_tags.asp")
    suspend fun favoriteTags(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String
    ): JsonElement

    // Each endpoint is a suspend function that returns the JSON response.

    @GET("member_rank.asp")
    @Headers("Cache-Control: no-store")
    suspend fun memberRank(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("type") type: String
    ): JsonElement

    /**
     * Key-only GET marked no-store.
     */
    @GET("member_security_questions.asp")
    @Headers("Cache-Control: no-store")
    suspend fun memberSecurityQuestions(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * current_password travels with the new question and answer, all in the POST body.
     */
    @FormUrlEncoded
    @POST("member_security_save.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun memberSecuritySave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("security_question") securityQuestion: String,
        @Field("security_answer") securityAnswer: String,
        @Field("current_password") currentPassword: String
    ): JsonElement

    /**
     * One endpoint serves several tools chosen by tool. All fifteen other fields are required
     * Strings, so unused ones must still be passed, for example as empty strings. companyName is
     * sent under that exact camel-case field name.
     */
    @FormUrlEncoded
    @POST("name_tools.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun nameToolsQuery(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("tool") tool: String,
        @Field("surname") surname: String,
        @Field("givenname") givenname: String,
        @Field("gender") gender: String,
        @Field("name_len") nameLen: String,
        @Field("birthdate") birthdate: String,
        @Field("hour") hour: String,
        @Field("minute") minute: String,
        @Field("wuhang") wuhang: String,
        @Field("first_char") firstChar: String,
        @Field("taboo") taboo: String,
        @Field("companyName") companyName: String,
        @Field("industry") industry: String,
        @Field("hanzi") hanzi: String,
        @Field("bushou") bushou: String,
        @Field("zbh") zbh: String
    ): JsonElement

    @FormUrlEncoded
    @POST("notice_bootstrap.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeBootstrap(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * id is a Long and is sent as its decimal text.
     */
    @GET("notice_detail.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: Long
    ): JsonElement

    /**
     * page and size are both required.
     */
    @GET("notice_list.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Token-only form body under the default form type.
     */
    @FormUrlEncoded
    @POST("notice_my.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeMy(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * Key-only GET marked no-store.
     */
    @GET("notice_settings.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeSettings(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * The body parameter is sent under the field name body_text. days is an Int, and the link and
     * contact fields are required Strings.
     */
    @FormUrlEncoded
    @POST("notice_submit.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun noticeSubmit(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("action_id") actionId: String,
        @Field("scope") scope: String,
        @Field("days") days: Int,
        @Field("title") title: String,
        @Field("body_text") body: String,
        @Field("link_name") linkName: String,
        @Field("link_url") linkUrl: String,
        @Field("wechat") wechat: String,
        @Field("phone") phone: String
    ): JsonElement

    /**
     * id is a Long in the body, sent with action_id.
     */
    @FormUrlEncoded
    @POST("notice_withdraw.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun noticeWithdraw(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("id") id: Long,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * Like nameToolsQuery: tool selects the query, and all six other fields are required Strings.
     */
    @FormUrlEncoded
    @POST("number_tools.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun numberToolsQuery(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("tool") tool: String,
        @Field("name") name: String,
        @Field("birthdate") birthdate: String,
        @Field("phone") phone: String,
        @Field("gender") gender: String,
        @Field("qq") qq: String,
        @Field("idcard") idcard: String
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("nvdacn_categories.asp")
    suspend fun nvdacnCategories(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("nvdacn_detail.asp")
    suspend fun nvdacnDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * category, page and size are all required.
     */
    @GET("nvdacn_list.asp")
    suspend fun nvdacnList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * package_id and pay_type are required; no-store asks caches not to keep the response.
     */
    @FormUrlEncoded
    @POST("pay_create.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun payCreate(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("package_id") packageId: String,
        @Field("pay_type") payType: String
    ): JsonElement

    /**
     * Token-only body marked no-store.
     */
    @FormUrlEncoded
    @POST("pay_orders.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun payOrders(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String
    ): JsonElement

    /**
     * GET marked no-store, with only the key.
     */
    @GET("pay_packages.asp")
    @Headers("Cache-Control: no-store")
    suspend fun payPackages(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * order_no identifies the order being queried.
     */
    @FormUrlEncoded
    @POST("pay_status.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun payStatus(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("order_no") orderNo: String
    ): JsonElement

    /**
     * The method name differs from its path, pengpai_categories.asp.
     */
    @GET("pengpai_categories.asp")
    suspend fun pengpaiNewsCategories(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("pengpai_detail.asp")
    suspend fun pengpaiNewsDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * category, page and size are all required.
     */
    @GET("pengpai_list.asp")
    suspend fun pengpaiNewsList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Key-only GET whose whole response is parsed into one JsonElement tree.
     */
    @GET("prompt_library_data.asp")
    suspend fun promptLibraryData(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("prompt_library_version.asp")
    suspend fun promptLibraryVersion(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("radio_regions.asp")
    suspend fun radioRegions(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("radio_replay_categories.asp")
    suspend fun radioReplayCategories(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * source and station_id are both required.
     */
    @GET("radio_replay_dates.asp")
    suspend fun radioReplayDates(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("source") source: String,
        @Query("station_id") stationId: String
    ): JsonElement

    /**
     * play_id is the only parameter besides the key.
     */
    @GET("radio_replay_play.asp")
    suspend fun radioReplayPlay(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("play_id") playId: String
    ): JsonElement

    /**
     * sequence is a required Int together with source, station_id and date.
     */
    @GET("radio_replay_programs.asp")
    suspend fun radioReplayPrograms(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("source") source: String,
        @Query("station_id") stationId: String,
        @Query("date") date: String,
        @Query("sequence") sequence: Int
    ): JsonElement

    /**
     * categoryId is nullable but has no default, so it must be passed even as null; query defaults
     * to null.
     */
    @GET("radio_replay_stations.asp")
    suspend fun radioReplayStations(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category_id") categoryId: String?,
        @Query("q") query: String? = null
    ): JsonElement

    /**
     * region is required and q is optional.
     */
    @GET("radio_stations.asp")
    suspend fun radioStations(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("region") region: String,
        @Query("q") query: String? = null
    ): JsonElement

    /**
     * group is required.
     */
    @GET("radio_zsly_children.asp")
    suspend fun radioZslyChildren(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("group") group: String
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("radio_zsly_groups.asp")
    suspend fun radioZslyGroups(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * group and child are required and q is optional.
     */
    @GET("radio_zsly_stations.asp")
    suspend fun radioZslyStations(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("group") group: String,
        @Query("child") child: String,
        @Query("q") query: String? = null
    ): JsonElement

    /**
     * password and password2 are both sent; nothing in this method compares them.
     */
    @FormUrlEncoded
    @POST("auth_register.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun register(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("password2") password2: String,
        @Field("nickname") nickname: String,
        @Field("register_challenge_id") registerChallengeId: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * Sends only the device triple.
     */
    @FormUrlEncoded
    @POST("auth_register_challenge.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun registrationChallenge(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * The session token plus the device triple.
     */
    @FormUrlEncoded
    @POST("auth_remember_enroll.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun rememberEnroll(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * Uses remember_token instead of token, along with the device triple.
     */
    @FormUrlEncoded
    @POST("auth_remember_forget.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun rememberForget(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("remember_token") rememberToken: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * Same fields as rememberForget, on the refresh path.
     */
    @FormUrlEncoded
    @POST("auth_remember_refresh.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun rememberRefresh(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("remember_token") rememberToken: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * username, question, answer and both passwords all travel in the body, marked no-store.
     */
    @FormUrlEncoded
    @POST("auth_reset_password.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun resetPassword(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("username") username: String,
        @Field("security_question") securityQuestion: String,
        @Field("security_answer") securityAnswer: String,
        @Field("password") password: String,
        @Field("password2") password2: String
    ): JsonElement

    /**
     * token is nullable in the query and left out when null.
     */
    @GET("resource_detail.asp")
    suspend fun resourceDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String,
        @Query("token") token: String?
    ): JsonElement

    /**
     * Token in the query string.
     */
    @GET("resource_my.asp")
    suspend fun resourceMy(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("sina_news_categories.asp")
    suspend fun sinaNewsCategories(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("sina_news_detail.asp")
    suspend fun sinaNewsDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * category, page and size are all required.
     */
    @GET("sina_news_list.asp")
    suspend fun sinaNewsList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Unlike baiduSearch, token is a non-null field here, so it is always in the body.
     */
    @FormUrlEncoded
    @POST("so_search.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun soSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("sports_radio_channels.asp")
    suspend fun sportsRadioChannels(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("sports_radio_play.asp")
    suspend fun sportsRadioPlay(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String
    ): JsonElement

    /**
     * channel_id, date, type and mode are all required Strings.
     */
    @GET("sports_radio_schedule.asp")
    suspend fun sportsRadioSchedule(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("channel_id") channelId: String,
        @Query("date") date: String,
        @Query("type") type: String,
        @Query("mode") mode: String
    ): JsonElement

    /**
     * q, page and size are all required.
     */
    @GET("stock_announcements.asp")
    suspend fun stockAnnouncements(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * q is the only parameter besides the key.
     */
    @GET("stock_boards.asp")
    suspend fun stockBoards(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String
    ): JsonElement

    /**
     * id and code are both required.
     */
    @GET("stock_guba_detail.asp")
    suspend fun stockGubaDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: String,
        @Query("code") code: String
    ): JsonElement

    /**
     * q, page and size are all required.
     */
    @GET("stock_guba_list.asp")
    suspend fun stockGubaList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * limit, start and end are all required; start and end are passed as Strings.
     */
    @GET("stock_history.asp")
    suspend fun stockHistory(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String,
        @Query("limit") limit: Int,
        @Query("start") start: String,
        @Query("end") end: String
    ): JsonElement

    /**
     * force is nullable with no default, so it must be passed even as null, and it is left out
     * when null.
     */
    @GET("stock_indices.asp")
    suspend fun stockIndices(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("force") force: Int?
    ): JsonElement

    /**
     * Each conditions entry becomes its own query parameter after the named ones, so mapOf("x" to
     * "1") adds x=1. A map key equal to a named parameter, such as page, would send that parameter
     * twice.
     */
    @GET("stock_picker.asp")
    suspend fun stockPicker(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Query("mode") mode: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("with_ai") withAi: Int,
        @Query("confirm_charge") confirmCharge: Int,
        @QueryMap conditions: Map<String, String>
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("stock_picker_presets.asp")
    suspend fun stockPickerPresets(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * A delete done by GET, with token and template_id in the URL.
     */
    @GET("stock_picker_template_delete.asp")
    suspend fun stockPickerTemplateDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Query("template_id") templateId: String
    ): JsonElement

    /**
     * The template is saved entirely through query parameters of a GET: name plus one parameter
     * per conditions entry.
     */
    @GET("stock_picker_template_save.asp")
    suspend fun stockPickerTemplateSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Query("name") name: String,
        @QueryMap conditions: Map<String, String>
    ): JsonElement

    /**
     * Token in the query string.
     */
    @GET("stock_picker_template_list.asp")
    suspend fun stockPickerTemplates(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String
    ): JsonElement

    /**
     * q is the only parameter besides the key.
     */
    @GET("stock_quote.asp")
    suspend fun stockQuote(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String
    ): JsonElement

    /**
     * type, page and size are all required.
     */
    @GET("stock_rank.asp")
    suspend fun stockRank(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Every filter defaults to null, so tags() with no arguments sends only api_key.
     */
    @GET("tags.asp")
    suspend fun tags(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("cat") category: String? = null,
        @Query("tag") tag: String? = null,
        @Query("page") page: Int? = null,
        @Query("size") size: Int? = null
    ): JsonElement

    /**
     * type, q, page and size are all required.
     */
    @GET("tcm_search.asp")
    suspend fun tcmSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("type") type: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * action is the only required parameter; the other eight default to null and are dropped. For
     * example, topHub(action = "x", page = 2) sends only api_key, action and page.
     */
    @GET("tophub.asp")
    suspend fun topHub(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("action") action: String,
        @Query("cid") categoryId: Int? = null,
        @Query("hashid") hashId: String? = null,
        @Query("q") query: String? = null,
        @Query("page") page: Int? = null,
        @Query("force") force: Int? = null,
        @Query("token") token: String? = null,
        @Query("dry_run") dryRun: Int? = null,
        @Query("confirm_charge") confirmCharge: Int? = null
    ): JsonElement

    /**
     * The token is always in the body and optionally in the member header. The seven text fields
     * are required Strings, and dry_run and confirm_charge are always sent.
     */
    @FormUrlEncoded
    @POST("tophub_ai.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun topHubAi(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Field("token") token: String,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("title") title: String,
        @Field("url") url: String,
        @Field("source") source: String,
        @Field("description") description: String,
        @Field("item_key") itemKey: String,
        @Field("question") question: String,
        @Field("context") context: String,
        @Field("dry_run") dryRun: Int,
        @Field("confirm_charge") confirmCharge: Int
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("top_settings.asp")
    suspend fun topSettings(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Key-only GET marked no-store.
     */
    @GET("tutorial_catalog.asp")
    @Headers("Cache-Control: no-store")
    suspend fun tutorialCatalog(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * id is an Int here.
     */
    @GET("tutorial_detail.asp")
    @Headers("Cache-Control: no-store")
    suspend fun tutorialDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("id") id: Int
    ): JsonElement

    /**
     * cll is a nullable Int; null drops it from the URL.
     */
    @GET("tutorial_list.asp")
    @Headers("Cache-Control: no-store")
    suspend fun tutorialList(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("cll") categoryId: Int?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Token in the body and optionally in the member header.
     */
    @FormUrlEncoded
    @POST("tutorial_my.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun tutorialMy(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String
    ): JsonElement

    /**
     * cll is a required Int sent in the body with title and body.
     */
    @FormUrlEncoded
    @POST("tutorial_save.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun tutorialSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("cll") categoryId: Int,
        @Field("title") title: String,
        @Field("body") body: String
    ): JsonElement

    /**
     * Same fields as tutorialSave plus the Int id of the entry being changed.
     */
    @FormUrlEncoded
    @POST("tutorial_update.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun tutorialUpdate(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("token") token: String,
        @Field("id") id: Int,
        @Field("cll") categoryId: Int,
        @Field("title") title: String,
        @Field("body") body: String
    ): JsonElement

    /**
     * channel_key is required.
     */
    @GET("tv_channel.asp")
    suspend fun tvChannel(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("channel_key") channelKey: String
    ): JsonElement

    /**
     * region is required and q is optional.
     */
    @GET("tv_channels.asp")
    suspend fun tvChannels(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("region") region: String,
        @Query("q") query: String? = null
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("tv_regions.asp")
    suspend fun tvRegions(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * Key-only GET.
     */
    @GET("update_check.asp")
    suspend fun updateCheck(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY
    ): JsonElement

    /**
     * The only method with no parameters at all: no api_key is sent, and update.json resolves
     * against the service's base URL.
     */
    @GET("update.json")
    suspend fun updateJson(): JsonElement

    /**
     * Has a size limit but no page parameter.
     */
    @GET("weather_city_search.asp")
    suspend fun weatherCitySearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("q") query: String,
        @Query("size") size: Int
    ): JsonElement

    /**
     * city_id and type are both required.
     */
    @GET("weather_query.asp")
    suspend fun weatherQuery(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("city_id") cityId: String,
        @Query("type") type: String
    ): JsonElement

    /**
     * X-Member-Protocol 2 is fixed; the token header is optional.
     */
    @GET("web_nav.asp")
    @Headers(
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun webNavigation(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null
    ): JsonElement


    @GET("zol_categories.asp")
    suspend fun zolNewsCategories(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
    ): JsonElement

    /**
     * subcategory defaults to null and is dropped when null; category, page and size are required.
     */
    @GET("zol_list.asp")
    suspend fun zolNewsList(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("category") category: String,
        @Query("subcategory") subcategory: String? = null,
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("zol_detail.asp")
    suspend fun zolNewsDetail(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("id") id: String,
    ): JsonElement

    /**
     * Paged by page and size.
     */
    @GET("zgmx_list.asp")
    suspend fun zgmxList(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): JsonElement

    /**
     * Lookup by id.
     */
    @GET("zgmx_detail.asp")
    suspend fun zgmxDetail(
        @Query("api_key") apiKey: String = "syvinia-client-v1-change-me",
        @Query("id") id: String,
    ): JsonElement

    /**
     * The path has a directory segment, so it resolves to yuce/tools.asp beneath the base URL's
     * version directory.
     */
    @GET("yuce/tools.asp")
    suspend fun yuceTools(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
    ): JsonElement

    /**
     * token and id go in the query string, and the member header is optional.
     */
    @GET("wen_favorite_detail.asp")
    suspend fun wenFavoriteDetail(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String? = null,
        @Query("id") id: String,
    ): JsonElement

    @POST("wen_favorite_delete.asp")
    suspend fun wenFavoriteDelete(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String? = null,
        @Query("id") id: String,
    ): JsonElement

    /**
     * payload is a single String, so any structure is serialized by the caller; client_id is
     * required.
     */
    @FormUrlEncoded
    @POST("wen_favorite_save.asp")
    suspend fun wenFavoriteSave(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("client_id") clientId: String,
        @Field("payload") payload: String,
    ): JsonElement

    /**
     * Unlike assessmentWen1, context is a non-null String here, so it is always in the body.
     */
    @FormUrlEncoded
    @POST("wen.asp")
    suspend fun wenPost(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String? = null,
        @Field("q") question: String,
        @Field("context") context: String,
        @Field("dry_run") dryRun: Int,
        @Field("confirm_charge") confirmCharge: Int,
    ): JsonElement

    /**
     * tool selects the query, and all eight other fields are required Strings.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("zodiac_tools.asp")
    suspend fun zodiacToolsQuery(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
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
     * token is non-null and always sent in the body; the protocol header defaults to "2".
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
    )
    @POST("wechat_search.asp")
    suspend fun wechatSearch(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int,
    ): JsonElement

    /**
     * Sends the search q and page along with item_id.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
    )
    @POST("wechat_article_open.asp")
    suspend fun wechatArticleOpen(
        @Query("api_key") apiKey: String = ApiConfig.API_KEY,
        @Header("X-Member-Token") memberToken: String? = null,
        @Header("X-Member-Protocol") memberProtocol: String? = "2",
        @Field("token") token: String,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("item_id") itemId: String,
    ): JsonElement
}
