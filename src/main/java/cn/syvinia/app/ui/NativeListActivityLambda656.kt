/*
 * Captures the activity, a string, name and phone inputs, five spinners, an ObjectRef and a text
 * view, and each invoke passes all eleven, in constructor order, to
 * NativeListActivity.invokeLambda656.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda656(
    val activity: NativeListActivity,
    val value: String,
    val nameInput: EditText,
    val typeSpinner: Spinner,
    val levelSpinner: Spinner,
    val regionSpinner: Spinner,
    val phoneInput: EditText,
    val categorySpinner: Spinner,
    val subjectSpinner: Spinner,
    val ref: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    /**
     * The string is fixed at construction, while the widgets are only references and hold whatever
     * state they have when this runs.
     */
    override fun invoke() {
        NativeListActivity.invokeLambda656(activity, value, nameInput, typeSpinner, levelSpinner, regionSpinner, phoneInput, categorySpinner, subjectSpinner, ref, view)
    }
}
