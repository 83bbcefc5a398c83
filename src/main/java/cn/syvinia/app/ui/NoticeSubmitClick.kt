package cn.syvinia.app.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import cn.syvinia.app.model.NoticeSettings

/**
 * Click listener holding fourteen values, several of the same widget type. Their order must match
 * NativeListActivity.noticeSubmitClick, since a swap would still compile.
 */
class NoticeSubmitClick(
    private val scope: Spinner,
    private val dayValues: List<*>,
    private val days: Spinner,
    private val title: EditText,
    private val body: EditText,
    private val linkName: EditText,
    private val linkUrl: EditText,
    private val wechat: EditText,
    private val phone: EditText,
    private val settings: NoticeSettings,
    private val status: TextView,
    private val button: Button,
    private val activity: NativeListActivity,
    private val actionId: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The clicked view goes last, after every captured value.
        NativeListActivity.noticeSubmitClick(scope, dayValues, days, title, body, linkName, linkUrl, wechat, phone, settings, status, button, activity, actionId, view)
    }
}
