// Part of the stand-in for NewPipe Extractor (not served by the registry; see README "Stand-ins"): the downloader that
// the app implements and hands to NewPipe.init; the extractor asks every page through it.
package org.schabi.newpipe.extractor.downloader

import standin.StandIn

abstract class Downloader {
    abstract fun execute(request: Request): Response

    /** GET [url]; a request for an outside host goes to the stand-in server when standin.StandIn says so. */
    fun get(url: String): Response {
        // Unlike the library's get, this stub may send the request to another URL.
        val (routed, host) = StandIn.route(url)
        return execute(Request("GET", routed, host?.let { mapOf("Host" to listOf(it)) } ?: emptyMap(), null))
    }
}

class Request(
    val httpMethod: String,
    val url: String,
    val headers: Map<String, List<String>>,
    val dataToSend: ByteArray?,
)

class Response(
    val responseCode: Int,
    val responseMessage: String,
    val responseHeaders: Map<String, List<String>>,
    val responseBody: String,
    val latestUrl: String,
)
