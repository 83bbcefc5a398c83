package cn.syvinia.app.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class NativeListActivityLambda1163(
    val dialog: AlertDialog,
    val view: TextView,
    val input: EditText,
    val ref: Ref.ObjectRef<*>,
    val nameInput: EditText,
    val phoneInput: EditText,
    val addressInput: EditText,
    val ref1: Ref.ObjectRef<*>,
    val startTime: Ref.LongRef,
    val endTime: Ref.LongRef,
    val activity: NativeListActivity,
    val ref2: Ref.ObjectRef<*>,
    val callback: () -> Unit
) : DialogInterface.OnShowListener {
    /**
     * Runs each time the dialog is shown; the possibly null dialogInterface is passed on as given.
     */
    override fun onShow(dialogInterface: DialogInterface?) {
        // startTime and endTime are passed as LongRef boxes, so values the callee sets are seen by
        // every other holder.
        NativeListActivity.invokeLambda1163(dialog, view, input, ref, nameInput, phoneInput, addressInput, ref1, startTime, endTime, activity, ref2, callback, dialogInterface)
    }
}
