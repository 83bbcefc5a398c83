/*
 * Runs the given suspending block with the request token and returns its result unchanged.
 */
package cn.syvinia.app.repository

private suspend fun <T> memberMailCallResult(
    block: suspend (String) -> T,
    requestToken: String
): T = block(requestToken)
