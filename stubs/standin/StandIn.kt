// Part of the stand-in for the outside servers (see README "Stand-ins"): the one setting that sends the replacements'
// requests for outside hosts to the stand-in server. Unset, requests go out as written.
package standin

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

object StandIn {
    /** System property: the stand-in server's base URL, e.g. http://127.0.0.1:8899 */
    const val PROPERTY = "mapvoice.standin"

    private fun base(): HttpUrl? = System.getProperty(PROPERTY)?.toHttpUrlOrNull()

    private fun isLocal(host: String) =
        host == "localhost" || host.matches(Regex("[0-9.]+")) || host.contains(':')

    /** The URL to ask instead of [url], and the Host header that names the original host (none if unchanged). */
    fun route(url: String): Pair<String, String?> {
        val base = base()
        val parsed = url.toHttpUrl()
        if (base == null || isLocal(parsed.host)) return url to null
        return parsed.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build().toString() to parsed.host
    }

    fun route(request: Request): Request {
        val (url, host) = route(request.url.toString())
        return if (host == null) request else request.newBuilder().url(url).header("Host", host).build()
    }
}
