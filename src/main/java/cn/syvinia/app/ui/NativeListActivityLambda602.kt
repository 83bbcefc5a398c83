package cn.syvinia.app.ui

import android.widget.EditText
import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.TopSettings

class NativeListActivityLambda602(
    val activity: NativeListActivity,
    val detail: ResourceDetail,
    val settings: TopSettings,
    val titleInput: EditText,
    val nameInput: EditText,
    val phoneInput: EditText,
    val emailInput: EditText,
    val selector: NativeListActivity.ResourceChannelSelector,
    val addressInput: EditText,
    val remarkInput: EditText,
    val noteInput: EditText
) : () -> Unit {
    /**
     * Seven EditTexts share a type; argument order must match invokeLambda602 exactly, since a
     * swap still compiles.
     */
    override fun invoke() {
        NativeListActivity.invokeLambda602(activity, detail, settings, titleInput, nameInput, phoneInput, emailInput, selector, addressInput, remarkInput, noteInput)
    }
}
