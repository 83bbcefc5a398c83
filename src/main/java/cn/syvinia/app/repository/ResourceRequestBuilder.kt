/*
 * Builds OkHttp POST requests for the resource endpoints. Every request carries the API key and
 * member token as query parameters, and it also sends the token in the X-Member-Token header. Save
 * and update send the draft as UTF-8 form fields produced by
 * ResourceResponseParser.appendAliasFields. Buy and top send only the id in the query, with an
 * empty form body.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ResourceDraft
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

object ResourceRequestBuilder {
    fun save(token: String, draft: ResourceDraft): Request = formPost("resource_save.asp", token, null, draft)

    fun update(token: String, id: String, draft: ResourceDraft): Request = formPost("resource_update.asp", token, id, draft)

    fun buy(token: String, id: String): Request = authedAction("resource_buy.asp", token, id)

    fun top(token: String, id: String): Request = authedAction("resource_top.asp", token, id)

    private fun formPost(path: String, token: String, id: String?, draft: ResourceDraft): Request {
        val urlBuilder = "https://api.service.example/api/v1/$path".toHttpUrl().newBuilder()
            .addQueryParameter("api_key", "YOUR_API_KEY")
            .addQueryParameter("token", token)
        // Save passes a null id, so no id parameter is added; a blank id is also left out on
        // update.
        if (!id.isNullOrBlank()) urlBuilder.addQueryParameter("id", id)
        val body = FormBody.Builder(Charsets.UTF_8).apply {
            // Each name/value pair from the parser becomes one form field, so duplicate names are
            // sent as repeated fields.
            ResourceResponseParser.appendAliasFields(draft).forEach { (name, value) -> add(name, value) }
        }.build()
        return Request.Builder().url(urlBuilder.build()).header("X-Member-Token", token).post(body).build()
    }

    private fun authedAction(path: String, token: String, id: String): Request {
        val url = "https://api.service.example/api/v1/$path".toHttpUrl().newBuilder()
            .addQueryParameter("api_key", "YOUR_API_KEY")
            .addQueryParameter("token", token)
            .addQueryParameter("id", id)
            .build()
        // The empty form body is needed because OkHttp's post() requires a body.
        return Request.Builder().url(url).header("X-Member-Token", token).post(FormBody.Builder(Charsets.UTF_8).build()).build()
    }
}
