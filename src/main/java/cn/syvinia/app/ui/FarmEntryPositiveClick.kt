/*
 * Handles the farm entry dialog's positive button by passing true to resolveFarmEntryAnnouncement,
 * unlike the cancel and negative handlers, which pass false.
 */
package cn.syvinia.app.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class FarmEntryPositiveClick(
    private val resolved: Ref.BooleanRef,
    private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        resolveFarmEntryAnnouncement(resolved, continuation, true)
    }
}
