/*
 * Bundles the activity, ten edit texts, four check boxes and a spinner so that invoking the object
 * runs NativeListActivity.invokeLambda1337 with them.
 */
package cn.syvinia.app.ui

import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner

class NativeListActivityLambda1337(
    val activity: NativeListActivity,
    val nameInput: EditText,
    val phoneInput: EditText,
    val emailInput: EditText,
    val addressInput: EditText,
    val companyInput: EditText,
    val titleInput: EditText,
    val schoolInput: EditText,
    val majorInput: EditText,
    val startInput: EditText,
    val endInput: EditText,
    val firstCheck: CheckBox,
    val secondCheck: CheckBox,
    val thirdCheck: CheckBox,
    val fourthCheck: CheckBox,
    val spinner: Spinner
) : () -> Unit {
    override fun invoke() {
        // Arguments go in constructor order. Only widget references are held, so anything the
        // static method reads from them reflects their state at invoke time, not at construction.
        NativeListActivity.invokeLambda1337(activity, nameInput, phoneInput, emailInput, addressInput, companyInput, titleInput, schoolInput, majorInput, startInput, endInput, firstCheck, secondCheck, thirdCheck, fourthCheck, spinner)
    }
}
