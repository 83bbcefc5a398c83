package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda1548(
    val list: List<*>,
    val spinner: Spinner,
    val activity: NativeListActivity,
    val nameInput: EditText,
    val codeInput: EditText,
    val levelSpinner: Spinner,
    val typeSpinner: Spinner,
    val startInput: EditText,
    val endInput: EditText,
    val quotaInput: EditText,
    val regionSpinner: Spinner,
    val feeInput: EditText,
    val limitInput: EditText,
    val countInput: EditText,
    val noteInput: EditText,
    val remarkInput: EditText,
    val tagInput: EditText,
    val statusSpinner: Spinner,
    val ref: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    /**
     * Many EditText and Spinner arguments share a type; keep this order matched to
     * invokeLambda1548 or values land in wrong fields.
     */
    override fun invoke() {
        NativeListActivity.invokeLambda1548(list, spinner, activity, nameInput, codeInput, levelSpinner, typeSpinner, startInput, endInput, quotaInput, regionSpinner, feeInput, limitInput, countInput, noteInput, remarkInput, tagInput, statusSpinner, ref, view)
    }
}
