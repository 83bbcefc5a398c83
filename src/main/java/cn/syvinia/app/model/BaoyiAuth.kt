/*
 * Holds a required token, with user id and username defaulting to empty strings.
 */
package cn.syvinia.app.model

data class BaoyiAuth(val token: String, val userId: String = "", val username: String = "")
