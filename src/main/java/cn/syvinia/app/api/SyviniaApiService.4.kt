package cn.syvinia.app.api

import com.google.gson.JsonElement
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

// Each endpoint is a suspend function that returns the JSON response.
interface SyviniaApiService {
    /**
     * Paths carry no leading slash, so each one resolves under the full path of the base URL. A
     * leading slash would drop any path segments the base URL has. Wherever api_key appears, it is
     * a URL query parameter, POSTs included, and never goes in the form body. A non-2xx status
     * surfaces as retrofit2.HttpException and a transport failure as an IOException, so callers
     * must handle both.
     */
    @GET("member_rank.asp")
    @Headers("Cache-Control: no-store")
    suspend fun memberRank(
        @Query("api_key") apiKey: String,
        @Query("type") type: String
    ): JsonElement

    @GET("member_security_questions.asp")
    @Headers("Cache-Control: no-store")
    suspend fun memberSecurityQuestions(
        @Query("api_key") apiKey: String
    ): JsonElement

    /**
     * Retrofit encodes form fields as UTF-8. This Content-Type replaces its default form media
     * type with the same type plus a matching UTF-8 charset label.
     */
    @FormUrlEncoded
    @POST("member_security_save.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun memberSecuritySave(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("security_question") securityQuestion: String,
        @Field("security_answer") securityAnswer: String,
        @Field("current_password") currentPassword: String
    ): JsonElement

