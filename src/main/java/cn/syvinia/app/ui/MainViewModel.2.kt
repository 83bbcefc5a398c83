package cn.syvinia.app.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.model.ChinaScienceCategory
import cn.syvinia.app.model.ChinaScienceDetail
import cn.syvinia.app.model.ChinaSciencePage
import cn.syvinia.app.model.CloudClipboardClearResult
import cn.syvinia.app.model.CloudClipboardData
import cn.syvinia.app.model.CloudClipboardFileClearResult
import cn.syvinia.app.model.CloudClipboardFileInfo
import cn.syvinia.app.model.CloudClipboardFileTicket
import cn.syvinia.app.model.CloudClipboardSaveResult
import cn.syvinia.app.model.CloudLedgerCategoryStats
import cn.syvinia.app.model.CloudLedgerListResult
import cn.syvinia.app.model.CloudLedgerMonth
import cn.syvinia.app.model.CloudLedgerRecord
import cn.syvinia.app.model.CloudLedgerSummary
import cn.syvinia.app.model.CloudNote
import cn.syvinia.app.model.CloudNotePage
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.IthomeArticle
import cn.syvinia.app.model.IthomeCategory
import cn.syvinia.app.model.IthomeListResult
import cn.syvinia.app.model.JobActionResult
import cn.syvinia.app.model.JobDetail
import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.JobPage
import cn.syvinia.app.model.KyLearningArticle
import cn.syvinia.app.model.KyLearningCategory
import cn.syvinia.app.model.KyLearningListResult
import cn.syvinia.app.model.PengpaiNewsArticle
import cn.syvinia.app.model.PengpaiNewsCategory
import cn.syvinia.app.model.PengpaiNewsListResult
import cn.syvinia.app.model.TopHubAiResult
import cn.syvinia.app.model.TopHubHome
import cn.syvinia.app.model.TopHubItem
import cn.syvinia.app.model.TopHubNode
import cn.syvinia.app.model.TopHubPage
import cn.syvinia.app.model.WebNavigationCatalog
import cn.syvinia.app.model.WenFavoriteSnapshot
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.JobPublishDraftPolicy
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.FavoriteLegacyMigrationStore
import cn.syvinia.app.storage.JobPublishDraftStore

/**
 * All three collaborators are built from the Application, so they live as long as this ViewModel
 * and hold no Activity context.
 */
