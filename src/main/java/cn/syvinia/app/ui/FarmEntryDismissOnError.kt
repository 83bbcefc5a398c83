/*
 * Dismisses the dialog held in the shared reference whatever error, or null, it receives, and
 * throws if the reference has not been set yet.
 */
package cn.syvinia.app.ui

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class FarmEntryDismissOnError(
    private val dialog: Ref.ObjectRef<AlertDialog?>
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        val current = dialog.element
            ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
        current.dismiss()
    }
}
