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
 * Every path is relative with no leading slash, so Retrofit resolves it against the base URL per
 * RFC 3986. The base URL must end in "/", or its last path segment is replaced. Each call returns
 * the raw JSON tree, so callers must check the payload's own success fields. For a suspend
 * function returning a body type, a non-2xx status throws HttpException instead of returning.
 */
interface SyviniaApiService {
    @GET("member_points_rank.asp")
    suspend fun memberPointsRank(@Query("api_key") apiKey: String): JsonElement

    @GET("member.asp")
    suspend fun member(
        @Query("api_key") apiKey: String,
        @Query("token") token: String
    ): JsonElement

    /**
     * The explicit Content-Type header replaces the media type Retrofit would set for the form
     * body, so it must keep the form-urlencoded type. The "; charset=UTF-8" label matches the
     * UTF-8 percent-encoding OkHttp's form body uses. Both the X-Member-Token header and the
     * "token" field carry a token, and each is sent as given.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    /**
     * "Cache-Control: no-store" on the request stops OkHttp's response cache, if one is installed,
     * from storing the reply even when the server's headers would allow it.
     */
    @POST("member_nickname.asp")
    suspend fun memberNickname(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String,
        @Field("nickname") nickname: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_summary.asp")
    suspend fun memberMailSummary(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    /**
     * page is a String form field here, unlike the Int query pages on the GET lists. Callers must
     * format the number themselves, for example "1".
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_list.asp")
    suspend fun memberMailList(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("page") page: String,
        @Field("filter") filter: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_open.asp")
    suspend fun memberMailOpen(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("mail_id") mailId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_claim.asp")
    suspend fun memberMailClaim(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_claim_all.asp")
    suspend fun memberMailClaimAll(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("action_id") actionId: String
    ): JsonElement

    /**
     * The delete call takes confirm_delete and action_id as separate required fields, and both are
     * sent with every request.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("member_mail_delete.asp")
    suspend fun memberMailDelete(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("confirm_delete") confirmDelete: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("auth_login.asp")
    suspend fun login(
        @Query("api_key") apiKey: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    /**
     * This plain GET also carries no-store, so a fresh copy of the documents is fetched and never
     * written to an HTTP cache.
     */
    @GET("legal_documents.asp")
    @Headers("Cache-Control: no-store")
    suspend fun legalDocuments(@Query("api_key") apiKey: String): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    /**
     * Unlike the other member calls, this one sends the api key as the X-API-Key header, and there
     * is no api_key query parameter. OkHttp rejects header values with control or non-ASCII
     * characters by throwing IllegalArgumentException before sending. Both header arguments must
     * be plain printable ASCII.
     */
    @POST("legal_consent.asp")
    suspend fun legalConsent(
        @Header("X-API-Key") apiKeyHeader: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("user_agreement_version") userAgreementVersion: String,
        @Field("user_agreement_hash") userAgreementHash: String,
        @Field("privacy_policy_version") privacyPolicyVersion: String,
        @Field("privacy_policy_hash") privacyPolicyHash: String,
        @Field("platform") platform: String,
        @Field("app_version") appVersion: String,
        @Field("accepted_at") acceptedAt: String
    ): JsonElement

    @GET("home_modules_status.asp")
    suspend fun homeModulesStatus(@Query("api_key") apiKey: String): JsonElement

    @GET("global_search_sources.asp")
    suspend fun globalSearchCatalog(@Query("api_key") apiKey: String): JsonElement

    /**
     * The Int page and size values are written with toString(). For example, page 1 with size 10
     * becomes "page=1&size=10", and the q text is percent-encoded by Retrofit.
     */
    @GET("global_search.asp")
    suspend fun globalSearch(
        @Query("api_key") apiKey: String,
        @Query("source") source: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("lossless_sound_search.asp")
    suspend fun losslessSoundSearch(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("page") page: Int
    ): JsonElement

    /**
     * detailUrl is sent as a query value, so Retrofit percent-encodes it. For example, "a?b=1&c=2"
     * arrives as one parameter rather than splitting into extra keys.
     */
    @GET("lossless_sound_detail.asp")
    suspend fun losslessSoundDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String,
        @Query("url") detailUrl: String
    ): JsonElement

    @GET("fivesing_search.asp")
    suspend fun fiveSingSearch(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("type") type: String,
        @Query("page") page: Int
    ): JsonElement

    @GET("fivesing_play.asp")
    suspend fun fiveSingPlay(
        @Query("api_key") apiKey: String,
        @Query("id") id: String,
        @Query("type") type: String
    ): JsonElement

    @GET("ky_learning_categories.asp")
    suspend fun kyLearningCategories(@Query("api_key") apiKey: String): JsonElement

    @GET("ky_learning_list.asp")
    suspend fun kyLearningList(
        @Query("api_key") apiKey: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("ky_learning_detail.asp")
    suspend fun kyLearningDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("ithome_categories.asp")
    suspend fun ithomeCategories(@Query("api_key") apiKey: String): JsonElement

    @GET("ithome_list.asp")
    suspend fun ithomeList(
        @Query("api_key") apiKey: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("ithome_detail.asp")
    suspend fun ithomeDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("itingwa_search.asp")
    suspend fun itingwaSearch(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("page") page: Int
    ): JsonElement

    @GET("itingwa_detail.asp")
    suspend fun itingwaDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    /**
     * since_id is a required String, so an empty value still sends "since_id=". force is an Int,
     * so the caller's number is sent as is.
     */
    @GET("finance_live.asp")
    suspend fun financeLive(
        @Query("api_key") apiKey: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("since_id") sinceId: String,
        @Query("force") force: Int
    ): JsonElement

    @GET("knowledge_detail.asp")
    suspend fun knowledgeDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("job_detail.asp")
    suspend fun jobDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    /**
     * cll is nullable, and a null leaves it out of the query string. The server then sees no cll
     * key at all, not an empty one. page and size are Ints written with toString(), so page 2 with
     * size 20 gives "page=2&size=20".
     */
    @GET("job_list.asp")
    suspend fun jobList(
        @Query("api_key") apiKey: String,
        @Query("cll") cll: Int?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("job_my.asp")
    suspend fun jobMy(
        @Query("api_key") apiKey: String,
        @Query("token") token: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_list.asp")
    suspend fun funTestList(
        @Field("token") token: String,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_detail.asp")
    suspend fun funTestDetail(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_questions.asp")
    suspend fun funTestQuestions(
        @Field("token") token: String,
        @Field("test_id") testId: String,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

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

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("fun_test_ai.asp")
    suspend fun funTestAi(
        @Field("token") token: String,
        @Field("record_id") recordId: String,
        @Field("action") action: String,
        @Field("prompt_key") promptKey: String,
        @Field("quote_id") quoteId: String? = null,
        @Field("confirm_charge") confirmCharge: Int? = null,
        @Field("answer") answer: String? = null,
        @Query("api_key") apiKey: String? = null,
        @Field("api_key") formApiKey: String? = null
    ): JsonElement

    /**
     * The explore calls send no-store and make api_key optional. A null api_key is dropped from
     * the URL, while token and client_contract are always posted.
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
        @Field("client_contract") clientContract: String
    ): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    /**
     * Every field here is a non-null String, so all twenty-odd keys are always sent. Pass "" for
     * one that does not apply; Retrofit then sends "key=" with an empty value, not nothing. Only
     * the query api_key is nullable, and a null drops it from the URL.
     */
    @POST("farm_explore_action.asp")
    suspend fun farmExploreAction(
        @Query("api_key") apiKey: String? = null,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String,
        @Field("action_id") actionId: String,
        @Field("action") action: String,
        @Field("run_id") runId: String,
        @Field("step_no") stepNo: String,
        @Field("node_token") nodeToken: String,
        @Field("tendency_id") tendencyId: String,
        @Field("route_theme_id") routeThemeId: String,
        @Field("main_aroma_id") mainAromaId: String,
        @Field("support_aroma_ids") supportAromaIds: String,
        @Field("use_token") useToken: String,
        @Field("choice_id") choiceId: String,
        @Field("skill_id") skillId: String,
        @Field("turn_token") turnToken: String,
        @Field("reward_id") rewardId: String,
        @Field("aroma_id") aromaId: String,
        @Field("tool_id") toolId: String,
        @Field("loot_id") lootId: String,
        @Field("replace_loot_id") replaceLootId: String,
        @Field("confirm_action") confirmAction: String
    ): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    @POST("farm_explore_state.asp")
    suspend fun farmExploreState(
        @Query("api_key") apiKey: String? = null,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_detail.asp")
    suspend fun farmFateDetail(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("post_id") postId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_like.asp")
    suspend fun farmFateLike(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("post_id") postId: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_list.asp")
    suspend fun farmFateList(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("page") page: String,
        @Field("category") category: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_my.asp")
    suspend fun farmFateMy(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_pin.asp")
    suspend fun farmFatePin(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_fate_submit.asp")
    suspend fun farmFateSubmit(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("category") category: String,
        @Field("body") body: String,
        @Field("contact") contact: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_gift_code.asp")
    suspend fun farmGiftCode(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("action_id") actionId: String,
        @Field("code") code: String,
        @Field("confirm_redeem") confirmRedeem: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_leaderboard.asp")
    suspend fun farmLeaderboard(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("limit") limit: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_claim.asp")
    suspend fun farmMailClaim(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_claim_all.asp")
    suspend fun farmMailClaimAll(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_delete.asp")
    suspend fun farmMailDelete(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("mail_id") mailId: String,
        @Field("confirm_delete") confirmDelete: String,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_list.asp")
    suspend fun farmMailList(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("page") page: String,
        @Field("filter") filter: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_open.asp")
    suspend fun farmMailOpen(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("mail_id") mailId: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_mail_summary.asp")
    suspend fun farmMailSummary(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    /**
     * confirm_reset is a required field, so every call states its value explicitly.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_new_game.asp")
    suspend fun farmNewGame(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String,
        @Field("confirm_reset") confirmReset: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_state.asp")
    suspend fun farmState(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("client_contract") clientContract: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_trial_action.asp")
    suspend fun farmTrialAction(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("action_id") actionId: String,
        @Field("action") action: String,
        @Field("difficulty") difficulty: String,
        @Field("battle_id") battleId: String,
        @Field("skill_id") skillId: String,
        @Field("turn_token") turnToken: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_trial_entry.asp")
    suspend fun farmTrialEntry(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("farm_trial_state.asp")
    suspend fun farmTrialState(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    /**
     * The favorite calls send protocol version "2" as a fixed header on every request, alongside
     * the X-Member-Token header and the "token" form field. The X-Member-Token value must be
     * printable ASCII, or OkHttp throws before sending.
     */
    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_save.asp")
    suspend fun favoriteSave(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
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

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_delete.asp")
    suspend fun favoriteDelete(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String,
        @Field("item_key") itemKey: String
    ): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_check.asp")
    suspend fun favoriteCheck(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String,
        @Field("item_key") itemKey: String
    ): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_edit.asp")
    suspend fun favoriteEdit(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String,
        @Field("item_key") itemKey: String,
        @Field("title") title: String,
        @Field("url") url: String,
        @Field("tags") tags: String
    ): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    /**
     * All four filters are non-null Strings and are always posted. An unused filter goes out as an
     * empty value, for example "tag=".
     */
    @POST("favorite_list.asp")
    suspend fun favoriteList(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String,
        @Field("tag") tag: String,
        @Field("keyword") keyword: String,
        @Field("source") source: String,
        @Field("item_type") itemType: String
    ): JsonElement

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    @POST("favorite_tags.asp")
    suspend fun favoriteTags(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String
    ): JsonElement
}
