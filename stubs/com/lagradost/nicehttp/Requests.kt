// Stand-in for NiceHttp's Requests (not served by the registry): only the members mapVoice calls, doing the work on
// OkHttp. Requests for outside hosts go to the stand-in server when standin.StandIn says so.
package com.lagradost.nicehttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import standin.StandIn
import java.util.concurrent.TimeUnit

/**
 * Runs get and post as blocking OkHttp calls on the IO dispatcher, with each request passed
 * through StandIn.route.
 */
class Requests(
    var baseClient: OkHttpClient = OkHttpClient(),
    var defaultHeaders: Map<String, String> = emptyMap(),
    var responseParser: ResponseParser? = null,
) {
    suspend fun get(
        url: String,
        headers: Map<String, String> = emptyMap(),
        referer: String? = null,
        cookies: Map<String, String> = emptyMap(),
        allowRedirects: Boolean = true,
        timeout: Long = 0L,
    ): NiceResponse = request(url, "GET", headers, referer, cookies, null, allowRedirects, timeout)

    suspend fun post(
        url: String,
        headers: Map<String, String> = emptyMap(),
        referer: String? = null,
        cookies: Map<String, String> = emptyMap(),
        data: Map<String, String>? = null,
        requestBody: RequestBody? = null,
        allowRedirects: Boolean = true,
        timeout: Long = 0L,
    ): NiceResponse {
        val body = requestBody ?: FormBody.Builder().apply { data?.forEach { (k, v) -> add(k, v) } }.build()
        return request(url, "POST", headers, referer, cookies, body, allowRedirects, timeout)
    }

    private suspend fun request(
        url: String, method: String, headers: Map<String, String>, referer: String?, cookies: Map<String, String>,
        body: RequestBody?, allowRedirects: Boolean, timeout: Long,
    ): NiceResponse = withContext(Dispatchers.IO) {
        // Redirects are followed here, so that each hop is routed like the first.
        val client = baseClient.newBuilder().followRedirects(false).followSslRedirects(false)
            .apply { if (timeout > 0) callTimeout(timeout, TimeUnit.SECONDS) }.build()
        var current = url
        // Follows at most 10 redirects, and an 11th ends in the error below, where OkHttp allows
        // 20; every hop after the first is a bodiless GET, even for 307 and 308, which OkHttp
        // resends with the method and body.
        repeat(11) { hop ->
            val all = defaultHeaders + headers +
                listOfNotNull(referer?.let { "referer" to it }) +
                (if (cookies.isEmpty()) emptyMap() else mapOf("Cookie" to cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }))
            val request = StandIn.route(
                Request.Builder().url(current).headers(all.toHeaders())
                    .method(if (hop == 0) method else "GET", if (hop == 0) body else null).build()
            )
            val response = client.newCall(request).execute()
            val location = response.header("Location")
            if (!allowRedirects || !response.isRedirect || location == null) {
                return@withContext NiceResponse(response, responseParser, current)
            }
            response.close()
            current = current.toHttpUrl().resolve(location).toString()
        }
        error("Too many redirects from $url")
    }
}
