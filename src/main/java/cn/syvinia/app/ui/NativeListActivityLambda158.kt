package cn.syvinia.app.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class NativeListActivityLambda158(
    val ref: Ref.ObjectRef<*>,
    val nameInput: EditText,
    val phoneInput: EditText,
    val emailInput: EditText,
    val addressInput: EditText,
    val view: TextView,
    val ref1: Ref.ObjectRef<*>,
    val startTime: Ref.LongRef,
    val endTime: Ref.LongRef,
    val button: Button,
    val activity: NativeListActivity,
    val ref2: Ref.ObjectRef<*>,
    val dialog: AlertDialog,
    val callback: () -> Unit
) : () -> Unit {
    /**
     * A plain no-argument callback that forwards the captured dialog, button and boxes to
     * invokeLambda158.
     */
    override fun invoke() {
        NativeListActivity.invokeLambda158(ref, nameInput, phoneInput, emailInput, addressInput, view, ref1, startTime, endTime, button, activity, ref2, dialog, callback)
    }
}
