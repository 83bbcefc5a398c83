/*
 * Forwards each selection in `sourceSelector` to `renderGlobalSearchHomeUpdateSourceSelector`,
 * passing the chosen position and the same shared references. This listener does no checks of its
 * own, and the `updatingSelectors` flag is handed on rather than tested here.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import cn.syvinia.app.repository.GlobalSearchSource
import kotlin.jvm.internal.Ref

internal class GlobalSearchSourceSelectedListener(
    private val parents: List<NativeListActivity.GlobalSearchParentOption>,
    private val updatingSelectors: Ref.BooleanRef,
    private val sourceSelector: Spinner,
    private val activity: NativeListActivity,
    private val selectedSource: Ref.ObjectRef<GlobalSearchSource>,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The `position` the spinner reports becomes `selectedIndex`; the listener itself reads no
        // state.
        renderGlobalSearchHomeUpdateSourceSelector(
            parents = parents,
            updatingSelectors = updatingSelectors,
            sourceSelector = sourceSelector,
            activity = activity,
            selectedSource = selectedSource,
            selectedIndex = position,
        )
    }

    /**
     * Losing the selection changes nothing, so the last chosen source stays in effect.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
