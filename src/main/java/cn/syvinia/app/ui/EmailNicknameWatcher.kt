/*
 * Copies each edit of a nickname field into the auth session's nickname after the text changes,
 * storing an empty string for a null Editable.
 */
package cn.syvinia.app.ui

import android.text.Editable
import android.text.TextWatcher

internal class EmailNicknameWatcher(
    private val session: EmailAuthSessionState
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        session.nickname = s?.toString().orEmpty()
    }
}
