/*
 * Scrapes a Vietnamese movie site for search results, details, episode lists and stream links, and
 * serves playlists it builds itself to the player. Every page URL starts from a base address that
 * is found once by reading a redirect and then cached, and fetched HTML pages are also cached per
 * URL. loadLink asks the site's player endpoint for an encoded stream descriptor and decodes it
 * through one of several branches. Some branches store a generated or rewritten playlist in
 * manifestHls or manifestDash and return a local URL ending in masterlist.m3u8 or manifest.m3u8.
 * The interceptor answers those local URLs from the stored text, so loadLink must run before
 * playback, and each new loadLink call clears what the previous one stored.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Base64
import android.util.Log

import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.skipByteError

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

object FilmMoi : MovieProvider {
    /**
     * Local file names appended to the base URL; the interceptor matches the same names as literal
     * substrings of the request URL.
     */
    private var localDash: String? = "manifest.m3u8"
    private var localHls: String? = "masterlist.m3u8"
    private var cachedMainUrl: String? = null
    /**
     * m3u8Hls and m3u8Dash hold generated playlists, and manifestHls and manifestDash hold the
     * copies the interceptor serves. loadLink clears all four at its start.
     */
    private var m3u8Hls: String? = null
    private var m3u8Dash: String? = null
    private var manifestHls: String? = null
    private var manifestDash: String? = null
    /**
     * Blocks the calling thread until the base URL is known; after the first lookup it returns the
     * cached value without a request.
     */
    internal fun getMainUrl(): String = runBlocking { getRealMainUrl() }
    /**
     * handleDashPlaylist appends the encoded id and /manifest.mpd to this.
     */
    private val dashLink = "https://dash.motchills.net/raw/"
    private val sotrimLink = "https://sotrim.topphimmoi.org/raw/"
    /**
     * Next page number per key: search_<query> for searches, and the bare tag for main-page lists.
     */
    internal val pageTracker = mutableMapOf<String, Int>()
    /**
     * The checks run in order. A stored playlist answers the request without the network;
     * otherwise the request proceeds, and only segment responses from the listed hosts are
     * rewritten.
     */
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url.toString()

            // Handle manifest.m3u8
            if (url.contains("manifest.m3u8")) {
                // When nothing is stored yet, the request falls through to the network unchanged.
                // After a VRT link is loaded, a request to <base>/manifest.m3u8 gets manifestDash
                // back with status 200.
                manifestDash?.let { cachedManifest ->
                    val body = cachedManifest.trimIndent().toByteArray()
                    return@Interceptor Response.Builder()
                        .code(200)
                        .message("OK")
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .body(body.toResponseBody("application/x-mpegURL".toMediaType()))
                        .addHeader("Content-Length", body.size.toString())
                        .addHeader("Content-Type", "application/x-mpegURL")
                        .build()
                }
            }

            // Handle masterlist.m3u8
            if (url.contains("masterlist.m3u8")) {
                manifestHls?.let { cachedManifest ->
                    val body = cachedManifest.trimIndent().toByteArray()
                    return@Interceptor Response.Builder()
                        .code(200)
                        .message("OK")
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .body(body.toResponseBody("application/x-mpegURL".toMediaType()))
                        .addHeader("Content-Length", body.size.toString())
                        .addHeader("Content-Type", "application/x-mpegURL")
                        .build()
                }
            }

            val response = chain.proceed(request)

            // Run segment bodies from these hosts through skipByteError
            if ((url.contains("ibyteimg.com")
                        || url.contains(".tiktokcdn.")
                        || (url.contains("segment.cloudbeta.win/file/segment/") && ".html?token=" in url))
            ) {
                // use closes the upstream body after skipByteError has read it, and the
                // replacement body keeps the upstream content type.
                val decodedBody = response.body.use { body ->
                    skipByteError(body).toResponseBody(body.contentType())
                }

                return@Interceptor response.newBuilder()
                    .body(decodedBody)
                    .build()
            }

            response
        }
    }

    /**
     * Returns null when the card has no img, so callers drop that card. Title and href come from
     * all anchors in the card, and their texts are joined.
     */
    internal fun Element.toSearchResult(): MovieSearch? {
        val title = this.select("a").text().trim()
        val href = this.select("a").attr("href")
        val image = this.selectFirst("img")
        // data-src is used unless it is empty, in which case src is used.
        val img = image?.attr("data-src")?.ifEmpty { image.attr("src") } ?: return null

        val badgeText = this.select("span[class=label]").text()
        // Takes the first number of a badge such as "(12/24)", which gives 12. A badge without
        // that pattern gives null episodes.
        val epNumRegex = Regex("""\((\d+)/\d+\)""")
        val epNum = epNumRegex.find(badgeText)?.groupValues?.get(1)?.toIntOrNull()
        // Both label checks ignore case and are independent, so one card can be marked as both
        // dubbed and subbed.
        val isThuyMinh =
            badgeText.contains("Thuyết Minh", true) || badgeText.contains("Lồng Tiếng", true)
        val isVietsub =
            badgeText.contains("Vietsub", true) || badgeText.contains("Hoàn Tất", true)
        return MovieSearch(
            title = title,
            url = href,
            poster = img,
            episodes = epNum,
            dubLabel = isThuyMinh,
            subLabel = isVietsub,
            provider = "FilmMoi"
        )
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        return ioFetch(1, 20L) {
            val results = mutableListOf<MovieSearch>()
            val pageKey = "search_$query"

            // Track page number for pagination
            val currentPage = pageTracker.getOrElse(pageKey) { 0 }
            if (reset) {
                pageTracker[pageKey] = 0
            }

            val searchURL = "${getMainUrl()}/tim-kiem/$query/"
            val doc = getCachedDocument(searchURL)
            val items = doc.select("div.poster")
            items.forEach { item ->
                val searchResult = item.toSearchResult()
                if (searchResult != null) {
                    results.add(searchResult)
                }
            }

            // Advances the per-query page counter by one after each search.
            pageTracker[pageKey] = currentPage + 1
            return@ioFetch results
        }
    }

    /**
     * Entries are never evicted, so a repeated URL returns the first parsed page for as long as
     * the object lives.
     */
    private val cachedDocuments = mutableMapOf<String, Document>()
    suspend fun getCachedDocument(url: String): Document {
        return cachedDocuments.getOrPut(url) {
            app.get(url).document
        }
    }
    suspend fun getRealMainUrl():String{
        if (cachedMainUrl != null) return cachedMainUrl!!

        return try {
            val url = "https://phimmoiplus.net"
            val response = app.get(url, allowRedirects = false)
            // Only a redirect counts here. A response with no Location header throws and takes the
            // fallback path.
            val location = response.headers["Location"] ?: throw Exception("No redirect found")
            val baseUrl = location.removeSuffix("/")
            cachedMainUrl = baseUrl
            baseUrl
        } catch (e: Exception) {
            Log.e("DebugLog FilmMoi getReal", "Request failed: ${e.message}")
            // The fallback is cached as well, so a failed lookup is not retried for the rest of
            // the object's life.
            cachedMainUrl = "https://phimmoichill.bz"
            "https://phimmoichill.bz"
        }
    }
    private fun setMainUrl(newUrl: String){
        return
    }
    override suspend fun loadInfo(url: String): MovieFullInfo {
        return ioFetch(1, 20L) {
            setMainUrl(getRealMainUrl());
            val actualUrl = "${getMainUrl()}/$url"
            val document = getCachedDocument(actualUrl)

            // A page without the movie-title heading yields MovieFullInfo with two empty strings.
            val title = document.selectFirst("h1[class=movie-title]")?.text()?.trim() ?: return@ioFetch MovieFullInfo("", "")
            val poster = document.selectFirst("div.movie-l-img img")?.attr("src") ?: ""
            val description = document.selectFirst("div[id=film-content]")?.text()?.trim() ?: ""

            MovieFullInfo(title, description)
        }
    }



    override suspend fun load(url: String): List<Episode> {
        return ioFetch(1, 20L) {
            val actualUrl = "${getMainUrl()}/$url"
            val document = getCachedDocument(actualUrl)
            val serverElements = document.select("div.server")
            val title = document.selectFirst("h1[class=movie-title]")?.text()?.trim() ?: ""

            // Each server block is parsed in its own async task. awaitAll keeps list order, so the
            // result lists servers in page order and episodes in span order.
            coroutineScope {
                val deferredEpisodes = serverElements.map { serverElement ->
                    async {
                        // The index counts every span, including spans that are skipped. Spans [a,
                        // no anchor, b] give episode numbers 1 and 3.
                        serverElement.select("span.episode").mapIndexedNotNull { index, span ->
                            val href = span.selectFirst("a")?.attr("href") ?: return@mapIndexedNotNull null
                            val name = span.selectFirst("a")?.text() ?: return@mapIndexedNotNull null
                            val id = span.selectFirst("a")?.attr("name") ?: ""
                            val sv = span.selectFirst("a")?.attr("title") ?: ""
                            // Episode numbers are per server, so each server's list starts again
                            // at 1.
                            Episode("FilmMoi", title, href, name, index + 1, sv)
                        }
                    }
                }
                deferredEpisodes.awaitAll().flatten()
            }
        }
    }
    /**
     * Posts the episode id and server to the site's player endpoint, retrying on exceptions and
     * non-200 replies.
     */
    suspend fun safePostText(id: String, sv: String, maxRetries: Int = 2, delayMs: Long = 500): String? {
        var currentRetry = 0
        while (currentRetry < maxRetries) {
            try {
                val response = app.post(
                    "${getMainUrl()}/chillsplayer.php",
                    headers = mapOf(
                        "Content-Type" to "application/x-www-form-urlencoded",
                        "X-Requested-With" to "XMLHttpRequest"
                    ),
                    data = mapOf("qcao" to id, "sv" to sv)
                )

                if (response.code == 200) {
                    val data = response.text
                    // Captures the first quoted argument of the player call, so initPlayer("abc")
                    // gives abc.
                    val regex = Regex("""(?:iniPlayers|initPlayer)\(["'](.*?)["']""")
                    val extractedString = regex.find(data)?.groupValues?.get(1)
                    // A payload containing [] is treated as no player data and returns null
                    // without a retry. A 200 reply with no match also returns null.
                    if (extractedString?.contains("[]") == true)
                    {
                        return null
                    }
                    return extractedString
                }
            } catch (e: Exception) {
                // Any failure falls through to the retry delay
            }

            // With the default values, the waits are 500 ms and then 1000 ms; the second wait
            // comes just before the final throw.
            val waiting = delayMs + (currentRetry * 500L)
            delay(waiting)
            currentRetry++
        }

        // Reached only when every attempt threw or got a non-200 reply. A maxRetries of zero
        // throws at once.
        throw Exception("Post failed after $maxRetries retries")
    }

    /**
     * Builds a VOD HLS playlist from the segments array under the given quality key.
     */
    fun generateM3U8(
        json: JSONObject,
        quality: String = "2048p",
        targetDuration: Int = 4
    ): String? {
        return try {
            // If the quality key, the segments array, du or link is missing, an exception is
            // thrown and the catch returns null.
            val segments = json.getJSONObject(quality).getJSONArray("segments")
            val m3u8Lines = mutableListOf(
                "#EXTM3U",
                "#EXT-X-VERSION:3",
                "#EXT-X-TARGETDURATION:$targetDuration",
                "#EXT-X-MEDIA-SEQUENCE:0"
            )

            for (i in 0 until segments.length()) {
                val segment = segments.getJSONObject(i)
                val duration = segment.getString("du")
                val link = segment.getString("link")

                // du is copied as text, so du "4.004" becomes "#EXTINF:4.004,".
                m3u8Lines.add("#EXTINF:$duration,")
                m3u8Lines.add(link)
            }

            m3u8Lines.add("#EXT-X-ENDLIST")
            m3u8Lines.joinToString("\n")
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return ioFetch(1, 15L) {
            // Reset link caches
            m3u8Hls = null
            m3u8Dash = null
            manifestHls = null
            manifestDash = null

            val actualUrl = "${getMainUrl()}/$url"
            // The id is the text between the first and second "-", and the server is the text
            // between the first two "+". For "phim-123-x+2+" that gives id "123" and server "2".
            // If a delimiter is missing, substringAfter keeps the whole string.
            val chillResult = safePostText(url.substringAfter("-").substringBefore("-"), url.substringAfter("+").substringBefore("+")) ?: return@ioFetch emptyList()

            // Branch order matters, because a result that contains several markers takes the first
            // matching branch.
            when {
                "MNX" in chillResult -> {
                    // The encoded id lies between "/f/" and "/mxn".
                    val encodedId = chillResult.substringAfter("/f/").substringBefore("/mxn")
                    handleHlsPlaylist(encodedId, actualUrl)?.let {
                        return@ioFetch listOf(
                            StreamSource("Server VIP", StreamFile(it, StreamType.HLS, headers = mapOf("Referer" to actualUrl)))
                        )
                    }
                    emptyList()
                }

                "VRT" in chillResult -> {
                    // The encoded id lies between "/f/" and "/vrt". The playlist it yields is
                    // still HLS, because generateM3U8 produces m3u8 text.
                    val encodedId = chillResult.substringAfter("/f/").substringBefore("/vrt")
                    handleDashPlaylist(encodedId, actualUrl)?.let {
                        return@ioFetch listOf(
                            StreamSource("Server VIP", StreamFile(it, StreamType.HLS, headers = mapOf("Referer" to actualUrl)))
                        )
                    }
                    emptyList()
                }

                "/m3u8/" in chillResult -> {
                    // A jwplayer URL carries the playlist after its first "=", so only that part
                    // is used.
                    val m3u8Url = if ("jwplayer" in chillResult) {
                        chillResult.substringAfter("=")
                    } else {
                        chillResult
                    }

                    listOf(
                        StreamSource("Server VIP", StreamFile(m3u8Url, StreamType.HLS, headers = mapOf("Referer" to actualUrl)))
                    )
                }

                else -> {
                    // The character at index 24 chooses between an iframe page and a bare id
                    // appended to a fixed HLS path.
                    if (chillResult[24].toString() == "c") {
                        val iframeSrc = Jsoup.parse(chillResult)
                            .select("iframe")
                            .attr("src")
                            .replace("doo_player.html", "loadserver.php")

                        val iframeResponse = app.get(iframeSrc, referer = actualUrl)
                        if (iframeResponse.code != 200) return@ioFetch emptyList()

                        // Takes the first single-quoted value assigned in the loader script.
                        val encodedData = Regex("""\s*=\s*'([^']+)'""")
                            .find(iframeResponse.text)
                            ?.groupValues
                            ?.get(1)

                        // The value is reversed and then base64-decoded into JSON whose "link"
                        // field points to the real playlist.
                        val decodedJson = encodedData
                            ?.let { base64Decode(it.reversed()) }
                            ?: return@ioFetch emptyList()

                        val linkJson = JSONObject(decodedJson)
                        val manifestUrl = linkJson.getString("link")

                        // Every sub?id=<token> in the playlist is rewritten to carry this
                        // episode's url instead.
                        val m3u8Content = app.get(
                            url = manifestUrl,
                            referer = actualUrl
                        ).body.string().replace(Regex("sub\\?id=[a-zA-Z0-9]+"), "sub?id=$url")

                        // In https lines without "proxy", the numbered subdomain of that host is
                        // replaced by the fixed proxy host. All other lines pass through
                        // unchanged.
                        val finalM3u8 = m3u8Content.lines()
                            .joinToString("\n") { line ->
                                if ("https" in line && "proxy" !in line) {
                                    line.replace(Regex("https:\\/\\/[a-zA-Z0-9]+\\.itsuki\\.win"), "https://proxy.itsuki.vip")
                                } else {
                                    line
                                }
                            }

                        // Stored so that the interceptor can serve it at the local masterlist URL
                        // returned below.
                        manifestHls = finalM3u8
                        listOf(StreamSource("Server VIP", StreamFile("${getMainUrl()}/$localHls", StreamType.HLS, headers = mapOf("Referer" to actualUrl))))
                    } else {
                        listOf(
                            StreamSource(
                                "Server VIP",
                                StreamFile("https://web10.phimmoi.net/v4/get/hls/$chillResult", StreamType.HLS, headers = mapOf("Referer" to actualUrl))
                            ),
                        )
                    }
                }
            }
        }
    }
    private fun base64Decode(s: String) = String(Base64.decode(s, Base64.DEFAULT))

    /**
     * Decodes the id from base64, reverses it and decodes it again into the segment JSON. Invalid
     * input makes the JSONObject constructor throw. If generateM3U8 returns null, manifestHls
     * stays null and the local URL goes to the network.
     */
    private suspend fun handleHlsPlaylist(encodedId: String, referer: String): String? {
        val hlsJson = JSONObject(
            base64Decode(
                base64Decode(encodedId).reversed()
            )
        )

        m3u8Hls = generateM3U8(hlsJson)
        manifestHls = m3u8Hls

        return "${getMainUrl()}/$localHls"
    }
    private suspend fun handleDashPlaylist(encodedId: String, referer: String): String? {
        val dashResponse = app.get(
            "$dashLink$encodedId/manifest.mpd",
            referer = referer,
            allowRedirects = false
        )

        // The JSON is the base64 text after "?data=" in the redirect target. With no redirect
        // header this returns null, and loadLink then returns an empty list.
        val dashHeader = dashResponse.headers["location"]
            ?.let { String(Base64.decode(it.substringAfter("?data="), Base64.DEFAULT)) }
            ?: return null

        val dashData = JSONObject(dashHeader)

        m3u8Dash = generateM3U8(dashData)
        manifestDash = m3u8Dash

        return "${getMainUrl()}/$localDash"
    }



    /**
     * Tag "phim-le" with page 2 fetches <base>/danh-sach/phim-le/trang-2/, and cards without an
     * image are dropped.
     */
    suspend fun loadMainPage(tag: String, page: Int): List<MovieSearch> {
        return ioFetch(1, 20L) {
            val doc = getCachedDocument("${getMainUrl()}/danh-sach/$tag/trang-$page/")
            val items = doc.select("div.poster")
            // The caller keeps the tag's page under the tag itself (ioFetchSearch resets it to 1).
            pageTracker[tag] = page + 1
            items.mapNotNull { item ->
                item.toSearchResult()
            }
        }
    }
}
