/*
 * Holds the same kinds of values, in the same order, as NativeListActivityLambda654, but invoking
 * it calls NativeListActivity.invokeLambda655 instead.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda655(
    val activity: NativeListActivity,
    val typeSpinner: Spinner,
    val levelSpinner: Spinner,
    val input: EditText,
    val regionSpinner: Spinner,
    val categorySpinner: Spinner,
    val ref: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    /**
     * Order matters because the target takes the activity, type, level, input, region, category,
     * ObjectRef and view positionally.
     */
    override fun invoke() {
        NativeListActivity.invokeLambda655(activity, typeSpinner, levelSpinner, input, regionSpinner, categorySpinner, ref, view)
    }
}
