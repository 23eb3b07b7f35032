/*
 * Scrapes the holitv.org site to supply search results, title pages, episode lists and HLS streams
 * through the MovieProvider contract. One shared parser turns listing items from the search, home
 * and related-title pages into MovieSearch values. loadBlock reads a title page, follows its watch
 * link to collect episodes, and stores related titles in the shared recommendList. loadLink
 * extracts the player JSON and downloads the playlist into manifestContent, which the video
 * interceptor later serves for manifest requests, so loadLink must run before its stream is
 * played. Segment responses from a few listed hosts have their bodies passed through
 * skipByteError.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.recommendList
import com.calvera.vn.mapVoice.movie.skipByteError
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

@Suppress("FunctionName", "CanBeVal", "PrivatePropertyName")
object HoLiTV : MovieProvider {
    val mainUrl = "https://holitv.org"

    fun addMainUrl(url: String): String {
        return if (!url.contains("http")) "$mainUrl/${url.trimStart('/')}" else url
    }

    /**
     * Returns null when the item has no anchor or no img element, so callers drop it with
     * mapNotNull; the title comes from the .name text inside the link, falling back to the link's
     * title attribute.
     */
    fun Element.toSearchResult(): MovieSearch? {
        val href = selectFirst("a")?.attr("href") ?: return null
        val title = selectFirst("a .name")?.text() ?: select("a").attr("title")
        val posterUrl = selectFirst("img")?.attr("src") ?: selectFirst("img")?.attr("data-original") ?: return null
        val labelText = selectFirst("span.label")?.text() ?: ""
        // The first run of digits in the label becomes the episode count; for example "Tập 12
        // Vietsub" gives 12 and sets subLabel, while a label with no digits gives null.
        val totalEpisode = Regex("\\d+").find(labelText)?.value?.toIntOrNull()
        // Dub/sub flags from the label
        val isDub = labelText.lowercase().contains("tiếng") || labelText.lowercase().contains("thuyết minh")
        val isSub = labelText.lowercase().contains("vietsub") || labelText.lowercase().contains("phụ đề")

        return MovieSearch(
            title = title,
            url = addMainUrl(href),
            poster = posterUrl,
            episodes = totalEpisode,

            dubLabel = isDub,
            subLabel = isSub,
            provider = "HoLiTV"
        )
    }

    // Helper: Get cached document to avoid re-fetching
    private val htmlCache = mutableMapOf<String, Document>()
    suspend fun getCachedDocument(url: String): Document {
        // Entries are keyed by the exact URL string and never removed, so a repeated call returns
        // the first Document fetched for that URL.
        return htmlCache.getOrPut(url) { app.get(url).document }
    }

    internal fun findDd(document: Document, vararg keywords: String): Element? {

        // Picks the first dt in the info block whose text, minus a trailing colon, contains any
        // keyword ignoring case, so "Ngôn ngữ:" matches "Ngôn ngữ". It returns the next sibling,
        // normally the dd holding the value, and returns null when nothing matches or the dt is
        // last.
        return document.select("div.dinfo dl.col dt").find { dt ->
            val label = dt.text().trim().removeSuffix(":")
            keywords.any { kw -> label.equals(kw, ignoreCase = true) || label.contains(kw, ignoreCase = true) }
        }?.nextElementSibling()
    }

    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url.toString()
            // The request always goes upstream first; for manifest URLs that response is closed
            // and replaced by the stored text.
            val response = chain.proceed(request)
            if (url.contains("manifest.m3u8")) {
                response.close()
                // Serve the stored manifest with every line trimmed
                val bytes = manifestContent.lines()
                    .joinToString(separator = "\n") { it.trim() }
                    .toByteArray(Charsets.UTF_8)
                val body = bytes.toResponseBody("application/x-mpegURL".toMediaType())
                return@Interceptor Response.Builder()
                    .code(200)
                    .message("OK")
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .body(body)
                    .addHeader("Content-Length", bytes.size.toString())
                    .addHeader("Content-Type", "application/x-mpegURL")
                    .build()
            }
            // The response passes through unchanged unless the URL contains ibyteimg.com or
            // .tiktokcdn., or contains both the segment path and ".html?token="; only those bodies
            // are rewritten.
            if (!url.contains("ibyteimg.com")
                && !url.contains(".tiktokcdn.")
                && (!url.contains("segment.cloudbeta.win/file/segment/") || !url.contains(".html?token="))
            ) {
                return@Interceptor response
            }
            // use closes the original body after its bytes go through skipByteError; the rebuilt
            // response keeps the original status, headers and content type.
            response.body.use { body ->
                val newBody = skipByteError(body).toResponseBody(body.contentType())
                response.newBuilder()
                    .body(newBody)
                    .build()
            }
        }
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> = ioFetch(1, 20L) {
        try {
            // Only the first results page is requested, so results are limited to what that page
            // lists.
            val url = "$mainUrl/page/1.html?s=${query.encodeUri()}"
            val document = app.get(url).document
            document.select("#list_films li").mapNotNull { it.toSearchResult() }.apply {
                // Search results also replace the shared recommendList.
                recommendList = this
            }
        } catch (e: Exception) {
            Log.e("DebugLog HoLiTV", " fun search failed: ${e.message}")
            // Failures are logged and turned into an empty list here, unlike loadMainPage, which
            // rethrows.
            emptyList()
        }
    }

    /**
     * tag is fetched as a complete URL, not joined to mainUrl.
     */
    suspend fun loadMainPage(
        tag: String,
    ): List<MovieSearch> = ioFetch(1, 20L) {
        try {
            app.get(tag).document.select("ul#list_films li").mapNotNull {
                it.toSearchResult()
            }
        } catch (e: Exception) {
            // Rethrown, so ioFetch retries the request.
            Log.e("DebugLog HoLiTV", " fun loadMainPage failed: ${e.message}")
            throw e
        }
    }


    override suspend fun loadInfo(url: String): MovieFullInfo? = loadInfoWithRetries(1, 20L, url)

    override suspend fun load(url: String): List<Episode> = loadWithRetries(1, 20L, url)

    suspend fun loadBlock(url: String): List<Episode> {

        val episodeList = mutableListOf<Episode>()

        return try {
            val document = app.get(url).document
            val epTitle = document.select(".info h1 span.title").text().trim()

            // attr on a selection returns the first non-empty href, or an empty string when none
            // exists, which then fails the check below.
            val lienKet = document.select(".poster ul.buttons a").attr("href")


            // Titles without a watch link are treated as unavailable: there is nothing to load.
            if (!lienKet.contains("xem-phim")) return emptyList()

            // Language label from the info block, or "OTHER" when that row is absent; every
            // episode gets the same label.
            val language = findDd(document, "Ngôn ngữ")?.text() ?: "OTHER"

            var episodes: Elements? = null
            // A failed episode page leaves episodes null, so the method returns an empty list.
            try {
                episodes = app.get(
                        addMainUrl(lienKet)
                    ).document.select(".episodes .list-episode a")

            } catch (e: Throwable) {
                // Episode page is optional; continue without episodes
            }

            val recommendations = document.select("#film_related li.item")


            // Unparseable related items come back null and are dropped before they are stored
            // below.
            val recommendItems = recommendations.parallelMap { it.toSearchResult() }

            // Add episodes
            episodes?.forEachIndexed { i, it ->
                val episodeUrl = it.attr("href")
                val episodeNumber = i + 1 // Force index order
                // "Tập 3" becomes "Tập 03" and "12-End" becomes "Tập 12"; text with no digits is
                // kept as it is.
                val episodeName = it.text().let { raw ->
                    Regex("\\d+").find(raw)?.value?.toIntOrNull()?.let { num -> "Tập %02d".format(num) }
                        ?: it.text() // Fallback to original text if no number found
                }

                episodeList.add(
                    Episode(
                    provider = "HoLiTV",
                    title = epTitle,
                        data = addMainUrl(episodeUrl),
                    name = episodeName,
                        index = episodeNumber,
                    label = language
                    )
                )
            }

            // recommendList is replaced only after the episodes are built without an exception.
            recommendList = recommendItems.filterNotNull()

            // Sorting by index keeps the page order, since each index follows its link's position.
            episodeList.distinct().sortedBy { it.index }


        } catch (e: Exception) {
            // Rethrown, so loadWithRetries retries the request.
            Log.e("DebugLog HoLiTV", "fun load failed: ${e.message}")
            throw e
        }

    }
    /**
     * Shared by every request to this object; loadLink sets it and the manifest interceptor reads
     * it, and an empty value yields an empty playlist with a 200 status.
     */
    var manifestContent = ""
    override suspend fun loadLink(url: String): List<StreamSource> = ioFetch(1, 15L) {
        try {
            val document = app.get(addMainUrl(url)).document
            val scriptTag = document.selectFirst("script:containsData(player_aawp)")
                ?: return@ioFetch emptyList()

            // Captures the text after "player_aawp, " up to the last `, {"` on the same line,
            // since .* is greedy and does not cross newlines; `player_aawp, {"url":"u"}, {"x":1})`
            // yields `{"url":"u"}`.
            val data = "(?<=player_aawp, ).*(?=, \\{\")".toRegex()
                .find(scriptTag.data())?.value?.trim() ?: return@ioFetch emptyList()

            // Malformed JSON throws and is turned into an empty list by the catch; optString gives
            // an empty string when "url" is missing.
            val json = JSONObject(data)
            val originalSource = json.optString("url")

            // Build the M3U8 manifest: the site's playlist, fetched with its referer, which the
            // interceptor serves for manifest.m3u8 requests
            manifestContent = app.get(
                originalSource,
                referer = mainUrl,
                headers = mapOf("Accept" to "*/*")
            ).text

            // One HLS source pointing at the site's playlist URL; the interceptor answers requests
            // for it only if that URL contains manifest.m3u8.
            listOf(
                StreamSource(
                    "HoLiTV",
                    StreamFile(originalSource, StreamType.HLS)
                )
            )
        } catch (e: Exception) {
            Log.e("DebugLog HoLiTV", " fun loadLink failed: ${e.message}")
            emptyList()
        }
    }

}
