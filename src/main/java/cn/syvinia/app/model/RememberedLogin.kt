/*
 * Stores a remembered login token and display name with a last-refreshed Long.
 */
package cn.syvinia.app.model

data class RememberedLogin(
    val token: String,
    val displayName: String,
    val lastRefreshedAt: Long
)
