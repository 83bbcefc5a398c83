/*
 * Handles the farm entry dialog's negative button by passing the shared resolved flag and
 * continuation to resolveFarmEntryAnnouncement with false, as cancel does.
 */
package cn.syvinia.app.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class FarmEntryNegativeClick(
    private val resolved: Ref.BooleanRef,
    private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        resolveFarmEntryAnnouncement(resolved, continuation, false)
    }
}
