package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.model.AimangAuth
import cn.syvinia.app.model.AimangBoard
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.AimangThreadDetail
import cn.syvinia.app.model.AimangThreadPage
import cn.syvinia.app.model.ApiBrailleData
import cn.syvinia.app.model.ApiClothingData
import cn.syvinia.app.model.BaoyiAuth
import cn.syvinia.app.model.BaoyiBoard
import cn.syvinia.app.model.BaoyiMember
import cn.syvinia.app.model.BaoyiPostFloor
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.model.BaoyiThreadDetail
import cn.syvinia.app.model.BaoyiThreadPage
import cn.syvinia.app.model.ClothingAiAdviceRequest
import cn.syvinia.app.model.ClothingAiAdviceResult
import cn.syvinia.app.model.DictionaryResult
import cn.syvinia.app.model.DreamArticle
import cn.syvinia.app.model.DreamCategory
import cn.syvinia.app.model.DreamListResult
import cn.syvinia.app.model.ExpressResult
import cn.syvinia.app.model.FarmFateDetail
import cn.syvinia.app.model.FarmFateLikeResult
import cn.syvinia.app.model.FarmFateList
import cn.syvinia.app.model.FarmFateMyPost
import cn.syvinia.app.model.FarmFatePinResult
import cn.syvinia.app.model.FarmFateSubmitResult
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.ForumReadingMemory
import cn.syvinia.app.model.MemberMailClaimResult
import cn.syvinia.app.model.MemberMailDeleteResult
import cn.syvinia.app.model.MemberMailDetail
import cn.syvinia.app.model.NameToolResult
import cn.syvinia.app.model.NumberToolResult
import cn.syvinia.app.model.PromptLibraryData
import cn.syvinia.app.model.PromptLibraryVersion
import cn.syvinia.app.model.WeatherCitySearchResult
import cn.syvinia.app.model.WeatherResult
import cn.syvinia.app.model.ZhengduAuth
import cn.syvinia.app.model.ZhengduBoard
import cn.syvinia.app.model.ZhengduPost
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.model.ZhengduThreadCategory
import cn.syvinia.app.model.ZhengduThreadDetail
import cn.syvinia.app.model.ZhengduThreadPage
import cn.syvinia.app.model.ZodiacToolResult
import cn.syvinia.app.repository.AimangForumRepository
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.BaoyiForumRepository
import cn.syvinia.app.repository.ZhengduForumRepository
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.ForumReadingMemoryStore

/**
 * One view model in front of the general repository and three forum repositories. Every suspend
 * method hands its arguments straight to one repository call and returns that AppResult as is.
 * Nothing here retries, caches or maps errors, so callers handle failure results themselves.
 */
