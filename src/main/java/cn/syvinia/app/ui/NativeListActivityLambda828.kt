/*
 * Adapts NativeListActivity.lambda828 to a Function0 by storing its arguments and forwarding them
 * on each invoke.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * The Ref.ObjectRef is a shared mutable cell, so writes through it reach other holders.
 */
class NativeListActivityLambda828(
    private val activity: NativeListActivity,
    private val editText1: EditText,
    private val editText2: EditText,
    private val textView: TextView,
    private val text: String,
    private val ref: Ref.ObjectRef<String?>
) : Function0<Unit> {

    override fun invoke(): Unit =
        NativeListActivity.lambda828(activity, editText1, editText2, textView, text, ref)
}
