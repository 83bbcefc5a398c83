package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Carries two string lists with their spinners, plus six more spinners. The argument order must
 * match NativeListActivity.zodiacToolsQueryAction exactly, because same-typed parameters swapped
 * would still compile.
 */
class ZodiacToolsQueryAction(
    private val tools: List<String>,
    private val tool: Spinner,
    private val periods: List<String>,
    private val period: Spinner,
    private val activity: NativeListActivity,
    private val sign: Spinner,
    private val sign1: Spinner,
    private val sign2: Spinner,
    private val zodiac: Spinner,
    private val zodiac1: Spinner,
    private val zodiac2: Spinner,
    private val birthdate: EditText,
    private val shown: Ref.ObjectRef<String?>,
    private val result: TextView
) : Function0<Unit> {

    override fun invoke(): Unit =
        NativeListActivity.zodiacToolsQueryAction(tools, tool, periods, period, activity, sign, sign1, sign2, zodiac, zodiac1, zodiac2, birthdate, shown, result)
}
