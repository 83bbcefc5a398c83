package cn.syvinia.app.repository

import cn.syvinia.app.storage.TokenStore
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class SyviniaRepository(
    private val tokenStore: TokenStore,
    private val client: OkHttpClient,
) {
    private suspend fun <T> call(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            // Rethrow so coroutine cancellation propagates and is never turned into an
            // AppResult.Error.
            if (error is CancellationException) throw error
            AppResult.Error(ChineseErrorMapper.fromThrowable(error))
        }
    }


    private suspend fun <T> chinaScienceCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            val message = ChineseErrorMapper.fromThrowable(error)
            // Keep messages about login, paging, parameters or connectivity; anything else gets a generic text.
            AppResult.Error(
                if (
                    message.contains("登录") ||
                    message.contains("页码") ||
                    message.contains("栏目参数") ||
                    message.contains("内容标识") ||
                    message.contains("连接") ||
                    message.contains("网络") ||
                    message.contains("超时")
                ) message else "中国科普内容暂时无法加载，请稍后重试。"
            )
        }
    }

    private fun requireChinaScienceCategory(category: String): String {
        // The trimmed value is returned, so " news " is accepted and sent on as "news".
        val value = category.trim()
        if (value !in CHINA_SCIENCE_CATEGORIES) {
            throw IllegalStateException("中国科普栏目参数无效。")
        }
        return value
    }

    private fun requireChinaScienceDetailKey(detailKey: String): String {
        val value = detailKey.trim()
        val standard = Regex("^(news|microvideo|education|books)~\\d{1,12}$")
        // sci_fi keys need a yyyy-MM-dd style segment before the number, so "books~42" passes but
        // "sci_fi~42" fails.
        val scienceFiction = Regex("^sci_fi~\\d{4}-\\d{2}-\\d{2}~\\d{1,12}$")
        if (!standard.matches(value) && !scienceFiction.matches(value)) {
            throw IllegalStateException("中国科普内容标识无效。")
        }
        return value
    }


    private suspend fun <T> noticeCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            val message = ChineseErrorMapper.fromThrowable(error)
            AppResult.Error(
                when (error) {
                    is IllegalStateException -> message
                    else -> if (message.contains("网络") || message.contains("连接")) message else "通知专栏接口返回异常，请稍后重试。"
                },
            )
        }
    }

    private suspend fun <T> memberMailCall(block: suspend (String) -> T): AppResult<T> {
        // This runs outside call, so anything requireToken throws reaches the caller instead of
        // becoming an AppResult.Error.
        val token = requireToken()
        val result = call { block(token) }
        // Drop the stored token only if it is still the one that was rejected.
        if (result is AppResult.Error && result.message.contains("登录已失效")) {
            tokenStore.compareAndClear(token)
        }
        return result
    }

    private suspend fun <T> assessmentCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            // Gson's MalformedJsonException is an IOException, not a JsonParseException, so it is
            // matched by class name.
            val malformedPayload =
                error is JsonParseException ||
                    error::class.java.simpleName.contains("MalformedJson", ignoreCase = true) ||
                    error.message.orEmpty().contains("Expected BEGIN_OBJECT", ignoreCase = true)
            AppResult.Error(
                if (malformedPayload) {
                    "心理测评接口返回了无法识别的数据，本次操作未完成，也未扣除积分。"
                } else {
                    AssessmentErrorMapper.fromThrowable(error)
                },
            )
        }
    }

    suspend fun executeJson(
        request: Request,
        invalidJsonMessage: String = "招聘求职接口返回异常，请确认服务器接口正常。",
    ): JsonElement = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IllegalStateException("网络连接失败，请稍后重试。")
            }
            // Any parse failure is replaced by the caller's message, and the parser's own error is
            // dropped.
            runCatching { JsonParser.parseString(body) }
                .getOrElse { throw IllegalStateException(invalidJsonMessage) }
        }
    }

    private companion object {
        val CHINA_SCIENCE_CATEGORIES = listOf("news", "microvideo", "sci_fi", "education", "books")
    }
}
