/*
 * Drives NativeListActivity through a Walker against a StandInServer to check the member cloud
 * notes, ledger, clipboard text and clipboard file flows end to end, and checks the file rules on
 * their own. Before each test the server is started, its address is put in the syvinia.standIn
 * property, and a login for alice is saved in TokenStore, so each walk starts signed in. Each test
 * enters its feature through open() and checks the rendered text with shows. The file tests feed
 * picker results through pick.
 */
package cn.syvinia.app.member

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import cn.syvinia.app.model.CloudClipboardFileRules
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.memberToken
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

@RunWith(RobolectricTestRunner::class)
class CloudTest {
    private val server = StandInServer()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept because the download check must rebuild a link against the same address that start()
     * returned.
     */
    private lateinit var base: String

    @Before
    fun pointAtStandIn() {
        base = server.start()
        System.setProperty("syvinia.standIn", base)
        TokenStore(app).saveLogin(server.memberToken("alice"), "1", "alice")
    }

    @After
    fun stop() = server.stop()

    /**
     * Accepts the consent prompt, enters the app, opens the member section and then the given
     * feature row; every test starts here.
     */
    private fun open(row: String) = Walker(server).start(NativeListActivity::class.java)
        .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "会员", row)

    /**
     * Checks each text separately as a substring of screen(), and passes the whole screen as the
     * failure message, so a miss shows what was actually rendered.
     */
    private fun Walker.shows(vararg texts: String) = apply { texts.forEach { assertTrue(screen(), screen().contains(it)) } }

    /** The system picker answers with a content Uri of [name] holding [bytes] (its size given as [size]). */
    private fun Walker.pick(name: String, bytes: ByteArray, size: Long = bytes.size.toLong()) = apply {
        val uri = Uri.parse("content://picked.files/$name")
        // The cursor answers the name and size queries, so the app sees the declared size even
        // when bytes is shorter; the 30 MiB test relies on this.
        shadowOf(app.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            setResults(arrayOf(arrayOf(name, size)))
        })
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        step("选择文件上传")
        // Delivers the Uri as the result of an open-document request, as if the picker had
        // returned, and settle() then lets the app react before the next check.
        shadowOf(activity).receiveResult(Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*"), Activity.RESULT_OK, Intent().setData(uri))
        settle()
    }

    @Test
    fun m13_note_written_read_back_and_deleted_in_the_same_filter() {
        val walker = open("云笔记").steps("新建笔记", "=购物清单", "=牛奶和面包", "=待办", "保存")
        walker.shows("status: 云笔记已保存", "  - 购物清单 | 牛奶和面包；待办")
        walker.steps("新建笔记", "=读书", "=三体", "保存", "标签：待办", "购物清单")
        walker.shows("field: 牛奶和面包 (正文)").step("删除").shows("status: 云笔记已删除", "显示全部笔记", "共0篇")
        walker.step("显示全部笔记").shows("  - 读书 | 三体")
        assertFalse(walker.screen().contains("购物清单"))
    }

    @Test
    fun m14_ledger_record_added_in_cents_counted_and_deleted() {
        val walker = open("云记账").steps("记一笔", "=12.5", "=餐饮", "=午饭", "保存", "记一笔", "收入", "=3000", "=工资", "保存")
        walker.shows("本月支出：12.50元", "总结余：2987.50元").steps("分类统计", "支出：餐饮").shows("  - 支出12.50元，餐饮 | ")
        walker.steps("back", "back", "收支记录", "收入3000.00元，工资", "删除").shows("  - 支出12.50元，餐饮")
        assertFalse(walker.screen().contains("工资"))
        walker.steps("back", "月度统计").shows("收入0.00元，支出12.50元，结余-12.50元")
    }

    @Test
    fun m15_text_uploaded_read_back_replaced_and_cleared() {
        val walker = open("云剪切").steps("上传文字", "=明天九点开会", "上传")
        walker.shows("status: 云剪切上传成功，共6个字符，已保存", "  - 明天九点开会 | 共6个字符")
        walker.steps("明天九点开会", "上传文字", "上传").shows("已覆盖原有内容")
        walker.steps("清空云剪切", "清空").shows("status: 云剪切已清空。", "  - 云剪切当前为空")
    }

    @Test
    fun m15_file_picked_uploaded_replaced_downloaded_and_cleared() {
        val walker = open("云剪切").step("文件云剪切").pick("notes.txt", "hello cloud".toByteArray())
        walker.shows("文件：notes.txt，大小11字节。").step("上传").shows("status: 文件云剪切上传成功：notes.txt，大小11字节", "  - 当前文件：notes.txt")
        walker.pick("b.txt", "second".toByteArray()).shows("将覆盖当前文件notes.txt。").step("上传").shows("  - 当前文件：b.txt")
        walker.step("下载当前文件").shows("status: 已开始下载b.txt")
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Reads the most recent request queued with DownloadManager (index requestCount - 1) and
        // keeps only its path and query, joined to base, so the file is fetched from this server
        // and must equal the second upload.
        val link = shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri
        assertEquals("second", URL("$base${link.encodedPath}?${link.encodedQuery}").readText())
        walker.step("清空文件云剪切").shows("status: 文件云剪切已清空。", "  - 文件云剪切当前为空")
    }

    @Test
    fun m15_file_rules_refuse_videos_executables_and_files_over_30_mib() {
        assertTrue(CloudClipboardFileRules.isAllowed("report.PDF", "application/pdf"))
        assertFalse(CloudClipboardFileRules.isAllowed("clip.bin", "video/mp4"))
        assertFalse(CloudClipboardFileRules.isAllowed("setup.EXE", ""))
        assertFalse(CloudClipboardFileRules.isAllowed("app.zip", "application/vnd.android.package-archive"))
        val walker = open("云剪切").step("文件云剪切").pick("movie.mkv", ByteArray(4)).step("上传")
        walker.shows("该文件类型不支持，视频和可执行文件不能上传。")
        // 31_457_281 is 30 × 1024 × 1024 + 1, one byte over 30 MiB; only the declared size is that
        // large, while the stream holds just 4 bytes.
        walker.steps("取消").pick("big.pdf", ByteArray(4), size = 31_457_281).step("上传").shows("文件不能超过30MB。")
    }
}
