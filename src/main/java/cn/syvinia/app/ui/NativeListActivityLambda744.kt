package cn.syvinia.app.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import cn.syvinia.app.model.NoticeSettings

/**
 * Click listener holding fourteen values, several of the same widget type. Their order must match
 * NativeListActivity.lambda744, since a swap would still compile.
 */
class NativeListActivityLambda744(
    private val spinner: Spinner,
    private val list: List<*>,
    private val spinner2: Spinner,
    private val editText1: EditText,
    private val editText2: EditText,
    private val editText3: EditText,
    private val editText4: EditText,
    private val editText5: EditText,
    private val editText6: EditText,
    private val settings: NoticeSettings,
    private val textView: TextView,
    private val button: Button,
    private val activity: NativeListActivity,
    private val text: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The clicked view goes last, after every captured value.
        NativeListActivity.lambda744(spinner, list, spinner2, editText1, editText2, editText3, editText4, editText5, editText6, settings, textView, button, activity, text, view)
    }
}
