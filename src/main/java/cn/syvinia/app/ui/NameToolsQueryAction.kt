/*
 * Packs a form's widgets into a no-argument callback that hands them all to
 * NativeListActivity.nameToolsQueryAction when run.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * The widgets are held by reference, so the call sees what the user has entered by then. shown is
 * a shared mutable box, so a value the callee stores in it is seen by every holder.
 */
class NameToolsQueryAction(
    val tools: List<*>,
    val tool: Spinner,
    val activity: NativeListActivity,
    val surname: EditText,
    val givenname: EditText,
    val gender: Spinner,
    val nameLen: Spinner,
    val birthdate: EditText,
    val hour: EditText,
    val minute: EditText,
    val wuhang: Spinner,
    val firstChar: EditText,
    val taboo: EditText,
    val companyName: EditText,
    val industry: EditText,
    val hanzi: EditText,
    val bushou: EditText,
    val zbh: Spinner,
    val shown: Ref.ObjectRef<*>,
    val result: TextView
) : () -> Unit {
    /**
     * Many EditText and Spinner arguments share a type; keep this order matched to
     * nameToolsQueryAction or values land in wrong fields.
     */
    override fun invoke() {
        NativeListActivity.nameToolsQueryAction(tools, tool, activity, surname, givenname, gender, nameLen, birthdate, hour, minute, wuhang, firstChar, taboo, companyName, industry, hanzi, bushou, zbh, shown, result)
    }
}
