package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Carries two string lists with their spinners, plus six more spinners. The argument order must
 * match NativeListActivity.lambda885 exactly, because same-typed parameters swapped would still
 * compile.
 */
class NativeListActivityLambda885(
    private val list: List<String>,
    private val spinner: Spinner,
    private val list2: List<String>,
    private val spinner2: Spinner,
    private val activity: NativeListActivity,
    private val spinner3: Spinner,
    private val spinner4: Spinner,
    private val spinner5: Spinner,
    private val spinner6: Spinner,
    private val spinner7: Spinner,
    private val spinner8: Spinner,
    private val editText: EditText,
    private val ref: Ref.ObjectRef<String?>,
    private val textView: TextView
) : Function0<Unit> {

    override fun invoke(): Unit =
        NativeListActivity.lambda885(list, spinner, list2, spinner2, activity, spinner3, spinner4, spinner5, spinner6, spinner7, spinner8, editText, ref, textView)
}
