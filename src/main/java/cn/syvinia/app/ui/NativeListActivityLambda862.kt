package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import cn.syvinia.app.model.TutorialDetail
import kotlin.jvm.internal.Ref

/**
 * Passes its captured values in this order to NativeListActivity.lambda862. ref is shared, and its
 * element may be null.
 */
class NativeListActivityLambda862(
    private val ref: Ref.ObjectRef<String?>,
    private val activity: NativeListActivity,
    private val detail: TutorialDetail,
    private val list: List<String>,
    private val spinner: Spinner,
    private val editText1: EditText,
    private val editText2: EditText
) : Function0<Unit> {

    override fun invoke(): Unit =
        NativeListActivity.lambda862(ref, activity, detail, list, spinner, editText1, editText2)
}
