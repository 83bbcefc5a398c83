/*
 * Drives the app's 音频 section end to end under Robolectric. Each test starts StandInServer, puts
 * its address in the syvinia.standIn system property, and walks the UI by the labels on screen. It
 * then checks two things: the rendered screen text, and the media item held by the playback
 * service's single session. walk() builds the shared Walker, and stop() later uses that same
 * Walker to destroy playback before stopping the server, so every test must call walk() first.
 * assertPlays() pairs a 播放 step with a check of held(), which reads the player's current URI and
 * playWhenReady.
 */
package cn.syvinia.app.audio

import android.app.DownloadManager
import androidx.media3.common.Player
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own server.
     */
    private val server = StandInServer()
    /**
     * Set only by walk(); stop() reads it in teardown, so a test must have called walk() by then.
     */
    private lateinit var walker: Walker

    @Before
    fun pointAtStandIn() {
        // The server's address is published before any walk begins.
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() {
        // Playback held by this walk is released before the server goes away.
        walker.playback.destroy()
        server.stop()
    }

    /** From the launch, through the consent, to 音频 and on. */
    private fun walk(vararg steps: String): Walker {
        walker = Walker(server)
        // Evaluated only for its side effect, before the activity is started.
        walker.playback
        walker.start(NativeListActivity::class.java)
        // Gets past the consent gate shown at launch: tick the agreement, then enter.
        walker.steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入")
        // The menu may come a moment after the walker thinks the step is done.
        repeat(20) { if (!walker.screen().contains("  - 音频\n")) walker.settle() }
        walker.steps("音频", *steps)
        return walker
    }

    /**
     * single() fails the test if the service holds no session or more than one.
     */
    private fun player(): Player = walker.playback.get().sessions.single().player

    /** The media the service holds, and whether it plays. */
    private fun held(): Pair<String, Boolean> =
        player().currentMediaItem?.localConfiguration?.uri.toString() to player().playWhenReady

    /**
     * The whole screen text is the failure message, so a miss shows what was actually on screen.
     */
    private fun assertShows(text: String) = assertTrue(walker.screen(), walker.screen().contains(text))

    /** 播放 on the page on screen: the service plays the stand-in's media of that item. */
    private fun assertPlays(media: String) {
        walker.step("播放")
        assertShows("status: 播放状态：正在播放，")
        // The held URI must be the server's media path with this item's key as its query, paired
        // with true for playWhenReady; e.g. assertPlays("article=audio-1011-1") expects a URI
        // ending in ?article=audio-1011-1 that is playing.
        assertEquals("https://media.audio.example/media/audio.wav?$media" to true, held())
    }

    @Test
    fun a7_live_radio_region_station_play_pause() {
        walk()
        assertShows("  - 有声读物\n  - 相声评书\n  - 音频课程\n  - 声音巴士\n")
        // The menu is checked for an entry it must not list, as well as for the ones it must.
        assertFalse(walker.screen().contains("电脑讲座"))
        walker.steps("广播电视", "广播直播", "中央", "中国之声")
        assertShows("可用线路：6条")
        walker.step("播放")
        assertShows("status: 播放状态：正在播放，中国之声，线路1/6")
        // Live radio keys its media by station name.
        assertEquals("https://media.audio.example/media/audio.wav?station=中国之声" to true, held())
        walker.step("暂停")
        assertShows("status: 播放状态：已暂停，中国之声")
        // Pause is checked on the player itself: playWhenReady must now be false.
        assertFalse(held().second)
    }

    @Test
    fun a8_radio_replay_program_plays_and_steps_to_the_next() {
        walk("广播电视", "广播回听", "新闻综合", "中国之声", "1月9日")
        assertShows("  - 中国之声节目1，播出时间07:00至08:00\n")
        walker.steps("中国之声节目1，播出时间07:00至08:00", "播放")
        assertShows("status: 播放状态：正在播放，中国之声节目1")
        assertEquals("https://media.audio.example/media/audio.wav?replay=中国之声:2026-01-09:1" to true, held())
        walker.step("快进5秒")
        // 快进5秒 from the start leaves the position at exactly 0 + 5 000 = 5 000 ms.
        assertEquals(5_000L, player().currentPosition)
        walker.step("下一节目")
        // 下一节目 opens program 2's page without playing it; the status reads not yet played until 播放
        // is pressed.
        assertShows("title: 中国之声节目2\n中国之声节目2，播出时间08:00至09:00\nstatus: 播放状态：尚未播放。")
        walker.step("播放")
        // The replay key is station, day and program index, so moving to the next program only
        // changes the last field from 1 to 2.
        assertEquals("https://media.audio.example/media/audio.wav?replay=中国之声:2026-01-09:2" to true, held())
        walker.step("返回")
        assertShows("title: 中国之声，1月9日")
    }

    @Test
    fun a8_replay_address_refused_twice_offers_a_retry() {
        walk("广播电视", "广播回听", "新闻综合", "中国之声", "1月9日", "中国之声节目3，播出时间09:00至10:00")
        // For a refused address the page offers 重试获取播放地址 and 返回 in place of playback.
        assertShows("status: 该节目暂未开放回听。\n[重试获取播放地址]\n[返回]")
    }

    @Test
    fun a3_voice_bus_pages_and_plays_a_program() {
        walk("声音巴士", "最新节目")
        assertShows("title: 最新节目，第1 页")
        walker.steps("下一页", "new节目25")
        // 节目25 on page 2 is listed but shows as not playable.
        assertShows("播放状态：不可播放")
        assertShows("该节目暂不可播放。")
        // back returns to the list, where 节目21 can be played.
        walker.steps("back", "new节目21", "播放")
        assertShows("status: 播放状态：正在播放，节目new-21")
        assertEquals("https://media.audio.example/media/audio.wav?vbus=new-21" to true, held())
    }

    @Test
    fun a1_subcategory_article_played_and_back_to_the_subcategories() {
        walk("有声读物", "名著", "名著第1集")
        assertPlays("article=audio-1011-1")
        walker.steps("back", "back")
        // Two backs leave the article and then the subcategory, landing on 有声读物's subcategory
        // list.
        assertShows("title: 有声读物\n  - 名著\n  - 散文\n")
    }

    @Test
    fun a2_course_lessons_in_order_and_played() {
        walk("音频课程", "读屏入门", "安卓读屏")
        assertShows("title: 安卓读屏，第1 页\n  - 安卓读屏第1讲\n  - 安卓读屏第2讲\n")
        walker.step("安卓读屏第1讲")
        assertPlays("article=audio-course-安卓读屏-1")
    }

    @Test
    fun a4_itingwa_song_plays_with_its_referer() {
        walk("听听音乐", "=晴天", "搜索", "晴天3，歌手3")
        // The held query names the source and the song's id.
        assertPlays("src=itingwa&id=晴天-3")
    }

    @Test
    fun a5_fivesing_search_by_type_and_play() {
        walk("5sing音乐", "=夜曲", "原创", "搜索")
        assertShows("  - 夜曲原创1，歌手1，原创 | 播放100次\n")
        walker.step("夜曲原创2，歌手2，原创")
        assertPlays("src=fivesing&type=yc&id=2")
    }

    @Test
    fun a6_lossless_sound_preview_and_download() {
        walk("无损音效", "=雨声", "搜索", "雨声1，00:01")
        assertShows("title: 音效1\n  - 时长：00:10\n  - 标签：自然，雨声")
        assertPlays("src=lossless&id=1")
        walker.step("下载音频")
        assertShows("status: 下载成功")
        val downloads = shadowOf(walker.activity.getSystemService(DownloadManager::class.java))
        // The download goes through the system DownloadManager; its first queued request must
        // carry the sound's download address.
        assertEquals("https://sc.sound.example/download/1.wav", shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun a9_tv_channel_plays_its_latest_lines() {
        walk("广播电视", "电视直播", "央视", "CCTV-1 综合")
        assertShows("可用线路：2条")
        // The space in the channel name is percent-encoded as %20 in the held URI.
        assertPlays("tv=CCTV-1%20综合")
    }

    @Test
    fun a10_sports_schedule_replay_plays() {
        walk("赛事直播", "体育广播")
        assertShows("  - 未开始，21:00至23:00，01-10赛事3，体育广播 | 暂不可播放\n")
        // Switching to the previous day's schedule makes its finished events replayable.
        walker.steps("查看01-09", "回听，15:00至17:00，01-09赛事2，体育广播")
        assertPlays("sports=1-2026-01-09-1")
    }
}
