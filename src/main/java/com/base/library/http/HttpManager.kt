package com.base.library.http

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sends every request: a POST of the params as a JSON body, on a background thread, with the
 * callback on the main thread. A request carries a tag; cancelHttpWithTag(tag) drops the
 * requests with that tag, and their callbacks never run.
 *
 * With the system property `mall.server` set (e.g. http://127.0.0.1:8461), every request goes
 * to that server: the URL keeps its path and query, only scheme, host and port change.
 */
object HttpManager {
    private const val CONNECT_TIMEOUT = 15_000
    private const val READ_TIMEOUT = 30_000
    private const val NETWORK_ERROR = "网络连接失败，请检查网络后重试"

    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "HttpManager").apply { isDaemon = true }
    }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val requests = mutableListOf<HttpRequest>()

    class HttpRequest internal constructor(val tag: Any?) {
        @Volatile
        var isCanceled = false
            private set

        /** Drops the request: its callback will not run. */
        fun cancel() {
            isCanceled = true
            synchronized(requests) { requests.remove(this) }
        }
    }

    private class Response(val success: Boolean, val text: String, val networkError: Boolean)

    @JvmStatic
    fun httpJsonRequest(tag: Any?, url: String, params: JsonObject, callBack: HttpCallBack): HttpRequest =
        request(tag, url, params) { success, result -> callBack.result(success, result) }

    /**
     * Posts [params] to [url]; a request that cannot reach the server is tried [retry] more
     * times. [callback] gets (true, body) for a 2xx answer, else (false, the server's JSON answer
     * or a failure text).
     */
    @JvmStatic
    @JvmOverloads
    fun request(tag: Any?, url: String, params: JsonObject, retry: Int = 0, callback: (Boolean, String) -> Unit): HttpRequest {
        val request = HttpRequest(tag)
        synchronized(requests) { requests.add(request) }
        val target = serverUrl(url)
        val body = params.toString()
        executor.execute {
            var response = post(target, body)
            var left = retry
            while (response.networkError && left-- > 0 && !request.isCanceled) {
                response = post(target, body)
            }
            mainHandler.post {
                if (!request.isCanceled) {
                    synchronized(requests) { requests.remove(request) }
                    callback(response.success, response.text)
                }
            }
        }
        return request
    }

    /**
     * Drops every request sent with [tag].
     */
    @JvmStatic
    fun cancelHttpWithTag(tag: Any?) {
        if (tag == null) return
        val dropped = synchronized(requests) { requests.filter { it.tag === tag } }
        dropped.forEach { it.cancel() }
    }

    /**
     * [url] pointed at the `mall.server` setting, when it is set.
     */
    @JvmStatic
    fun serverUrl(url: String): String {
        val server = System.getProperty("mall.server")?.trim()
        if (server.isNullOrEmpty()) return url
        val origin = origin(server) ?: return url
        val rest = afterOrigin(url) ?: return url
        return if (rest.startsWith("/")) origin + rest else "$origin/$rest"
    }

    /** "scheme://host:port" of a URL. */
    private fun origin(url: String): String? {
        val start = url.indexOf("://")
        if (start <= 0) return null
        val end = authorityEnd(url, start + 3)
        return url.substring(0, end)
    }

    /** Path, query and fragment of a URL. */
    private fun afterOrigin(url: String): String? {
        val start = url.indexOf("://")
        if (start <= 0) return null
        return url.substring(authorityEnd(url, start + 3))
    }

    private fun authorityEnd(url: String, from: Int): Int {
        for (i in from until url.length) {
            if (url[i] == '/' || url[i] == '?' || url[i] == '#') return i
        }
        return url.length
    }

    private fun post(url: String, body: String): Response {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = CONNECT_TIMEOUT
            connection.readTimeout = READ_TIMEOUT
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            val ok = code in 200..299
            val stream = if (ok) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            when {
                ok -> Response(true, text, false)
                // The server's own envelope carries its message; anything else is reduced to the code.
                text.trim().startsWith("{") -> Response(false, text, false)
                else -> Response(false, "服务器异常($code)", false)
            }
        } catch (e: Exception) {
            Response(false, NETWORK_ERROR, true)
        } finally {
            connection?.disconnect()
        }
    }
}
