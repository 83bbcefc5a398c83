/*
 * Builds OkHttp POST requests for a member's job-board actions. save sends the post fields, while
 * top and delete share authedAction to send just an id. Every request carries the token both as a
 * query parameter and in the X-Member-Token header.
 */
package cn.syvinia.app.repository

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

object JobRequestBuilder {
    fun save(token: String, type: Int, cll: Int, title: String, content: String, wechat: String, phone: String): Request {
        // The linked map keeps the parameter order the same in the URL and the body. The wechat
        // value is sent under two keys.
        val params = linkedMapOf(
            "api_key" to "YOUR_API_KEY",
            "token" to token,
            "type" to type.toString(),
            "cll" to cll.toString(),
            "title" to title,
            "content" to content,
            "wechat" to wechat,
            "weixin" to wechat,
            "phone" to phone,
        )
        // Parameters are sent both in the query string and in the form body.
        val url = "https://www.jobboard.example/api/v1/job_save.asp".toHttpUrl().newBuilder().apply {
            params.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()
        val body = FormBody.Builder(Charsets.UTF_8).apply {
            params.forEach { (k, v) -> add(k, v) }
        }.build()
        return Request.Builder().url(url).header("X-Member-Token", token).post(body).build()
    }

    fun top(token: String, id: String): Request = authedAction("job_top.asp", token, id)
    fun delete(token: String, id: String): Request = authedAction("job_delete.asp", token, id)

    private fun authedAction(path: String, token: String, id: String): Request {
        val url = "https://www.jobboard.example/api/v1/$path".toHttpUrl().newBuilder()
            .addQueryParameter("api_key", "YOUR_API_KEY")
            .addQueryParameter("token", token)
            .addQueryParameter("id", id)
            .build()
        // The body is an empty form, so the id travels only in the query string.
        return Request.Builder().url(url).header("X-Member-Token", token).post(FormBody.Builder(Charsets.UTF_8).build()).build()
    }
}
