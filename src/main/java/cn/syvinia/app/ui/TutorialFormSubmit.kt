package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import cn.syvinia.app.model.TutorialDetail
import kotlin.jvm.internal.Ref

/**
 * Passes its captured values in this order to NativeListActivity.tutorialFormSubmit. status is
 * shared, and its element may be null.
 */
class TutorialFormSubmit(
    private val status: Ref.ObjectRef<String?>,
    private val activity: NativeListActivity,
    private val detail: TutorialDetail,
    private val categoryIds: List<String>,
    private val spinner: Spinner,
    private val title: EditText,
    private val body: EditText
) : Function0<Unit> {

    override fun invoke(): Unit =
        NativeListActivity.tutorialFormSubmit(status, activity, detail, categoryIds, spinner, title, body)
}
