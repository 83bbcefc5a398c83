package cn.syvinia.app.ui

import android.widget.EditText
import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.TopSettings

class ResourceFormSubmit(
    val activity: NativeListActivity,
    val detail: ResourceDetail,
    val settings: TopSettings,
    val title: EditText,
    val audio: EditText,
    val intro: EditText,
    val size: EditText,
    val selector: NativeListActivity.ResourceChannelSelector,
    val address: EditText,
    val code: EditText,
    val password: EditText
) : () -> Unit {
    /**
     * Seven EditTexts share a type; argument order must match resourceFormSubmit exactly, since a
     * swap still compiles.
     */
    override fun invoke() {
        NativeListActivity.resourceFormSubmit(activity, detail, settings, title, audio, intro, size, selector, address, code, password)
    }
}
