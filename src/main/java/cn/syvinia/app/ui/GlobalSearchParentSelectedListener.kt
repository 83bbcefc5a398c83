/*
 * Handles a choice in a spinner whose positions index the children of the parent option currently
 * chosen in `parentSelector`. It writes that child to the shared `selectedSource` reference and
 * into the activity's global search state. The shared `updatingSelectors` flag mutes it while
 * selectors are being changed.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import cn.syvinia.app.repository.GlobalSearchSource
import kotlin.jvm.internal.Ref

internal class GlobalSearchParentSelectedListener(
    private val updatingSelectors: Ref.BooleanRef,
    private val parents: List<NativeListActivity.GlobalSearchParentOption>,
    private val parentSelector: Spinner,
    private val selectedSource: Ref.ObjectRef<GlobalSearchSource>,
    private val activity: NativeListActivity,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // While the shared flag is set, the event is ignored, so selection changes made while it
        // is raised leave the state untouched.
        if (updatingSelectors.element) return
        val parent = parents.getOrNull(parentSelector.selectedItemPosition) ?: return
        // An out-of-range index in either list returns without changes; for example, `pos` 3 when
        // the parent has three children.
        val child = parent.children.getOrNull(pos) ?: return
        selectedSource.element = child
        // `copy` keeps every other state field and replaces only the parent code and the source,
        // so both stay paired.
        activity.globalSearchState = activity.globalSearchState.copy(
            parentCode = parent.code,
            source = child,
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
