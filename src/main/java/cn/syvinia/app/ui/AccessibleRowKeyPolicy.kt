/*
 * Maps one key press to a primary action, a secondary action or none, given the Ctrl state, the
 * row's enabled state and whether a secondary action exists.
 */
package cn.syvinia.app.ui

import android.view.KeyEvent

internal object AccessibleRowKeyPolicy {
    fun resolve(
        keyCode: Int,
        ctrl: Boolean,
        enabled: Boolean,
        hasSecondary: Boolean,
    ): RowKeyAction {
        if (!enabled) return RowKeyAction.NONE
        // Checked before the general mapping, because otherwise Ctrl+Enter would fall through to
        // PRIMARY. Without a secondary action it still activates.
        if (ctrl && hasSecondary && keyCode == KeyEvent.KEYCODE_ENTER) return RowKeyAction.SECONDARY
        return when (keyCode) {
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_DPAD_CENTER -> RowKeyAction.PRIMARY
            else -> RowKeyAction.NONE
        }
    }
}