class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    private val repository = SyviniaRepository(application)
    private val favoriteLegacyMigrationStore = FavoriteLegacyMigrationStore(application)
    private val jobPublishDraftStore = JobPublishDraftStore(application)

    suspend fun pengpaiNewsCategories(): AppResult<List<PengpaiNewsCategory>> = repository.pengpaiNewsCategories()

    /**
     * The page size defaults to 20 when the caller omits it.
     */
    suspend fun pengpaiNewsList(category: String, page: Int, size: Int = 20): AppResult<PengpaiNewsListResult> =
        repository.pengpaiNewsList(category, page, size)

    suspend fun pengpaiNewsDetail(id: String): AppResult<PengpaiNewsArticle> = repository.pengpaiNewsDetail(id)

    suspend fun ithomeCategories(): AppResult<List<IthomeCategory>> = repository.ithomeCategories()

    suspend fun ithomeList(category: String, page: Int, size: Int = 20): AppResult<IthomeListResult> =
        repository.ithomeList(category, page, size)

    suspend fun ithomeDetail(id: String): AppResult<IthomeArticle> = repository.ithomeDetail(id)

    suspend fun kyLearningCategories(): AppResult<List<KyLearningCategory>> = repository.kyLearningCategories()

    suspend fun kyLearningList(category: String, page: Int, size: Int = 20): AppResult<KyLearningListResult> =
        repository.kyLearningList(category, page, size)

    suspend fun kyLearningDetail(id: String): AppResult<KyLearningArticle> = repository.kyLearningDetail(id)

    suspend fun topHubHome(force: Boolean = false): AppResult<TopHubHome> = repository.topHubHome(force)

    /**
     * By default this makes a real request with confirmCharge set. Callers must pass dryRun = true
     * or confirmCharge = false explicitly when they do not want that.
     */
    suspend fun topHubHot(
        page: Int,
        force: Boolean = false,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = repository.topHubHot(page, force, dryRun, confirmCharge)

    suspend fun topHubNodes(categoryId: Int, page: Int): AppResult<TopHubPage<TopHubNode>> =
        repository.topHubNodes(categoryId, page)

    /**
     * This has the same defaults as topHubHot: not a dry run, with confirmCharge set.
     */
    suspend fun topHubList(
        hashId: String,
        page: Int,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = repository.topHubList(hashId, page, dryRun, confirmCharge)

    suspend fun topHubSearch(query: String, page: Int): AppResult<TopHubPage<TopHubItem>> =
        repository.topHubSearch(query, page)

    /**
     * This has no defaults, so every caller must choose dryRun and confirmCharge.
     */
    suspend fun topHubAi(
        item: TopHubItem,
        question: String,
        context: String,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<TopHubAiResult> = repository.topHubAi(item, question, context, dryRun, confirmCharge)

    /**
     * The page size is fixed at 20 here, unlike the other lists, which let callers choose.
     */
    suspend fun jobList(cll: Int?, page: Int): AppResult<JobPage> = repository.jobList(cll, page, 20)

    /**
     * Errors pass through unchanged. Only a successful detail goes through
     * enrichJobDetailPublisher.
     */
    suspend fun jobDetail(id: String): AppResult<JobDetail> {
        val result = repository.jobDetail(id)
        return when (result) {
            is AppResult.Error -> result
            is AppResult.Success -> AppResult.Success(enrichJobDetailPublisher(result.value))
        }
    }

    // 合并远端信息与本地草稿，再按公开列表同步审核状态。
    suspend fun jobMy(): AppResult<JobMyInfo> {
        // The remote call runs first and any error is returned untouched, so the local draft is
        // never read or written when the server fails.
        val remote = repository.jobMy()
        if (remote is AppResult.Error) return remote
        val remoteInfo = (remote as AppResult.Success).value
        // The local draft is read before the remote copy is saved, so the merge still sees the
        // user's own draft. Without a token there is no draft and the merge gets null.
        val preferLocalDraft = repository.token?.let { jobPublishDraftStore.get(it) }
        val merged = JobPublishDraftPolicy.mergeRemoteWithLocal(remoteInfo, preferLocalDraft)
        if (remoteInfo.exists) {
            // This stores the raw remote info, not the merged result, and only when the server
            // reports an existing post.
            saveJobPublishDraft(remoteInfo)
        }
        // Approval is synced from the merged info, so a pending local edit can still pick up an
        // approved status.
        val synced = syncJobApprovalFromPublicList(merged)
        // The synced result is written back only when it exists and is approved. Other states keep
        // the draft saved above.
        if (synced.exists && synced.status == "已审核") {
            saveJobPublishDraft(synced)
        }
        return AppResult.Success(synced)
    }

    suspend fun jobSave(
        type: Int,
        cll: Int,
        title: String,
        content: String,
        wechat: String,
        phone: String
    ): AppResult<JobActionResult> = repository.jobSave(type, cll, title, content, wechat, phone)

    suspend fun jobTop(id: String): AppResult<JobActionResult> = repository.jobTop(id)

    suspend fun jobDelete(id: String): AppResult<JobActionResult> = repository.jobDelete(id)

    /**
     * 根据提交的内容生成新的本地草稿。
     */
    fun jobDraftAfterSubmit(
        previous: JobMyInfo,
        type: Int,
        cll: Int,
        title: String,
        content: String,
        wechat: String,
        phone: String
    ): JobMyInfo = JobPublishDraftPolicy.afterSubmit(previous, type, cll, title, content, wechat, phone)

    /**
     * Drafts are stored per token. Without a login this does nothing and nothing is persisted.
     */
    fun saveJobPublishDraft(info: JobMyInfo) {
        repository.token?.let { jobPublishDraftStore.save(it, info) }
    }

    /**
     * Only the current token's draft is cleared. With no token this does nothing.
     */
    fun clearJobPublishDraft() {
        repository.token?.let { jobPublishDraftStore.clear(it) }
    }

    suspend fun addFavorite(favorite: FavoriteItem): AppResult<Boolean> = repository.addFavorite(favorite)

    suspend fun chinaScienceCategories(): AppResult<List<ChinaScienceCategory>> = repository.chinaScienceCategories()

    suspend fun chinaScienceList(category: String, page: Int): AppResult<ChinaSciencePage> =
        repository.chinaScienceList(category, page)

    suspend fun chinaScienceDetail(detailKey: String): AppResult<ChinaScienceDetail> =
        repository.chinaScienceDetail(detailKey)

    suspend fun saveChinaScienceFavorite(detail: ChinaScienceDetail): AppResult<Boolean> =
        repository.saveChinaScienceFavorite(detail)

    suspend fun addWenFavorite(snapshot: WenFavoriteSnapshot): AppResult<FavoriteItem> = repository.addWenFavorite(snapshot)

    suspend fun wenFavorite(snapshotId: String): AppResult<WenFavoriteSnapshot> = repository.wenFavorite(snapshotId)

    suspend fun favorites(group: String): AppResult<List<FavoriteItem>> = repository.favorites(group)

    suspend fun favoriteEdit(
        item: FavoriteItem,
        title: String,
        url: String,
        tags: List<String>
    ): AppResult<FavoriteItem> = repository.favoriteEdit(item, title, url, tags)

    suspend fun favoriteTags(): AppResult<List<String>> = repository.favoriteTags()

    suspend fun webNavigation(): AppResult<WebNavigationCatalog> = repository.webNavigation()

    suspend fun migrateLegacyFavorites(): AppResult<Int> {
        // A null token becomes empty and is rejected here, before the per-token legacy store is
        // read.
        val tokenValue = repository.token.orEmpty()
        if (tokenValue.isBlank()) return AppResult.Error("请先登录会员。")
        val items = favoriteLegacyMigrationStore.read(tokenValue)
        // Clearing is handed to the repository as a callback, so the legacy items stay stored
        // unless the repository calls it.
        return repository.migrateLegacyFavorites(items) {
            favoriteLegacyMigrationStore.clear(tokenValue)
        }
    }

    /**
     * Empty query and tag are the defaults when no filter is given. Pages start at 1.
     */
    suspend fun cloudNoteList(query: String = "", tag: String = "", page: Int = 1): AppResult<CloudNotePage> =
        repository.cloudNoteList(query, tag, page)

    suspend fun cloudNoteDetail(id: String): AppResult<CloudNote> = repository.cloudNoteDetail(id)

    suspend fun cloudNoteSave(id: String, title: String, content: String, tags: String): AppResult<CloudNote> =
        repository.cloudNoteSave(id, title, content, tags)

    suspend fun cloudNoteDelete(id: String): AppResult<Boolean> = repository.cloudNoteDelete(id)

    suspend fun cloudLedgerSummary(): AppResult<CloudLedgerSummary> = repository.cloudLedgerSummary()

    suspend fun cloudLedgerMonthly(): AppResult<List<CloudLedgerMonth>> = repository.cloudLedgerMonthly()

    suspend fun cloudLedgerCategoryStats(): AppResult<CloudLedgerCategoryStats> = repository.cloudLedgerCategoryStats()

    /**
     * Each filter defaults to an empty string, and paging starts at 1.
     */
    suspend fun cloudLedgerList(
        month: String = "",
        category: String = "",
        type: String = "",
        note: String = "",
        page: Int = 1
    ): AppResult<CloudLedgerListResult> = repository.cloudLedgerList(month, category, type, note, page)

    /**
     * The amount is in whole cents, so 12.34 is passed as 1234.
     */
    suspend fun cloudLedgerSave(
        id: String,
        type: String,
        amountCents: Long,
        category: String,
        note: String,
        date: String
    ): AppResult<CloudLedgerRecord> = repository.cloudLedgerSave(id, type, amountCents, category, note, date)

    suspend fun cloudLedgerDelete(id: String): AppResult<Boolean> = repository.cloudLedgerDelete(id)

    suspend fun cloudClipboardSave(content: String): AppResult<CloudClipboardSaveResult> =
        repository.cloudClipboardSave(content)

    suspend fun cloudClipboardGet(): AppResult<CloudClipboardData> = repository.cloudClipboardGet()

    suspend fun cloudClipboardClear(): AppResult<CloudClipboardClearResult> = repository.cloudClipboardClear()

    suspend fun cloudClipboardFileUpload(
        uri: Uri,
        fileName: String,
        mime: String,
        size: Long,
        replaceConfirmed: Boolean
    ): AppResult<CloudClipboardFileInfo> {
        // The Uri is opened through the Application's resolver, so the upload does not depend on
        // an Activity still being alive.
        val contentResolver = getApplication<Application>().contentResolver
        return repository.cloudClipboardFileUpload(contentResolver, uri, fileName, mime, size, replaceConfirmed)
    }

    suspend fun cloudClipboardFileInfo(): AppResult<CloudClipboardFileInfo> = repository.cloudClipboardFileInfo()

    suspend fun cloudClipboardFileDownloadTicket(): AppResult<CloudClipboardFileTicket> =
        repository.cloudClipboardFileDownloadTicket()

    suspend fun cloudClipboardFileClear(): AppResult<CloudClipboardFileClearResult> = repository.cloudClipboardFileClear()

    suspend fun removeFavorite(item: FavoriteItem): AppResult<Boolean> = repository.removeFavorite(item)

    fun markFavoriteOpened(item: FavoriteItem) {
        repository.markFavoriteOpened(item)
    }

}
