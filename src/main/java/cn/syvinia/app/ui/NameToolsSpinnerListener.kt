/*
 * Listens to the name-tool spinner. When a different tool is picked, it replaces nameToolsState
 * with a copy that holds the new tool, a selection message and no error, then redraws the
 * name-tools home screen.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.AdapterView

/**
 * 起名工具选择监听。
 *
 * 选中后切换 `nameToolsState.tool` 并整页重绘；
 * 仅当工具类型真的变化时才重绘。
 */
internal class NameToolsSpinnerListener(
    private val tools: List<Pair<String, String>>,
    private val activity: NativeListActivity
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A position with no entry in tools yields null, and the selection is ignored.
        val selectedType = tools.getOrNull(position)?.first ?: return
        if (selectedType == activity.nameToolsState.tool) return
        activity.nameToolsState = activity.nameToolsState.copy(
            tool = selectedType,
            result = "已选择${tools.getOrNull(position)?.second ?: "起名查名"}。",
            error = null
        )
        activity.showNameToolsHome()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // 保持旧工具类型，不做任何状态改动。
    }
}
