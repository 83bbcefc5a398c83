/*
 * Treats cancelling the farm entry dialog as declining by passing the shared resolved flag and
 * waiting continuation to resolveFarmEntryAnnouncement with false.
 */
package cn.syvinia.app.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class FarmEntryCancelListener(
    private val resolved: Ref.BooleanRef,
    private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        resolveFarmEntryAnnouncement(resolved, continuation, false)
    }
}
