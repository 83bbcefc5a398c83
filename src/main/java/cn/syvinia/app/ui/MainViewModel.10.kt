package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.model.AimangPost
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.AimangThreadDetail
import cn.syvinia.app.model.ForumReadingMemory
import cn.syvinia.app.model.TatansPost
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TatansThreadDetail
import cn.syvinia.app.repository.AimangForumRepository
import cn.syvinia.app.repository.DmqForumRepository
import cn.syvinia.app.repository.TatansForumRepository
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.ForumReadingMemoryStore

/**
 * Thin facade over three forum repositories plus the main one, and one reading-memory store per
 * forum.
 */
class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    /**
     * Each lateinit store and repository must be assigned before its first use; reading an
     * unassigned one throws UninitializedPropertyAccessException.
     */
    private lateinit var repository: SyviniaRepository
    private lateinit var aimangForumRepository: AimangForumRepository
    private lateinit var tatansForumRepository: TatansForumRepository
    private lateinit var dmqForumRepository: DmqForumRepository
    private lateinit var aimangReadingMemoryStore: ForumReadingMemoryStore
    private lateinit var tatansReadingMemoryStore: ForumReadingMemoryStore
    private lateinit var dmqReadingMemoryStore: ForumReadingMemoryStore

    fun saveAimangReadingMemory(thread: AimangThread, detail: AimangThreadDetail, post: AimangPost) {
        // A memory is keyed by thread id and points at one post, so a blank id on either side
        // means nothing is saved rather than a partial record.
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        // The detail title wins, and the list title fills in only when it is blank. updatedAt
        // holds epoch milliseconds from System.currentTimeMillis().
        aimangReadingMemoryStore.save(
            ForumReadingMemory(
                source = "aimang",
                threadId = thread.tid,
                title = detail.title.ifBlank { thread.title },
                page = detail.page,
                postId = post.pid,
                floorName = post.floorName,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    fun aimangLogout() = aimangForumRepository.logout()
    suspend fun tatansRanking(tab: String, page: Int) = tatansForumRepository.ranking(tab, page)
    suspend fun tatansTags() = tatansForumRepository.tags()
    suspend fun tatansTagThreads(tagName: String, page: Int) = tatansForumRepository.tagThreads(tagName, page)
    suspend fun tatansUserThreads(kind: String, page: Int) = tatansForumRepository.userThreads(kind, page)
    suspend fun tatansThreadDetail(thread: TatansThread) = tatansForumRepository.threadDetail(thread)
    suspend fun tatansLogin(phone: String, password: String) = tatansForumRepository.login(phone, password)
    suspend fun tatansPublish(title: String, content: String, tagName: String) = tatansForumRepository.publish(title, content, tagName)
    /**
     * Leaving commentId out passes an empty string down, never null.
     */
    suspend fun tatansReply(topicId: String, content: String, commentId: String = "") = tatansForumRepository.reply(topicId, content, commentId)
    suspend fun tatansEditTopic(topicId: String, title: String, content: String) = tatansForumRepository.editTopic(topicId, title, content)
    suspend fun tatansEditComment(commentId: String, content: String) = tatansForumRepository.editComment(commentId, content)
    fun tatansRecent() = tatansForumRepository.recent()
    fun tatansSearch(keyword: String) = tatansForumRepository.search(keyword)
    fun tatansReadingMemory(threadId: String): ForumReadingMemory? = tatansReadingMemoryStore.get(threadId)

    /**
     * Unlike the Aimang and DMQ savers, this one always stores page 1 and ignores detail.page, so
     * a Tatans memory only points at a post, never at a later page.
     */
    fun saveTatansReadingMemory(thread: TatansThread, detail: TatansThreadDetail, post: TatansPost) {
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        tatansReadingMemoryStore.save(
            ForumReadingMemory(
                source = "tatans",
                threadId = thread.tid,
                title = detail.title.ifBlank { thread.title },
                page = 1,
                postId = post.pid,
                floorName = post.floorName,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    suspend fun dmqRanking(tab: String, page: Int) = dmqForumRepository.ranking(tab, page)
    suspend fun dmqSections() = dmqForumRepository.sections()
    suspend fun dmqSectionThreads(sectionId: String, page: Int) = dmqForumRepository.sectionThreads(sectionId, page)
    suspend fun dmqMyTopics(page: Int) = dmqForumRepository.myTopics(page)
    suspend fun dmqSearch(keyword: String, page: Int) = dmqForumRepository.search(keyword, page)
    /**
     * Same TatansThread model as Tatans, but with an explicit page, which saveDmqReadingMemory
     * records from detail.page.
     */
    suspend fun dmqThreadDetail(thread: TatansThread, page: Int) = dmqForumRepository.threadDetail(thread, page)
    suspend fun dmqLogin(username: String, password: String) = dmqForumRepository.login(username, password)
    suspend fun dmqLogout() = dmqForumRepository.logout()
    suspend fun dmqPublish(sectionId: String, title: String, content: String) = dmqForumRepository.publish(sectionId, title, content)
    suspend fun dmqReply(tid: String, content: String, replyId: String = "") = dmqForumRepository.reply(tid, content, replyId)

    suspend fun dmqEdit(
        tid: String,
        postId: String,
        isTopic: Boolean,
        title: String,
        content: String
    ) = dmqForumRepository.edit(tid, postId, isTopic, title, content)

    fun dmqReadingMemory(threadId: String): ForumReadingMemory? = dmqReadingMemoryStore.get(threadId)

    /**
     * DMQ reuses the Tatans thread, detail and post types, but writes to its own store under
     * source "dmq", so its memories stay apart from the Tatans ones.
     */
    fun saveDmqReadingMemory(thread: TatansThread, detail: TatansThreadDetail, post: TatansPost) {
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        dmqReadingMemoryStore.save(
            ForumReadingMemory(
                source = "dmq",
                threadId = thread.tid,
                title = detail.title.ifBlank { thread.title },
                page = detail.page,
                postId = post.pid,
                floorName = post.floorName,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    fun tatansLogout() = tatansForumRepository.logout()
    fun logout() = repository.logout()

    private companion object
}