    /**
     * Every String field is sent even when empty, as a key with an empty value. The server sees
     * all sixteen keys on every call, whatever the tool.
     */
    @FormUrlEncoded
    @POST("name_tools.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun nameToolsQuery(
        @Query("api_key") apiKey: String,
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

    /**
     * No Content-Type is declared, so the body goes out with Retrofit's default form type, which
     * has no charset parameter.
     */
    @FormUrlEncoded
    @POST("notice_bootstrap.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeBootstrap(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @GET("notice_detail.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: Long
    ): JsonElement

    @GET("notice_list.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeList(
        @Query("api_key") apiKey: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @FormUrlEncoded
    @POST("notice_my.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeMy(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @GET("notice_settings.asp")
    @Headers("Cache-Control: no-store")
    suspend fun noticeSettings(
        @Query("api_key") apiKey: String
    ): JsonElement

    @FormUrlEncoded
    @POST("notice_submit.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    /**
     * The Kotlin parameter body is sent under the form key body_text, and days goes out as its
     * decimal string.
     */
    suspend fun noticeSubmit(
        @Query("api_key") apiKey: String,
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

    @FormUrlEncoded
    @POST("notice_withdraw.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun noticeWithdraw(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("id") id: Long,
        @Field("action_id") actionId: String
    ): JsonElement

    @FormUrlEncoded
    @POST("number_tools.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun numberToolsQuery(
        @Query("api_key") apiKey: String,
        @Field("tool") tool: String,
        @Field("name") name: String,
        @Field("birthdate") birthdate: String,
        @Field("phone") phone: String,
        @Field("gender") gender: String,
        @Field("qq") qq: String,
        @Field("idcard") idcard: String
    ): JsonElement

    /**
     * With no Cache-Control request header, reuse of a stored response depends on the server's
     * response headers and the client's cache setup. The same holds for every endpoint below that
     * lacks one.
     */
    @GET("nvdacn_categories.asp")
    suspend fun nvdacnCategories(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("nvdacn_detail.asp")
    suspend fun nvdacnDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("nvdacn_list.asp")
    suspend fun nvdacnList(
        @Query("api_key") apiKey: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @FormUrlEncoded
    @POST("pay_create.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun payCreate(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("package_id") packageId: String,
        @Field("pay_type") payType: String
    ): JsonElement

    @FormUrlEncoded
    @POST("pay_orders.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun payOrders(
        @Query("api_key") apiKey: String,
        @Field("token") token: String
    ): JsonElement

    @GET("pay_packages.asp")
    @Headers("Cache-Control: no-store")
    suspend fun payPackages(
        @Query("api_key") apiKey: String
    ): JsonElement

    @FormUrlEncoded
    @POST("pay_status.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun payStatus(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("order_no") orderNo: String
    ): JsonElement

    @GET("pengpai_categories.asp")
    suspend fun pengpaiNewsCategories(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("pengpai_detail.asp")
    suspend fun pengpaiNewsDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("pengpai_list.asp")
    suspend fun pengpaiNewsList(
        @Query("api_key") apiKey: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("prompt_library_data.asp")
    suspend fun promptLibraryData(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("prompt_library_version.asp")
    suspend fun promptLibraryVersion(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("radio_regions.asp")
    suspend fun radioRegions(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("radio_replay_categories.asp")
    suspend fun radioReplayCategories(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("radio_replay_dates.asp")
    suspend fun radioReplayDates(
        @Query("api_key") apiKey: String,
        @Query("source") source: String,
        @Query("station_id") stationId: String
    ): JsonElement

    @GET("radio_replay_play.asp")
    suspend fun radioReplayPlay(
        @Query("api_key") apiKey: String,
        @Query("play_id") playId: String
    ): JsonElement

    @GET("radio_replay_programs.asp")
    suspend fun radioReplayPrograms(
        @Query("api_key") apiKey: String,
        @Query("source") source: String,
        @Query("station_id") stationId: String,
        @Query("date") date: String,
        @Query("sequence") sequence: Int
    ): JsonElement

    @GET("radio_replay_stations.asp")
    suspend fun radioReplayStations(
        @Query("api_key") apiKey: String,
        @Query("category_id") categoryId: String,
        @Query("q") query: String
    ): JsonElement

    @GET("radio_stations.asp")
    suspend fun radioStations(
        @Query("api_key") apiKey: String,
        @Query("region") region: String,
        @Query("q") query: String
    ): JsonElement

    @GET("radio_zsly_children.asp")
    suspend fun radioZslyChildren(
        @Query("api_key") apiKey: String,
        @Query("group") group: String
    ): JsonElement

    @GET("radio_zsly_groups.asp")
    suspend fun radioZslyGroups(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("radio_zsly_stations.asp")
    suspend fun radioZslyStations(
        @Query("api_key") apiKey: String,
        @Query("group") group: String,
        @Query("child") child: String,
        @Query("q") query: String
    ): JsonElement

    /**
     * This sends the same client_type, instance_id and device_digest fields as
     * registrationChallenge, together with the register_challenge_id.
     */
    @FormUrlEncoded
    @POST("auth_register.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun register(
        @Query("api_key") apiKey: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("password2") password2: String,
        @Field("nickname") nickname: String,
        @Field("register_challenge_id") registerChallengeId: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    @FormUrlEncoded
    @POST("auth_register_challenge.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun registrationChallenge(
        @Query("api_key") apiKey: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    @FormUrlEncoded
    @POST("auth_remember_enroll.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun rememberEnroll(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    @FormUrlEncoded
    @POST("auth_remember_forget.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun rememberForget(
        @Query("api_key") apiKey: String,
        @Field("remember_token") rememberToken: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    @FormUrlEncoded
    @POST("auth_remember_refresh.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun rememberRefresh(
        @Query("api_key") apiKey: String,
        @Field("remember_token") rememberToken: String,
        @Field("client_type") clientType: String,
        @Field("instance_id") instanceId: String,
        @Field("device_digest") deviceDigest: String
    ): JsonElement

    @FormUrlEncoded
    @POST("auth_reset_password.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    suspend fun resetPassword(
        @Query("api_key") apiKey: String,
        @Field("username") username: String,
        @Field("security_question") securityQuestion: String,
        @Field("security_answer") securityAnswer: String,
        @Field("password") password: String,
        @Field("password2") password2: String
    ): JsonElement

    /**
     * Here the token travels in the URL query, not a form body, so it is part of the request line.
     */
    @GET("resource_detail.asp")
    suspend fun resourceDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String,
        @Query("token") token: String
    ): JsonElement

    @GET("resource_my.asp")
    suspend fun resourceMy(
        @Query("api_key") apiKey: String,
        @Query("token") token: String
    ): JsonElement

    @GET("sina_news_categories.asp")
    suspend fun sinaNewsCategories(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("sina_news_detail.asp")
    suspend fun sinaNewsDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("sina_news_list.asp")
    suspend fun sinaNewsList(
        @Query("api_key") apiKey: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * The member token is sent twice, as the X-Member-Token header and as the token form field.
     * Here the protocol header value comes from the caller, while the tutorial calls fix it at 2.
     */
    @FormUrlEncoded
    @POST("so_search.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store"
    )
    /**
     * OkHttp rejects header values containing characters outside printable ASCII, so a token with
     * such characters throws before anything is sent.
     */
    suspend fun soSearch(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Header("X-Member-Protocol") memberProtocol: String,
        @Field("token") token: String,
        @Field("q") query: String,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): JsonElement

    @GET("sports_radio_channels.asp")
    suspend fun sportsRadioChannels(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("sports_radio_play.asp")
    suspend fun sportsRadioPlay(
        @Query("api_key") apiKey: String,
        @Query("id") id: String
    ): JsonElement

    @GET("sports_radio_schedule.asp")
    suspend fun sportsRadioSchedule(
        @Query("api_key") apiKey: String,
        @Query("channel_id") channelId: String,
        @Query("date") date: String,
        @Query("type") type: String,
        @Query("mode") mode: String
    ): JsonElement

    @GET("stock_announcements.asp")
    suspend fun stockAnnouncements(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("stock_boards.asp")
    suspend fun stockBoards(
        @Query("api_key") apiKey: String,
        @Query("q") query: String
    ): JsonElement

    @GET("stock_guba_detail.asp")
    suspend fun stockGubaDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: String,
        @Query("code") code: String
    ): JsonElement

    @GET("stock_guba_list.asp")
    suspend fun stockGubaList(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @GET("stock_history.asp")
    suspend fun stockHistory(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("limit") limit: Int,
        @Query("start") start: String,
        @Query("end") end: String
    ): JsonElement

    @GET("stock_indices.asp")
    suspend fun stockIndices(
        @Query("api_key") apiKey: String,
        @Query("force") force: Int?
    ): JsonElement

    /**
     * QueryMap entries are appended after the fixed parameters. A key equal to one of them, such
     * as page, is sent twice rather than overriding it. Retrofit throws on a null key or value,
     * which the non-null Map type rules out in Kotlin.
     */
    @GET("stock_picker.asp")
    suspend fun stockPicker(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Query("mode") mode: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("with_ai") withAi: Int,
        @Query("confirm_charge") confirmCharge: Int,
        @QueryMap conditions: Map<String, String>
    ): JsonElement

    @GET("stock_picker_presets.asp")
    suspend fun stockPickerPresets(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("stock_picker_template_delete.asp")
    suspend fun stockPickerTemplateDelete(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Query("template_id") templateId: String
    ): JsonElement

    /**
     * Everything goes in the URL query, the conditions included, so a long condition set lengthens
     * the URL.
     */
    @GET("stock_picker_template_save.asp")
    suspend fun stockPickerTemplateSave(
        @Query("api_key") apiKey: String,
        @Query("token") token: String,
        @Query("name") name: String,
        @QueryMap conditions: Map<String, String>
    ): JsonElement

    @GET("stock_picker_template_list.asp")
    suspend fun stockPickerTemplates(
        @Query("api_key") apiKey: String,
        @Query("token") token: String
    ): JsonElement

    @GET("stock_quote.asp")
    suspend fun stockQuote(
        @Query("api_key") apiKey: String,
        @Query("q") query: String
    ): JsonElement

    @GET("stock_rank.asp")
    suspend fun stockRank(
        @Query("api_key") apiKey: String,
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * page and size are nullable, and a null drops the key. cat and tag are always sent, empty or
     * not.
     */
    @GET("tags.asp")
    suspend fun tags(
        @Query("api_key") apiKey: String,
        @Query("cat") category: String,
        @Query("tag") tag: String,
        @Query("page") page: Int?,
        @Query("size") size: Int?
    ): JsonElement

    @GET("tcm_search.asp")
    suspend fun tcmSearch(
        @Query("api_key") apiKey: String,
        @Query("type") type: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    /**
     * Only the Int? parameters are dropped when null. action, hashid, q and token always appear in
     * the URL, with empty values if blank. For example, calling with every Int? null and every
     * String empty still sends action=, hashid=, q= and token=.
     */
    @GET("tophub.asp")
    suspend fun topHub(
        @Query("api_key") apiKey: String,
        @Query("action") action: String,
        @Query("cid") categoryId: Int?,
        @Query("hashid") hashId: String,
        @Query("q") query: String,
        @Query("page") page: Int?,
        @Query("force") force: Int?,
        @Query("token") token: String,
        @Query("dry_run") dryRun: Int?,
        @Query("confirm_charge") confirmCharge: Int?
    ): JsonElement

    /**
     * The member token goes both as the token form field and as the X-Member-Token header. Unlike
     * the tutorial calls, this one adds no X-Member-Protocol header. dry_run and confirm_charge
     * are always sent here, as form integers, whereas topHub passes them as optional query values.
     */
    @FormUrlEncoded
    @POST("tophub_ai.asp")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    suspend fun topHubAi(
        @Query("api_key") apiKey: String,
        @Field("token") token: String,
        @Header("X-Member-Token") memberToken: String,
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

    @GET("top_settings.asp")
    suspend fun topSettings(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("tutorial_catalog.asp")
    @Headers("Cache-Control: no-store")
    suspend fun tutorialCatalog(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("tutorial_detail.asp")
    @Headers("Cache-Control: no-store")
    suspend fun tutorialDetail(
        @Query("api_key") apiKey: String,
        @Query("id") id: Int
    ): JsonElement

    /**
     * The category id is sent under the key cll, and a null omits that key from the query.
     */
    @GET("tutorial_list.asp")
    @Headers("Cache-Control: no-store")
    suspend fun tutorialList(
        @Query("api_key") apiKey: String,
        @Query("cll") categoryId: Int?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): JsonElement

    @FormUrlEncoded
    @POST("tutorial_my.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    /**
     * The fixed X-Member-Protocol header from the annotation and the per-call X-Member-Token are
     * both added to the same request.
     */
    suspend fun tutorialMy(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String
    ): JsonElement

    @FormUrlEncoded
    @POST("tutorial_save.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun tutorialSave(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String,
        @Field("cll") categoryId: Int,
        @Field("title") title: String,
        @Field("body") body: String
    ): JsonElement

    @FormUrlEncoded
    @POST("tutorial_update.asp")
    @Headers(
        "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    suspend fun tutorialUpdate(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String,
        @Field("token") token: String,
        @Field("id") id: Int,
        @Field("cll") categoryId: Int,
        @Field("title") title: String,
        @Field("body") body: String
    ): JsonElement

    @GET("tv_channel.asp")
    suspend fun tvChannel(
        @Query("api_key") apiKey: String,
        @Query("channel_key") channelKey: String
    ): JsonElement

    @GET("tv_channels.asp")
    suspend fun tvChannels(
        @Query("api_key") apiKey: String,
        @Query("region") region: String,
        @Query("q") query: String
    ): JsonElement

    @GET("tv_regions.asp")
    suspend fun tvRegions(
        @Query("api_key") apiKey: String
    ): JsonElement

    @GET("update_check.asp")
    suspend fun updateCheck(
        @Query("api_key") apiKey: String
    ): JsonElement

    /**
     * This is the only call without api_key, so the request is just this path resolved against the
     * base URL.
     */
    @GET("update.json")
    suspend fun updateJson(): JsonElement

    @GET("weather_city_search.asp")
    suspend fun weatherCitySearch(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("size") size: Int
    ): JsonElement

    @GET("weather_query.asp")
    suspend fun weatherQuery(
        @Query("api_key") apiKey: String,
        @Query("city_id") cityId: String,
        @Query("type") type: String
    ): JsonElement

    @GET("web_nav.asp")
    @Headers(
        "Cache-Control: no-store",
        "X-Member-Protocol: 2"
    )
    /**
     * Here a GET carries the member token as a header, alongside the fixed protocol value 2,
     * rather than in the query.
     */
    suspend fun webNavigation(
        @Query("api_key") apiKey: String,
        @Header("X-Member-Token") memberToken: String
    ): JsonElement
}
