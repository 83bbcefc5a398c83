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

/**
 * Every call carries api_key as a URL query parameter, so it shows up in any log that records full
 * request URLs. Each suspend method here returns the decoded body directly; Retrofit throws
 * HttpException for non-2xx responses rather than returning an error body.
 */
interface SyviniaApiService {
    /**
     * The explicit Content-Type header replaces Retrofit's default form media type, so the server
     * is told to decode the fields as UTF-8. That matters for Chinese query text.
     */
    @POST("aggregate_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun aggregateSearch(
        @Query("api_key") apiKey: String,
        @Field("token") token: String?,
        @Field("q") query: String
    ): JsonElement

    @GET("aibase_daily_detail.asp")
    suspend fun aibaseDailyDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("aibase_daily_list.asp")
    suspend fun aibaseDailyList(
        @Query("api_key") apiKey: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("announcement.asp")
    suspend fun announcement(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("article.asp")
    suspend fun article(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    /**
     * A null subcategoryId drops the cll parameter from the URL, which requests the whole category
     * rather than an empty subcategory.
     */
    @GET("articles.asp")
    suspend fun articles(
        @Query("api_key") apiKey: String,
        @Query("cl") categoryId: String,
        @Query("cll") subcategoryId: String?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * The key goes in both the query string and the form body. The two parameters are separate,
     * and callers pass the same value to each.
     */
    @POST("assessment_delete.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentDelete(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String,
        @Field("api_key") formApiKey: String
    ): JsonElement

    @POST("assessment_detail.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentDetail(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String,
        @Field("api_key") formApiKey: String
    ): JsonElement

    @POST("assessment_history.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentHistory(
        @Field("token") token: String,
        @Query("api_key") apiKey: String,
        @Field("api_key") formApiKey: String
    ): JsonElement

    @GET("assessment_questions.asp")
    suspend fun assessmentQuestions(
        @Query("api_key") apiKey: String,
        @Query("scale_id") scaleId: String
    ): JsonElement

    @POST("assessment_report.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentReport(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Field("quote_id") quoteId: String?,
        @Field("confirm_charge") confirmCharge: Int?,
        @Query("api_key") apiKey: String
    ): JsonElement

    /**
     * Unlike assessmentDelete and its neighbours, token travels in the query string here, not in
     * the form body. Moving it would change what the endpoint receives.
     */
    @POST("assessment_save.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentSave(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Field("scale_id") scaleId: String,
        @Field("answers") answers: String
    ): JsonElement

    @GET("assessment_scales.asp")
    suspend fun assessmentScales(
        @Query("api_key") apiKey: String
    ): JsonElement

    /**
     * This call takes no token, so scoring works without a signed-in user. The answers value is
     * passed through as one pre-serialised string.
     */
    @POST("assessment_score.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentScore(
        @Query("api_key") apiKey: String,
        @Field("scale_id") scaleId: String,
        @Field("answers") answers: String
    ): JsonElement

    @POST("assessment_share.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentShare(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String,
        @Field("api_key") formApiKey: String
    ): JsonElement

    @POST("assessment_status.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentStatus(
        @Field("token") token: String,
        @Query("api_key") apiKey: String,
        @Field("api_key") formApiKey: String
    ): JsonElement

    /**
     * This method sends its form fields without the explicit UTF-8 Content-Type header that most
     * form endpoints here declare. The member token header is dropped when null. dry_run and
     * confirm_charge are always sent because they are non-null Int values.
     */
    @POST("wen1.asp")
    @FormUrlEncoded
    suspend fun assessmentWen1(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Header("X-Member-Token") memberToken: String?,
        @Field("q") question: String,
        @Field("context") context: String?,
        @Field("dry_run") dryRun: Int,
        @Field("confirm_charge") confirmCharge: Int
    ): JsonElement

    /**
     * assessmentWenPrepare and assessmentWenSave post to the same path. The server tells them
     * apart by the fields sent: prepare sends token and record_id in the body, while save puts
     * token in the query and adds answer.
     */
    @POST("assessment_wen.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun assessmentWenPrepare(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String
    ): JsonElement

    @POST("assessment_wen.asp")
    @FormUrlEncoded
    suspend fun assessmentWenSave(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Field("record_id") recordId: String,
        @Field("answer") answer: String
    ): JsonElement

    @POST("baidu_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun baiduSearch(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Header("X-Member-Protocol") memberProtocol: String?,
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    @POST("bilibili_detail.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bilibiliDetail(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Header("X-Member-Protocol") memberProtocol: String?,
        @Field("token") token: String?,
        @Field("bvid") bvid: String
    ): JsonElement

    @POST("bilibili_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bilibiliSearch(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Header("X-Member-Protocol") memberProtocol: String?,
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    /**
     * This returns the raw body instead of parsed JSON, so the caller reads the bytes and must
     * close the ResponseBody to release the connection.
     */
    @GET("bing_image_download.asp")
    suspend fun bingImageDownload(
        @Query("api_key") apiKey: String,
        @Query("id") id: String,
        @Query("purpose") purpose: String
    ): ResponseBody

    @POST("bing_image_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bingImageSearch(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Header("X-Member-Protocol") memberProtocol: String?,
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    @POST("bing_search.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun bingSearch(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Header("X-Member-Protocol") memberProtocol: String?,
        @Field("token") token: String?,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    @GET("braille_data.asp")
    suspend fun brailleData(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("categories.asp")
    suspend fun categories(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("checkin.asp")
    suspend fun checkIn(
        @Query("api_key") apiKey: String,
        @Query("token") token: String
    ): JsonElement

    /**
     * These china_science calls authenticate only through the X-Member-Token header; there is no
     * token field. A null header makes the request anonymous.
     */
    @GET("china_science_categories.asp")
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun chinaScienceCategories(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?
    ): JsonElement

    @GET("china_science_detail.asp")
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun chinaScienceDetail(
        @Query("api_key") apiKey: String,
        @Query("key") key: String,
        @Header("X-Member-Token") memberToken: String?
    ): JsonElement

    @POST("favorite_delete.asp")
    @FormUrlEncoded
    @Headers(
        "Cache-Control: no-store",
        "X-Member-Protocol: 2",
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"
    )
    /**
     * item_key is the only field sent, so the server resolves the favourite by that key alone.
     */
    suspend fun chinaScienceFavoriteDelete(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Field("item_key") itemKey: String
    ): JsonElement

    @POST("favorite_save.asp")
    @FormUrlEncoded
    @Headers(
        "Cache-Control: no-store",
        "X-Member-Protocol: 2",
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"
    )
    /**
     * Every field is non-null and always sent, so callers pass empty strings for values they do
     * not have.
     */
    suspend fun chinaScienceFavoriteSave(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Field("item_key") itemKey: String,
        @Field("title") title: String,
        @Field("url") url: String,
        @Field("route_name") routeName: String,
        @Field("route_params") routeParams: String,
        @Field("item_type") itemType: String,
        @Field("item_id") itemId: String,
        @Field("source") source: String
    ): JsonElement

    @GET("china_science_list.asp")
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun chinaScienceList(
        @Query("api_key") apiKey: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Header("X-Member-Token") memberToken: String?
    ): JsonElement

    @POST("clothing_ai_advice.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    /**
     * The nullable descriptive fields are omitted when null, so the server only sees the context
     * the caller filled in. dry_run and confirm_charge are always present.
     */
    suspend fun clothingAiAdvice(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Header("X-Member-Protocol") memberProtocol: String?,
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

    @GET("clothing_data.asp")
    suspend fun clothingData(
        @Query("api_key") apiKey: String
    ): JsonElement

    @POST("cloud_clipboard_clear.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "Cache-Control: no-store")
    suspend fun cloudClipboardClear(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @POST("cloud_clipboard_file_clear.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun cloudClipboardFileClear(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Field("token") token: String
    ): JsonElement

    @POST("cloud_clipboard_file_download_ticket.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun cloudClipboardFileDownloadTicket(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Field("token") token: String
    ): JsonElement

    @POST("cloud_clipboard_file_info.asp")
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun cloudClipboardFileInfo(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Field("token") token: String
    ): JsonElement

    /**
     * The file part is unnamed because MultipartBody.Part carries its own form-data name and
     * filename. The sha256 part is skipped when null. The token and replace_confirm parts must be
     * built as RequestBody, so their media type is set by the caller.
     */
    @POST("cloud_clipboard_file_upload.asp")
    @Multipart
    @Headers("Cache-Control: no-store", "X-Member-Protocol: 2")
    suspend fun cloudClipboardFileUpload(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String?,
        @Part file: MultipartBody.Part,
        @Part("token") token: RequestBody,
        @Part("replace_confirm") replaceConfirm: RequestBody,
        @Part("sha256") sha256: RequestBody?
    ): JsonElement

    @POST("cloud_clipboard_get.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "Cache-Control: no-store")
    suspend fun cloudClipboardGet(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @POST("cloud_clipboard_save.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "Cache-Control: no-store")
    suspend fun cloudClipboardSave(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("content") content: String
    ): JsonElement

    /**
     * The cloud ledger and cloud note calls post form data without the explicit UTF-8 Content-Type
     * header. Their token goes in the body.
     */
    @POST("cloud_ledger_category_stats.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerCategoryStats(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @POST("cloud_ledger_delete.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerDelete(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("id") id: String
    ): JsonElement

    @POST("cloud_ledger_list.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerList(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("month") month: String?,
        @Field("category") category: String?,
        @Field("type") type: String?,
        @Field("note") note: String?,
        @Field("page") page: Int
    ): JsonElement

    @POST("cloud_ledger_monthly.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerMonthly(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    /**
     * The amount is an integer count of cents, so 12.34 is sent as 1234 and no floating-point
     * rounding reaches the server. A null id is omitted, which the save endpoint receives as a
     * request with no id.
     */
    @POST("cloud_ledger_save.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerSave(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("id") id: String?,
        @Field("type") type: String,
        @Field("amount_cents") amountCents: Long,
        @Field("category") category: String?,
        @Field("note") note: String?,
        @Field("date") date: String?
    ): JsonElement

    @POST("cloud_ledger_summary.asp")
    @FormUrlEncoded
    suspend fun cloudLedgerSummary(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @POST("cloud_note_delete.asp")
    @FormUrlEncoded
    suspend fun cloudNoteDelete(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("id") id: String
    ): JsonElement

    @POST("cloud_note_detail.asp")
    @FormUrlEncoded
    suspend fun cloudNoteDetail(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("id") id: String
    ): JsonElement

    /**
     * query and tag are each dropped when null, so passing null means no filter on that field, not
     * a filter for empty text.
     */
    @POST("cloud_note_list.asp")
    @FormUrlEncoded
    suspend fun cloudNoteList(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("q") query: String?,
        @Field("tag") tag: String?,
        @Field("page") page: Int,
        @Field("page_size") pageSize: Int
    ): JsonElement

    @POST("cloud_note_save.asp")
    @FormUrlEncoded
    suspend fun cloudNoteSave(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("id") id: String?,
        @Field("title") title: String?,
        @Field("content") content: String,
        @Field("tags") tags: String?
    ): JsonElement

    @GET("dictionary_query.asp")
    suspend fun dictionaryQuery(
        @Query("api_key") apiKey: String,
        @Query("q") q: String
    ): JsonElement

    @GET("dream_categories.asp")
    suspend fun dreamCategories(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("dream_detail.asp")
    suspend fun dreamDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("dream_list.asp")
    suspend fun dreamList(
        @Query("api_key") apiKey: String,
        @Query("category_id") categoryId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("dream_search.asp")
    suspend fun dreamSearch(
        @Query("api_key") apiKey: String,
        @Query("q") q: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @POST("auth_email_send_code.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun emailSendCode(
        @Query("api_key") apiKey: String,
        @Field("email") email: String
    ): JsonElement

    /**
     * All fields are required and non-null. register_challenge_id, instance_id and device_digest
     * must be supplied even when the caller has nothing meaningful for them.
     */
    @POST("auth_email_verify.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun emailVerify(
        @Query("api_key") apiKey: String,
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
     * receiver_phone is left out of the URL when null.
     */
    @GET("express_query.asp")
    suspend fun expressQuery(
        @Query("api_key") apiKey: String,
        @Query("company") company: String,
        @Query("number") number: String,
        @Query("receiver_phone") receiverPhone: String?
    ): JsonElement

    /**
     * Only action_id, action, token and client_contract are always sent. Every other field is
     * nullable and omitted when null, so each action posts just the identifiers it uses. Numeric
     * values such as land_index and need_count are passed as strings.
     */
    @POST("farm_action.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun farmAction(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String,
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
        @Field("turn_token") turnToken: String?
    ): JsonElement

    @GET("farm_audio_cues.asp")
    @Headers("Cache-Control: no-store")
    suspend fun farmAudioCues(
        @Query("api_key") apiKey: String
    ): JsonElement

    /**
     * client_contract may be null here, in which case the field is not sent. farmAction requires
     * it.
     */
    @POST("farm_entry.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun farmEntry(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String?
    ): JsonElement

    /**
     * points and confirm_exchange are omitted when null, so a request can carry action_id alone.
     */
    @POST("farm_exchange_points.asp")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun farmExchangePoints(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("action_id") actionId: String,
        @Field("points") points: String?,
        @Field("confirm_exchange") confirmExchange: String?
    ): JsonElement

}
