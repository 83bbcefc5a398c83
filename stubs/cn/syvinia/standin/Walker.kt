// The user's hands and eyes for `stubs/walk` and the tests: starts an activity under Robolectric,
// follows each activity the app starts (handing results back), presses what a step names and prints
// the screen as text. A stand-in for a person, nothing more.
package cn.syvinia.standin

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.recyclerview.widget.RecyclerView
import cn.syvinia.app.playback.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog

class Walker(private val server: StandInServer) {
    private val stack = ArrayDeque<Pair<ActivityController<out Activity>, Intent>>()
    val log = StringBuilder()

    val activity: Activity get() = stack.last().first.get()

    /** The app's PlaybackService, bound the way MediaController binds it on a device (Robolectric binds none itself). */
    val playback: ServiceController<PlaybackService> by lazy(::bindPlayback)
    private var playbackBound = false

    private fun bindPlayback(): ServiceController<PlaybackService> =
        Robolectric.buildService(PlaybackService::class.java).create().also { service ->
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, PlaybackService::class.java),
                service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
            )
            playbackBound = true
        }

    /** The player still loading what it was asked to play. */
    private fun playbackBusy(): Boolean =
        playbackBound && playback.get().sessions.any { it.player.playbackState == Player.STATE_BUFFERING }

    fun start(activityClass: Class<out Activity>): Walker = start(Intent(RuntimeEnvironment.getApplication(), activityClass))

    /** Starts the activity of [intent], with its extras, as a caller of that screen would. */
    fun start(intent: Intent): Walker {
        // AndroidViewModelFactory keeps the first Application of the JVM; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        launch(intent)
        settle()
        return this
    }

    /** A step: the visible text of a row, button or checkbox to press, `~ROW` to long-press a row, `=TEXT` to type, or `back`. */
    fun step(step: String): Walker {
        log.append("> ").append(step).append('\n')
        when {
            step == "back" -> back()
            step.startsWith("=") -> type(step.substring(1))
            step.startsWith("~") -> press(step.substring(1), long = true)
            else -> press(step)
        }
        settle()
        return this
    }

    fun steps(vararg all: String): Walker = apply { all.forEach(::step) }

    /** Waits until the app's work for the step is done: no request open, the screen unchanged. */
    fun settle() {
        val deadline = System.currentTimeMillis() + 30_000
        var last = ""
        var stableRounds = 0
        while (System.currentTimeMillis() < deadline && stableRounds < 8) {
            shadowOf(Looper.getMainLooper()).idle()
            followActivities()
            Thread.sleep(25)
            val now = if (stack.isEmpty()) "" else screen()
            if (now == last && !server.busy && !backgroundBusy() && !playbackBusy()) stableRounds++ else stableRounds = 0
            last = now
        }
        log.append(if (stack.isEmpty()) "(the app is closed)\n" else screen())
    }

    val closed: Boolean get() = stack.isEmpty()

    /** A coroutine worker or an HTTP call still running (idle threads park). */
    private fun backgroundBusy(): Boolean = Thread.getAllStackTraces().keys.any {
        (it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("OkHttp ")) && it.state == Thread.State.RUNNABLE
    }

    fun screen(): String = buildString {
        append("== ").append(activity.javaClass.simpleName).append('\n')
        describe(activity.window.decorView, this)
        openDialog()?.let { dialog ->
            append("-- dialog\n")
            describe(dialog.window!!.decorView, this)
        }
    }

    private fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        stack.lastOrNull()?.first?.pause()?.stop()
        stack.addLast(Robolectric.buildActivity(type, intent).setup() to intent)
    }

    private fun followActivities() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val started = app.nextStartedActivity ?: break
            val component = started.component
            if (component != null && component.packageName == RuntimeEnvironment.getApplication().packageName) {
                launch(started)
            } else {
                // Intents for other packages are only logged and never launched, where a device
                // would open the other app.
                log.append("(started outside the app: ").append(started).append(")\n")
            }
        }
        while (stack.isNotEmpty() && activity.isFinishing) {
            val (controller, intent) = stack.removeLast()
            val finished = shadowOf(controller.get())
            controller.pause().stop().destroy()
            val parent = stack.lastOrNull() ?: break
            shadowOf(parent.first.get()).receiveResult(intent, finished.resultCode, finished.resultIntent)
            parent.first.restart().start().resume()
        }
    }

    private fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun root(): View = openDialog()?.window?.decorView ?: activity.window.decorView

    private fun back() {
        val dialog = openDialog()
        when {
            dialog != null -> dialog.cancel()
            activity is ComponentActivity -> (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            else -> @Suppress("DEPRECATION") activity.onBackPressed()
        }
    }

    private fun type(text: String) {
        val field = views(root()).filterIsInstance<EditText>().firstOrNull { it.isShown && it.text.isEmpty() }
            ?: error("no empty field to type into")
        // setText puts the whole string in at once, with no key events and no change of focus,
        // unlike typing on a device; the field chosen is the first shown empty one, not the
        // focused one.
        field.setText(text)
    }

    private fun press(text: String, long: Boolean = false) {
        val root = root()
        views(root).firstOrNull { view ->
            view.isShown && (view is Button || view is CompoundButton || view is ImageButton || view is Spinner) &&
                label(view) == text
        }?.let { view ->
            check(view.isEnabled) { "\"$text\" is not enabled" }
            // A disabled control makes the step fail, whereas on a device a tap on it is simply
            // ignored; performClick alone would run the click listener even on a disabled view.
            view.performClick()
            return
        }
        for (list in views(root).filterIsInstance<RecyclerView>().filter { it.isShown }) {
            val position = rowTexts(list).indexOfFirst { it.firstOrNull() == text }
            if (position < 0) continue
            list.scrollToPosition(position)
            list.measure(
                View.MeasureSpec.makeMeasureSpec(list.width.coerceAtLeast(480), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height.coerceAtLeast(800), View.MeasureSpec.EXACTLY),
            )
            list.layout(list.left, list.top, list.right, list.bottom.coerceAtLeast(list.top + 800))
            val holder = list.findViewHolderForAdapterPosition(position) ?: error("row \"$text\" not laid out")
            if (long) holder.itemView.performLongClick() else holder.itemView.performClick()
            return
        }
        for (list in views(root).filterIsInstance<AbsListView>().filter { it.isShown }) {
            val adapter = list.adapter ?: continue
            for (i in 0 until adapter.count) {
                // The adapter is asked for a new row view with no recycled one, and this row is
                // never attached to the list, so the press goes to a separate copy rather than the
                // row shown on screen.
                val item = adapter.getView(i, null, list)
                // A button of the row by its label; the row by its first text (its own listener, else the list's).
                views(item).firstOrNull { it is ImageButton && label(it) == text }?.let { it.performClick(); return }
                if (texts(item).firstOrNull() == text) {
                    if (!list.performItemClick(item, i, adapter.getItemId(i))) item.performClick()
                    return
                }
            }
        }
        error("nothing to press named \"$text\"")
    }

    private fun describe(root: View, out: StringBuilder) {
        for (view in views(root)) {
            if (!view.isShown) continue
            val disabled = if (view.isEnabled) "" else " (disabled)"
            when (view) {
                is CheckBox -> out.append(if (view.isChecked) "[x] " else "[ ] ").append(view.text).append(disabled).append('\n')
                is EditText -> out.append("field: ").append(view.text).append(" (").append(view.hint ?: "").append(")\n")
                is Button -> out.append("[").append(view.text).append("]").append(disabled).append('\n')
                is ImageButton -> out.append("[").append(view.contentDescription ?: "").append("]").append(disabled).append('\n')
                is TextView -> if (view.text.isNotBlank()) {
                    val kind = when {
                        view.isAccessibilityHeading -> "title: "
                        view.accessibilityLiveRegion != View.ACCESSIBILITY_LIVE_REGION_NONE -> "status: "
                        else -> ""
                    }
                    out.append(kind).append(view.text).append('\n')
                }
                is RecyclerView -> rowTexts(view).forEach { out.append("  - ").append(it.joinToString(" | ")).append('\n') }
                is AbsListView -> view.adapter?.let { adapter ->
                    for (i in 0 until adapter.count) {
                        out.append("  - ").append(texts(adapter.getView(i, null, view)).joinToString(" | ")).append('\n')
                    }
                }
            }
        }
    }

    /** The texts of each row of a list, as its adapter binds them. */
    @Suppress("UNCHECKED_CAST")
    private fun rowTexts(list: RecyclerView): List<List<String>> {
        val adapter = list.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return emptyList()
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            texts(holder.itemView)
        }
    }

    private fun texts(item: View): List<String> = views(item)
        .filterIsInstance<TextView>()
        .filter { it.visibility == View.VISIBLE && it.text.isNotBlank() }
        .map { it.text.toString() }

    /** A spinner is pressed by the choice it shows, which opens its list of choices. */
    private fun label(view: View): String = (view as? Spinner)?.selectedItem?.toString()
        ?: (view as? TextView)?.text?.toString() ?: view.contentDescription?.toString().orEmpty()

    private fun views(root: View): List<View> = buildList {
        fun visit(view: View) {
            add(view)
            if (view is ViewGroup && view !is RecyclerView && view !is AbsListView) {
                for (i in 0 until view.childCount) visit(view.getChildAt(i))
            }
        }
        visit(root)
    }
}
