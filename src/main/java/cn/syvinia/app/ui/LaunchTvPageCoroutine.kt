package cn.syvinia.app.ui

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

// Runs the given TV page block in a new coroutine.
internal fun NativeListActivity.launchTvPage(block: suspend () -> Unit) {
    // lifecycleScope cancels the block when the activity is destroyed.
    lifecycleScope.launch {
        block()
    }
}
