/*
 * Models an outcome as either a success value or an error message.
 */
package cn.syvinia.app.repository

sealed class AppResult<out T> {
    data class Success<T>(val value: T) : AppResult<T>()
    data class Error(val message: String) : AppResult<Nothing>()
}
