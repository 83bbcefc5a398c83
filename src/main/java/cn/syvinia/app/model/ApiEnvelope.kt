/*
 * Wraps an API response as a success flag, a message and a payload of type T, each defaulting to
 * null.
 */
package cn.syvinia.app.model

data class ApiEnvelope<T>(
    val success: Boolean? = null,
    val message: String? = null,
    val data: T? = null
)
