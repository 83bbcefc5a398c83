package cn.syvinia.app.ui

import android.widget.EditText
import cn.syvinia.app.model.JobMyInfo

/**
 * Holds the values captured at creation; every call passes them unchanged to
 * NativeListActivity.invokeLambda1064.
 */
class NativeListActivityLambda1064(
    val activity: NativeListActivity,
    val info: JobMyInfo,
    val selector: NativeListActivity.JobTypeSelector,
    val firstInput: EditText,
    val secondInput: EditText,
    val thirdInput: EditText,
    val fourthInput: EditText
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda1064(activity, info, selector, firstInput, secondInput, thirdInput, fourthInput)
    }
}