class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    private val repository = SyviniaRepository(application)
    private val zhengduForumRepository = ZhengduForumRepository(application)
    private val baoyiForumRepository = BaoyiForumRepository(application)
    private val aimangForumRepository = AimangForumRepository(application)
    /**
     * Each forum has its own store, named with the same literal later written into
     * ForumReadingMemory.source. Each read and save below only touches the store of its own forum,
     * so keep a store's name and its source literal in step.
     */
    private val zhengduReadingMemoryStore = ForumReadingMemoryStore(application, "zhengdu")
    private val baoyiReadingMemoryStore = ForumReadingMemoryStore(application, "baoyi")
    private val aimangReadingMemoryStore = ForumReadingMemoryStore(application, "aimang")

    suspend fun memberMailOpen(mailId: Int): AppResult<MemberMailDetail> {
        return repository.memberMailOpen(mailId)
    }

    suspend fun memberMailClaim(mailId: Int): AppResult<MemberMailClaimResult> {
        return repository.memberMailClaim(mailId)
    }

    suspend fun memberMailClaimAll(): AppResult<MemberMailClaimResult> {
        return repository.memberMailClaimAll()
    }

    suspend fun memberMailDelete(mailId: Int): AppResult<MemberMailDeleteResult> {
        return repository.memberMailDelete(mailId)
    }

    suspend fun farmFateList(page: Int = 1, category: String = ""): AppResult<FarmFateList> {
        return repository.farmFateList(page, category)
    }

    suspend fun farmFateDetail(postId: Int): AppResult<FarmFateDetail> {
        return repository.farmFateDetail(postId)
    }

    suspend fun farmFateMy(): AppResult<FarmFateMyPost> {
        return repository.farmFateMy()
    }

    suspend fun farmFateSubmit(category: String, body: String, contact: String = ""): AppResult<FarmFateSubmitResult> {
        return repository.farmFateSubmit(category, body, contact)
    }

    suspend fun farmFateLike(postId: Int): AppResult<FarmFateLikeResult> {
        return repository.farmFateLike(postId)
    }

    suspend fun farmFatePin(): AppResult<FarmFatePinResult> {
        return repository.farmFatePin()
    }

    suspend fun weatherCitySearch(query: String, size: Int = 20): AppResult<WeatherCitySearchResult> {
        return repository.weatherCitySearch(query, size)
    }

    suspend fun weatherQueryByCityId(cityId: String, type: String = "summary"): AppResult<WeatherResult> {
        return repository.weatherQueryByCityId(cityId, type)
    }

    suspend fun dictionaryQuery(query: String): AppResult<DictionaryResult> {
        return repository.dictionaryQuery(query)
    }

    suspend fun dreamCategories(): AppResult<List<DreamCategory>> {
        return repository.dreamCategories()
    }

    suspend fun dreamSearch(query: String, page: Int, size: Int = 20): AppResult<DreamListResult> {
        return repository.dreamSearch(query, page, size)
    }

    suspend fun dreamList(categoryId: String, page: Int, size: Int = 20): AppResult<DreamListResult> {
        return repository.dreamList(categoryId, page, size)
    }

    suspend fun dreamDetail(id: String): AppResult<DreamArticle> {
        return repository.dreamDetail(id)
    }

    suspend fun expressQuery(company: String, number: String, receiverPhone: String): AppResult<ExpressResult> {
        return repository.expressQuery(company, number, receiverPhone)
    }

    suspend fun numberToolsQuery(
        tool: String,
        name: String,
        birthdate: String,
        phone: String,
        gender: String,
        qq: String,
        idcard: String
    ): AppResult<NumberToolResult> {
        // All seven arguments are Strings passed by position. The order must match the
        // repository's parameters, because a swap still compiles.
        return repository.numberToolsQuery(tool, name, birthdate, phone, gender, qq, idcard)
    }

    suspend fun zodiacToolsQuery(
        tool: String,
        period: String,
        sign: String,
        sign1: String,
        sign2: String,
        zodiac: String,
        zodiac1: String,
        zodiac2: String,
        birthdate: String
    ): AppResult<ZodiacToolResult> {
        // Nine String arguments are passed by position. A mismatch with the repository's parameter
        // order would not be caught by the compiler.
        return repository.zodiacToolsQuery(tool, period, sign, sign1, sign2, zodiac, zodiac1, zodiac2, birthdate)
    }

    suspend fun nameToolsQuery(
        tool: String,
        surname: String,
        givenname: String,
        gender: String,
        nameLen: String,
        birthdate: String,
        hour: String,
        minute: String,
        wuhang: String,
        firstChar: String,
        taboo: String,
        companyName: String,
        industry: String,
        hanzi: String,
        bushou: String,
        zbh: String
    ): AppResult<NameToolResult> {
        // All sixteen parameters are Strings passed by position. Swapping two still compiles, so
        // this order must track the repository's parameter list exactly.
        return repository.nameToolsQuery(
            tool,
            surname,
            givenname,
            gender,
            nameLen,
            birthdate,
            hour,
            minute,
            wuhang,
            firstChar,
            taboo,
            companyName,
            industry,
            hanzi,
            bushou,
            zbh
        )
    }

    suspend fun promptLibraryVersion(): AppResult<PromptLibraryVersion> {
        return repository.promptLibraryVersion()
    }

    suspend fun promptLibraryData(): AppResult<PromptLibraryData> {
        return repository.promptLibraryData()
    }

    suspend fun brailleData(): AppResult<ApiBrailleData> {
        return repository.brailleData()
    }

    suspend fun clothingData(): AppResult<ApiClothingData> {
        return repository.clothingData()
    }

    /**
     * dryRun and confirmCharge are forwarded untouched. This layer adds no check on how the two
     * are combined.
     */
    suspend fun clothingAiAdvice(
        request: ClothingAiAdviceRequest,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<ClothingAiAdviceResult> {
        return repository.clothingAiAdvice(request, dryRun, confirmCharge)
    }

    suspend fun stockWatchlist(): AppResult<List<FavoriteItem>> {
        return repository.stockWatchlist()
    }

    suspend fun zhengduRankingThreads(orderBy: String, page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.rankingThreads(orderBy, page)
    }

    suspend fun zhengduForumBoards(): AppResult<List<ZhengduBoard>> {
        return zhengduForumRepository.forumBoards()
    }

    suspend fun zhengduForumThreads(fid: String, page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.forumThreads(fid, page)
    }

    suspend fun zhengduThreadCategories(fid: String): AppResult<List<ZhengduThreadCategory>> {
        return zhengduForumRepository.threadCategories(fid)
    }

    suspend fun zhengduPublishThread(
        fid: String,
        subject: String,
        message: String,
        selectedCategories: List<ZhengduThreadCategory>
    ): AppResult<Unit> {
        return zhengduForumRepository.publishThread(fid, subject, message, selectedCategories)
    }

    suspend fun zhengduUserThreads(page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.userThreads(page)
    }

    suspend fun zhengduUserPosts(page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.userPosts(page)
    }

    suspend fun zhengduSearchThreads(keyword: String, page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.searchThreads(keyword, page)
    }

    /**
     * Passes the tid and also the whole thread, so the repository gets the list-level entry
     * alongside the id.
     */
    suspend fun zhengduThreadDetail(thread: ZhengduThread, page: Int): AppResult<ZhengduThreadDetail> {
        return zhengduForumRepository.threadDetail(thread.tid, page, thread)
    }

    suspend fun zhengduLogin(username: String, password: String): AppResult<ZhengduAuth> {
        return zhengduForumRepository.login(username, password)
    }

    suspend fun zhengduReply(fid: String, tid: String, message: String, pid: String = ""): AppResult<Unit> {
        return zhengduForumRepository.reply(fid, tid, message, pid)
    }

    /**
     * typeIds is passed as a map, whereas zhengduPublishThread takes a list of categories.
     */
    suspend fun zhengduEdit(
        fid: String,
        pid: String,
        subject: String,
        message: String,
        typeIds: Map<String, String>
    ): AppResult<Unit> {
        return zhengduForumRepository.edit(fid, pid, subject, message, typeIds)
    }

    /**
     * Footprints, reading-memory lookups and logout are plain functions, not suspend. They run on
     * the caller's thread and need no coroutine.
     */
    fun zhengduFootprints(): List<ZhengduThread> {
        return zhengduForumRepository.footprints()
    }

    /**
     * The nullable result from the store is returned unchanged.
     */
    fun zhengduReadingMemory(threadId: String): ForumReadingMemory? {
        return zhengduReadingMemoryStore.get(threadId)
    }

    /**
     * Records the floor the reader reached in a thread. zhengduReadingMemory can later look it up
     * by the same thread id.
     */
    fun saveZhengduReadingMemory(thread: ZhengduThread, detail: ZhengduThreadDetail, post: ZhengduPost) {
        // Without a thread id the entry has no key to be found by, and without a post id there is
        // no floor to return to. Such a save is dropped without notice, and whitespace-only ids
        // count as blank too.
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        // The title prefers the detail page's subject and falls back to the list entry's subject
        // when the detail's is blank. The page comes from the loaded detail rather than the
        // thread, so it is the page the reader was on. savedAt is wall-clock milliseconds.
        zhengduReadingMemoryStore.save(
            ForumReadingMemory(
                source = "zhengdu",
                threadId = thread.tid,
                title = detail.subject.ifBlank { thread.subject },
                page = detail.page,
                postId = post.pid,
                floorName = post.floorName,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    fun zhengduLogout() {
        zhengduForumRepository.logout()
    }

    suspend fun baoyiRankingThreads(type: String, page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.rankingThreads(type, page)
    }

    suspend fun baoyiBoards(): AppResult<List<BaoyiBoard>> {
        return baoyiForumRepository.boards()
    }

    suspend fun baoyiSectionThreads(sectionId: String, page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.sectionThreads(sectionId, page)
    }

    suspend fun baoyiMyThreads(page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.myThreads(page)
    }

    suspend fun baoyiMyReplies(page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.myReplies(page)
    }

    suspend fun baoyiFavorites(page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.favorites(page)
    }

    suspend fun baoyiSearch(keyword: String, page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.search(keyword, page)
    }

    /**
     * The full thread object is handed over rather than just an id.
     */
    suspend fun baoyiThreadDetail(thread: BaoyiThread, page: Int): AppResult<BaoyiThreadDetail> {
        return baoyiForumRepository.threadDetail(thread, page)
    }

    suspend fun baoyiMember(): AppResult<BaoyiMember> {
        return baoyiForumRepository.member()
    }

    suspend fun baoyiLogin(username: String, password: String): AppResult<BaoyiAuth> {
        return baoyiForumRepository.login(username, password)
    }

    suspend fun baoyiPublish(sectionId: String, title: String, body: String): AppResult<Unit> {
        return baoyiForumRepository.publish(sectionId, title, body)
    }

    suspend fun baoyiReply(postId: String, body: String, parentPostId: String = ""): AppResult<Unit> {
        return baoyiForumRepository.reply(postId, body, parentPostId)
    }

    suspend fun baoyiEditPost(postId: String, sectionId: String, title: String, body: String): AppResult<Unit> {
        return baoyiForumRepository.editPost(postId, sectionId, title, body)
    }

    suspend fun baoyiEditReply(postId: String, replyId: String, parentPostId: String, body: String): AppResult<Unit> {
        return baoyiForumRepository.editReply(postId, replyId, parentPostId, body)
    }

    fun baoyiFootprints(): List<BaoyiThread> {
        return baoyiForumRepository.footprints()
    }

    fun baoyiReadingMemory(threadId: String): ForumReadingMemory? {
        return baoyiReadingMemoryStore.get(threadId)
    }

    /**
     * Records the floor the reader reached in a thread, keyed by thread id for baoyiReadingMemory.
     */
    fun saveBaoyiReadingMemory(thread: BaoyiThread, detail: BaoyiThreadDetail, floor: BaoyiPostFloor) {
        // Skips the save when either id is blank, since the entry could be neither found nor used
        // to return to a floor.
        if (thread.id.isBlank() || floor.id.isBlank()) return
        // Uses detail.title with thread.title as fallback, and detail.currentPage as the page
        // actually shown. The source literal matches the name this store was opened with.
        baoyiReadingMemoryStore.save(
            ForumReadingMemory(
                source = "baoyi",
                threadId = thread.id,
                title = detail.title.ifBlank { thread.title },
                page = detail.currentPage,
                postId = floor.id,
                floorName = floor.floorName,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    fun baoyiLogout() {
        baoyiForumRepository.logout()
    }

    suspend fun aimangRankingThreads(view: String, page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.rankingThreads(view, page)
    }

    suspend fun aimangBoards(): AppResult<List<AimangBoard>> {
        return aimangForumRepository.boards()
    }

    suspend fun aimangForumThreads(fid: String, page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.forumThreads(fid, page)
    }

    suspend fun aimangSearch(keyword: String, page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.search(keyword, page)
    }

    suspend fun aimangMyThreads(page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.myThreads(page)
    }

    suspend fun aimangMyReplies(page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.myReplies(page)
    }

    /**
     * The full thread object is handed over rather than just an id.
     */
    suspend fun aimangThreadDetail(thread: AimangThread, page: Int): AppResult<AimangThreadDetail> {
        return aimangForumRepository.threadDetail(thread, page)
    }

    suspend fun aimangLogin(username: String, password: String): AppResult<AimangAuth> {
        return aimangForumRepository.login(username, password)
    }

    suspend fun aimangPublish(fid: String, title: String, message: String): AppResult<Unit> {
        return aimangForumRepository.publish(fid, title, message)
    }

    suspend fun aimangReply(tid: String, message: String, replyPostId: String = ""): AppResult<Unit> {
        return aimangForumRepository.reply(tid, message, replyPostId)
    }

    suspend fun aimangEdit(fid: String, tid: String, pid: String, subject: String, message: String): AppResult<Unit> {
        return aimangForumRepository.edit(fid, tid, pid, subject, message)
    }

    fun aimangFootprints(): List<AimangThread> {
        return aimangForumRepository.footprints()
    }

    fun aimangReadingMemory(threadId: String): ForumReadingMemory? {
        return aimangReadingMemoryStore.get(threadId)
    }

}
