package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.setRecommendList
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

object SieuTamFilm : MovieProvider {
    private val htmlCache = mutableMapOf<String, Document>()
    private var dataEps: List<EpisodeFilm> = mutableListOf()
    private var cachedMainUrl: String? = null

    /**
     * The getter blocks the calling thread on the first access until the domain lookup finishes;
     * later reads return the cached value. Assignments are ignored.
     */
    private var mainUrl: String
        get() = runBlocking { getRealMainUrl() }
        set(value) {}

    // Resolves the current domain from the site's redirect, falling back to a known mirror.
    suspend fun getRealMainUrl(): String {
        // Once set, by success or by fallback, the domain is never looked up again for the life of
        // the process.
        if (cachedMainUrl != null) return cachedMainUrl!!
        return try {
            // Redirects are disabled so the Location header can be read directly instead of being
            // followed.
            val response = app.get("https://www.sieutamphim.org", allowRedirects = false)
            val location = response.headers["Location"] ?: throw Exception("No redirect found")
            // The trailing slash is stripped because callers append paths that begin with "/".
            cachedMainUrl = location.removeSuffix("/")
            println("getRealMainUrl cachedMainUrl=$cachedMainUrl")
            cachedMainUrl!!
        } catch (e: Exception) {
            Log.e("DebugLog SieuTamFilm getReal", "Request failed: ${e.message}")
            // The fallback is cached too, so a failed lookup is not retried on later calls.
            cachedMainUrl = "https://www.sieutamphim.pro"
            "https://www.sieutamphim.pro"
        }
    }

    suspend fun getCachedDocument(url: String): Document {
        // Entries are keyed by full URL and never evicted, so repeated searches and main-page
        // loads return the first fetched page.
        return htmlCache.getOrPut(url) {
            app.get(url).document
        }
    }

    private fun Element.toSearchResult(): MovieSearch? {
        val title =
            selectFirst("a.plain")?.attr("aria-label") ?: select("a img").attr("alt")

        // Listing labels carry the status after "Status:"; the text before it, minus trailing
        // dashes and spaces, is the title.
        val titleFilm = title.substringBefore("Status:").trimEnd('–', ' ')
        val href = select(".box-image a").attr("href")
        // Items without a poster image are dropped, and mapNotNull in the callers skips them.
        val poster = selectFirst(".box-image img")?.attr("src") ?: return null
        val afterStatus = title.substringAfter("Status:")
        // The first number in the status text becomes the quality, for example "Status: Tập 12
        // Vietsub" gives 12.
        val quality = Regex("\\d+").find(afterStatus)?.value?.toIntOrNull()
        val tags =
            afterStatus.lowercase().contains("tiếng") || afterStatus.lowercase()
                .contains("thuyết minh")
        val typeMovie =
            afterStatus.lowercase().contains("vietsub") || afterStatus.lowercase().contains("phụ đề")

        // The url packs href, title and status text separated by "@@@"
        return MovieSearch(
            titleFilm,
            "$href@@@$titleFilm@@@$afterStatus",
            poster,
            quality = quality,
            tags = tags,
            typeMovie = typeMovie,
            vip = "SieuTamFilm",
        )
    }

    override suspend fun search(
        query: String,
        reset: Boolean,
    ) = ioFetch(1, 20L) {
        // Every non-alphanumeric run in the query is replaced with "-" to form the search path
        // segment.
        val url = "${mainUrl}/search/${query.replace(Constants.REGEX_NON_ALPHANUMERIC, "-")}"
        try {
            val document = getCachedDocument(url)
            document.select("ul.list-bai-viet li.item").mapNotNull { article ->
                article.toSearchResult()
            }
        } catch (e: Exception) {
            loge("search", "Error fetching data from $url", e)
            emptyList()
        }
    }

    override suspend fun load(url: String) = ioFetch(1, 20L) {
        val episodes = mutableListOf<Episode>()
        try {
            // The url must be the "href@@@title@@@status" string built by toSearchResult; fewer
            // parts throw and load returns null.
            val title = url.split("@@@")[1]
            val href = url.split("@@@")[0]
            val data = url.split("@@@")[2]
            val document = app.get(href).document
            val recommendations =
                document.select("ul.list-bai-viet > li").parallelMap { it.recommendations() }
            // The episode list is kept in shared state because loadLink returns nothing until load
            // has filled it.
            dataEps = getEpisodeServer(document)
            val listServer = dataEps.map { ep ->
                decodeXorAndBase64FromUrlParam(ep.embedUrl)
            }
            if (listServer.isEmpty()) {
                return@ioFetch null
            }
            // Null is returned unless at least one decoded server URL starts with "https", since
            // no episode would then be playable.
            val checkString = listServer.find { it.startsWith("https") }
            if (checkString == null) {
                return@ioFetch null
            }
            dataEps.forEachIndexed { index, info ->
                episodes.add(
                    Episode(
                        data = "SieuTamFilm",
                        name = title,
                        title = info.title,
                        season = "Tập  ${info.title}",
                        episode = index + 1,
                        posterUrl = data,
                    ),
                )
            }

            setRecommendList(recommendations)
            // Episodes are numbered from 1 in server order, so sorting keeps that order and
            // distinct drops exact duplicates.
            episodes.distinct().sortedBy { it.episode }
        } catch (e: Exception) {
            Log.e("DebugLog SieuTamFilm fun load", "Request failed: ${e.message}")
            null
        }
    }

