// Stand-in for NiceHttp's response (not served by the registry): the members mapVoice reads, on OkHttp, Jsoup and
// the ResponseParser that the Requests was given.
package com.lagradost.nicehttp

import okhttp3.Headers
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import kotlin.reflect.KClass

/**
 * Buffers the OkHttp body once for text, body and document.
 */
interface ResponseParser {
    fun <T : Any> parse(text: String, kClass: KClass<T>): T
    fun <T : Any> parseSafe(text: String, kClass: KClass<T>): T?
    fun writeValueAsString(obj: Any): String
}

class NiceResponse(val okhttpResponse: Response, val parser: ResponseParser?, val url: String) {
    private val bytes: ByteArray by lazy { okhttpResponse.body.use { it.bytes() } }

    val code: Int get() = okhttpResponse.code
    val isSuccessful: Boolean get() = okhttpResponse.isSuccessful
    val headers: Headers get() = okhttpResponse.headers
    val cookies: Map<String, String>
        get() = okhttpResponse.headers("Set-Cookie").associate {
            it.substringBefore(";").substringBefore("=").trim() to it.substringBefore(";").substringAfter("=", "").trim()
        }
    /**
     * A fresh body each read, so body and text both work, unlike NiceHttp, whose OkHttp body reads
     * once.
     */
    val body: ResponseBody get() = bytes.toResponseBody(okhttpResponse.body.contentType())
    val text: String by lazy { String(bytes, okhttpResponse.body.contentType()?.charset() ?: Charsets.UTF_8) }
    val document: Document by lazy { Jsoup.parse(text, url) }
    val documentLarge: Document get() = document

    inline fun <reified T : Any> parsed(): T =
        (parser ?: error("Requests has no responseParser")).parse(text, T::class)

    inline fun <reified T : Any> parsedSafe(): T? = try {
        parser?.parseSafe(text, T::class)
    } catch (e: Exception) {
        null
    }

    override fun toString(): String = text
}
