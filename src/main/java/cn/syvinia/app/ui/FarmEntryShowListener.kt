/*
 * Gives the farm entry dialog's positive and negative buttons spoken descriptions once it is
 * shown. It needs the shared dialog reference set before showing, or it throws; a missing button
 * is skipped.
 */
package cn.syvinia.app.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class FarmEntryShowListener(
    private val dialog: Ref.ObjectRef<AlertDialog?>
) : DialogInterface.OnShowListener {
    override fun onShow(shownDialog: DialogInterface?) {
        val current = dialog.element
            ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
        current.getButton(DialogInterface.BUTTON_POSITIVE)?.contentDescription = "已阅读，继续"
        current.getButton(DialogInterface.BUTTON_NEGATIVE)?.contentDescription = "返回休闲娱乐"
    }
}
