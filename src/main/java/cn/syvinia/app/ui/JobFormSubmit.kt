package cn.syvinia.app.ui

import android.widget.EditText
import cn.syvinia.app.model.JobMyInfo

/**
 * Holds the values captured at creation; every call passes them unchanged to
 * NativeListActivity.jobFormSubmit.
 */
class JobFormSubmit(
    val activity: NativeListActivity,
    val info: JobMyInfo,
    val selector: NativeListActivity.JobTypeSelector,
    val title: EditText,
    val content: EditText,
    val wechat: EditText,
    val phone: EditText
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.jobFormSubmit(activity, info, selector, title, content, wechat, phone)
    }
}
