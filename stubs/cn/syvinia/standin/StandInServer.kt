// A plain stand-in for the hosts the app calls that can't be reached here (the main backend,
// relays, forum sites, ...): not the real servers and not their rules. It answers, by original
// host (header X-Original-Host) and path, each endpoint a job calls, in the shape the app's
// parsers read, computed from the request. Tests start it in-process; `stubs/walk` starts it for
// a walk. Every charge and recharge answers unpaid or insufficient balance; only test code may
// set a paid state.
package cn.syvinia.standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class StandInRequest(
    val host: String,
    val path: String,
    val method: String,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray,
    val rawQuery: String = "",
) {
    /** A value from the query or the form. */
    fun param(name: String): String = query[name] ?: form[name] ?: ""
}

class StandInResponse(
    val status: Int,
    val body: ByteArray,
    val contentType: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap(),
)

class StandInServer {
    private val gson = Gson()
    private val routes = mutableMapOf<String, (StandInRequest) -> StandInResponse>()
    /** The CMS category trees of every area, served together by categories.asp. */
    val categoryTrees = mutableListOf<Any>()
    private val guardedRoutes = mutableMapOf<String, MutableList<Pair<(StandInRequest) -> Boolean, (StandInRequest) -> StandInResponse>>>()
    private val inFlight = AtomicInteger()
    private var server: HttpServer? = null

    /** Requests that have not been answered yet: a walk waits for none. */
    val busy: Boolean get() = inFlight.get() > 0

    init {
        gameEndpoints()
        legalEndpoints()
        portalEndpoints()
        mainEndpoints()
        forumEndpoints()
        infoEndpoints()
        audioEndpoints()
        resourceJobTutorialEndpoints()
        assessmentEndpoints()
        memberEndpoints()
        cloudEndpoints()
        memberMailEndpoints()
        noticeEndpoints()
        route("/api/v1/categories.asp") { ok(categoryTrees) }
        utilityToolsEndpoints()
        utilitySearchEndpoints()
        wenEndpoints()
        favoriteEndpoints()
    }

    /** Adds the answer to [path]; the host is read by the handler where paths alone are ambiguous. */
    fun route(path: String, handler: (StandInRequest) -> StandInResponse) {
        routes[path] = handler
    }

    /** Adds the answer to the requests of [path] that [accepts] picks (a path two areas share), before its plain route. */
    fun route(path: String, accepts: (StandInRequest) -> Boolean, handler: (StandInRequest) -> StandInResponse) {
        guardedRoutes.getOrPut(path) { mutableListOf() } += accepts to handler
    }

    fun json(value: Any?, status: Int = 200) = StandInResponse(status, gson.toJson(value).toByteArray())

    fun ok(data: Any?) = json(mapOf("success" to true, "data" to data))

    fun fail(message: String, status: Int = 200) = json(mapOf("success" to false, "message" to message), status)

    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/") { exchange -> answer(exchange) }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        inFlight.incrementAndGet()
        try {
            val body = exchange.requestBody.readBytes()
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val contentType = headers["content-type"].orEmpty()
            val request = StandInRequest(
                host = headers["x-original-host"].orEmpty(),
                path = exchange.requestURI.rawPath,
                method = exchange.requestMethod,
                query = decodeForm(exchange.requestURI.rawQuery.orEmpty()),
                form = if (contentType.startsWith("application/x-www-form-urlencoded")) {
                    decodeForm(String(body, Charsets.UTF_8))
                } else {
                    emptyMap()
                },
                headers = headers,
                body = body,
                rawQuery = exchange.requestURI.rawQuery.orEmpty(),
            )
            val handler = guardedRoutes[request.path]?.firstOrNull { it.first(request) }?.second ?: routes[request.path]
            val response = handler?.invoke(request) ?: fail("stand-in: no answer for ${request.path}", 404)
            exchange.responseHeaders.add("Content-Type", response.contentType)
            response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.sendResponseHeaders(response.status, response.body.size.toLong().takeIf { it > 0 } ?: -1)
            exchange.responseBody.use { it.write(response.body) }
        } catch (error: Throwable) {
            val message = "stand-in error: $error".toByteArray()
            runCatching {
                exchange.sendResponseHeaders(500, message.size.toLong())
                exchange.responseBody.use { it.write(message) }
            }
        } finally {
            exchange.close()
            inFlight.decrementAndGet()
        }
    }

    private fun decodeForm(raw: String): Map<String, String> =
        raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toIntOrNull() ?: 8765
            println("stand-in listening at ${StandInServer().start(port)}")
        }
    }
}