    override suspend fun loadLink(url: String) = ioFetch {
        val sources = mutableListOf<StreamSource>()
        try {
            // loadLink depends on load having run first; without episode data it returns an empty
            // list.
            if (dataEps.isEmpty()) return@ioFetch sources
            val servers = getEpisodeServer(url)
            servers.forEachIndexed { index, server ->
                if (server.embedUrl.isEmpty()) return@forEachIndexed
                val response = app.get(decodeXorAndBase64FromUrlParam(server.embedUrl))
                getM3u8Stream(response)?.let { m3u8 ->
                    sources.add(
                        StreamSource(
                            name = "SieuTamFilm",
                            url = m3u8,
                            subtitles = mutableMapOf<String, String>(),
                            isM3u8 = true,
                        ),
                    )
                }
            }
        } catch (e: Exception) {
            loge("loadLink", "Error fetching link from $url", e)
        }
        // Sources gathered before an exception are still returned.
        sources.distinct()
    }

    suspend fun loadMainPage(tag: String) = ioFetch(1, 20L) {
        val url = "${mainUrl}$tag"
        try {
            val document = getCachedDocument(url)
            document.select("ul.list-bai-viet li.item").mapNotNull { article ->
                article.toSearchResult()
            }
        } catch (e: Exception) {
            loge("loadMainPage", "Error fetching data from $url", e)
            emptyList()
        }
    }

    override suspend fun loadInfo(url: String): MovieFullInfo = coroutineScope {
        val document = app.get(url).documentLarge
        val title = document.selectFirst("article h1")?.text() ?: ""
        val backgroundPoster =
            document.selectFirst("article img")?.attr("data-src")
                ?: document.selectFirst("article img")?.attr("src") ?: ""

        val scriptData =
            document.selectXpath("//script[contains(text(),'dateModified')]").first()?.text() ?: ""
        // The JSON object is the text between "const schemaDatePublished=" and the next ";". A
        // missing script gives an empty string, and the parse then throws out of loadInfo.
        val json = scriptData.substringAfter("const schemaDatePublished=").substringBefore(";")
        val data = jacksonObjectMapper().readValue<Map<String, Any>>(json)
        // The first non-empty capture group is used, so a four-digit number in the title becomes
        // the release year.
        val yearMatch =
            Regex("""\("(\d{4})\)|\b(\d{4})\b""").find(title)?.groupValues?.firstNotNullOfOrNull { it.takeIf { it.isNotEmpty() } }
        val year = yearMatch?.toIntOrNull()
        // A missing description becomes the string "null" rather than an empty plot.
        val plot = data["description"].toString()
        val tags =
            document.select("aside p")
                .find { it.text().contains("Thể loại:", ignoreCase = true) }
                ?.select("a")?.map { tag ->
                    tag.text()
                } ?: emptyList()
        val actors =
            document.select("aside p")
                .find { it.text().contains("Diễn viên:", ignoreCase = true) }
                ?.select("a")?.map { actor ->
                    actor.text()
                } ?: emptyList()

        return@coroutineScope MovieFullInfo(
            title = title,
            backgroundPoster = backgroundPoster,
            poster = url,
            plot = plot,
            genre = tags,
            actors = actors,
            releasedDate = year,
        )
    }

    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val req = chain.request()
            val url = req.url.toString()

            // Only vevocloud.com hosts get the Referer and Origin headers; other requests pass
            // through unchanged.
            val modifiedRequest = if (url.contains("vevocloud.com")) {
                req.newBuilder()
                    .header("Referer", "https://vevocloud.com/")
                    .header("Origin", "https://vevocloud.com")
                    .build()
            } else {
                req
            }

            // Segments disguised as images are cleaned and served as MPEG-TS
            if (url.endsWith(".png", ignoreCase = true)) {
                // The response body is read into memory in full, then rewritten with status 200
                // and an MPEG-TS type. Content-Encoding is removed because the new body is sent
                // without that encoding.
                val originalResponse = chain.proceed(modifiedRequest)
                val cleaned = cleanTsIfNeeded(originalResponse.body.bytes())
                return@Interceptor originalResponse.newBuilder()
                    .code(200)
                    .message("OK")
                    .body(cleaned.toResponseBody("video/MP2T".toMediaType()))
                    .header("Content-Type", "video/MP2T")
                    .removeHeader("Content-Encoding")
                    .build()
            }
            if (url.endsWith(".html")) {
                val res = chain.proceed(modifiedRequest)
                var byteData = res.body.bytes()
                // Gzip bodies are decompressed by hand because the rebuilt response below has no
                // Content-Encoding header.
                if (res.header("Content-Encoding")?.equals("gzip", true) == true) {
                    byteData = ungzip(byteData)
                }
                // A new response is built from scratch, so all of the server's headers and its
                // status code are dropped.
                return@Interceptor Response.Builder()
                    .code(200)
                    .message("OK")
                    .request(req)
                    .protocol(Protocol.HTTP_1_1)
                    .body(byteData.toResponseBody("video/mp2t".toMediaType()))
                    .addHeader("Content-Length", byteData.size.toString())
                    .build()
            }
            return@Interceptor chain.proceed(modifiedRequest)
        }
    }
}
