// Stand-in for the outside servers (see README "Stand-ins"): one small HTTP server on 127.0.0.1 that answers as the
// host a request names (its Host header), computing every answer from the catalogue (stubs/catalogue.json), and
// serving its own media. Each outside site is a Site below; media are asked of the server directly (/media/...).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** One request as the site sees it. */
class Ask(
    val host: String,
    val path: String,
    val query: Map<String, String>,
    val method: String,
    val headers: Map<String, String>,
    val body: String,
    /** The stand-in's own base URL, for media and images in the answers. */
    val base: String,
) {
    val form: Map<String, String> by lazy { decode(body) }

    companion object {
        fun decode(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }
}

class Answer(
    val code: Int = 200,
    val type: String = "text/plain; charset=utf-8",
    val bytes: ByteArray = ByteArray(0),
    val headers: Map<String, String> = emptyMap(),
) {
    companion object {
        fun text(s: String, type: String = "text/plain; charset=utf-8") = Answer(type = type, bytes = s.toByteArray())
        fun html(s: String) = text(s, "text/html; charset=utf-8")
        fun json(value: Any) = text(Catalogue.mapper.writeValueAsString(value), "application/json; charset=utf-8")
        fun redirect(location: String, code: Int = 301) = Answer(code, headers = mapOf("Location" to location))
        fun notFound() = Answer(404, "application/json", """{"status":"error","message":"not found"}""".toByteArray())
    }
}

/** An outside site: the hosts it answers for, and its answer (null: not found). */
interface Site {
    val hosts: List<String>
    fun answer(ask: Ask): Answer?
}

class StandInServer(port: Int = 0) {
    private val sites: List<Site> = listOf(
        PlaylistSite, YoutubeSite, KKFilmSite, OFilmSite, NguonCSite, FilmVietSite, MotChillSite, FilmMoiSite, BluFilmSite,
        HoLiTVSite, SieuTamFilmSite, Xem14NetSite, YanHH3DSite,
        OkRuSite, SsplaySite, CloudbetaSite, DailymotionSite, FacebookSite, TmdbSite, IconSite, UpdateSite,
    )
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** "host/path?query" of every request served, in order. */
    val requests = CopyOnWriteArrayList<String>()
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex -> ex.use { serve(it) } }
    }

    /** Starts the server and points [StandIn.PROPERTY] and the app's update check ([UpdateSite.PROPERTY]) at it. */
    fun start(): StandInServer = apply {
        server.start()
        System.setProperty(StandIn.PROPERTY, base)
        System.setProperty(UpdateSite.PROPERTY, UpdateSite.URL)
    }

    fun stop() {
        System.clearProperty(StandIn.PROPERTY)
        System.clearProperty(UpdateSite.PROPERTY)
        server.stop(0)
    }

    private fun serve(ex: HttpExchange) {
        val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val uri = ex.requestURI
        requests += "$host${uri.rawPath}${uri.rawQuery?.let { "?$it" } ?: ""}"
        val ask = Ask(
            host = host,
            path = uri.path,
            query = Ask.decode(uri.rawQuery),
            method = ex.requestMethod,
            headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
            body = ex.requestBody.readBytes().toString(Charsets.UTF_8),
            base = base,
        )
        val answer = try {
            if (uri.path.startsWith("/media/")) Media.answer(ask)
            else sites.firstOrNull { s -> s.hosts.any { host == it || host.endsWith(".$it") } }?.answer(ask)
        } catch (e: Exception) {
            e.printStackTrace()
            Answer(500, bytes = e.toString().toByteArray())
        } ?: Answer.notFound()
        answer.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", answer.type)
        val head = ex.requestMethod == "HEAD"
        ex.sendResponseHeaders(answer.code, if (head || answer.bytes.isEmpty()) -1 else answer.bytes.size.toLong())
        if (!head && answer.bytes.isNotEmpty()) ex.responseBody.write(answer.bytes)
    }
}
