/*
 * Acts as an alert dialog's show listener, forwarding every captured value plus the shown
 * DialogInterface to NativeListActivity.lambda961.
 */
package cn.syvinia.app.ui

import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.AssessmentBilling
import cn.syvinia.app.model.AssessmentResult
import kotlin.jvm.internal.Ref

class NativeListActivityOnShowLambda961(
    private val dialog: AlertDialog,
    private val billing: AssessmentBilling?,
    private val value: Double,
    private val confirmed: Ref.BooleanRef,
    private val activity: NativeListActivity,
    private val message: String,
    private val result: AssessmentResult,
    private val flag: Boolean,
    private val button: Button
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        NativeListActivity.lambda961(dialog, billing, value, confirmed, activity, message, result, flag, button, di)
    }
}
