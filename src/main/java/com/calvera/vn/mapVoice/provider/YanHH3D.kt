/*
 * Scrapes an anime site's HTML with Jsoup to produce search results, home-page sections, episode
 * lists and an info block, and supplies stream playlists to the player through an OkHttp
 * interceptor. load fetches a title page, then concurrently fetches its dubbed and subtitled watch
 * pages and parses the recommendations; getEpisode turns an episode-range block into Episode
 * objects whose data is "href@@@number". extractFbVideoAudio writes playlist text into the
 * top-level vars masterFb, videoFb and audioFb, and getVideoInterceptor answers requests for
 * matching playlist file names with those vars and with masterWin, so they must be filled before
 * the player asks for them. Segment responses that carry an image trailer are cut down to the
 * bytes after it by stripPngHeader.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.ImdbPro
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.countWords
import com.calvera.vn.mapVoice.movie.extractMovieName
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatImdb
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.mapper
import com.calvera.vn.mapVoice.movie.recommendList
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix
import com.fasterxml.jackson.core.type.TypeReference
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

object YanHH3D : MovieProvider {
    internal val mainUrl = "https://yanhh3d.vip/"

    /**
     * Maps a page URL to its parsed Document; getCachedDocument fills it on the first request for
     * a URL and returns the stored Document afterwards, so later changes to that page are not
     * seen.
     */
    private val htmlCache = mutableMapOf<String, Document>()

    // 🔍 Trích xuất kết quả tìm kiếm từ 1 phần tử
    internal fun Element.toSearchResult(): MovieSearch {
        val poster = select(".film-poster")
        val name = select(".film-detail .film-name").text().trim()
        val urlEpisode = poster.select("a").attr("href")
        val poster1 = poster.select("img").attr("data-src")
        val status = select(".tick.tick-rate").text().trim()
        // The first run of digits in the rate tick becomes the episode count, so "12/24" gives 12
        // and a tick with no digits gives null.
        val rateText = Regex("\\d+").find(status)?.value
        val rate = rateText?.toIntOrNull()
        val tick_dub = select(".tick-item.tick-dub").text().trim()
        // Marked dubbed if either the rate tick mentions "Thuyết minh" or the dub tick contains
        // "TM", ignoring case.
        val isDub = status.contains("Thuyết minh", ignoreCase = true)
                || tick_dub.contains("TM", ignoreCase = true)

        // Every result is labelled as subtitled and tagged with this provider's name.
        return MovieSearch(
            title = name,
            url = urlEpisode,
            poster = poster1,
            episodes = rate,
            dubLabel = isDub,
            subLabel = true,
            provider = "YanHH3D"
        )
    }

    // Lấy tài liệu HTML từ bộ nhớ đệm, tải về nếu chưa có
    suspend fun getCachedDocument(url: String): Document {
        // The fetch runs only on a cache miss; if app.get throws, getOrPut stores nothing, so the
        // next call for that URL tries again.
        return htmlCache.getOrPut(url) { app.get(url).document }
    }

    /**
     * Loads the page's dubbed and subtitled episode lists concurrently and returns them as one
     * list, dubbed first. Any exception from the page fetch or an episode load yields an empty list
     * instead of a partial list. A supervisor scope keeps a failed child from failing the load past
     * the catch.
     */
    override suspend fun load(url: String): List<Episode> = supervisorScope {
        try {
            // The selection holds every matching container, so each later select searches inside
            // all of them.
            val doc = app.get(url, referer = mainUrl).document.select("div.container")
            val title = doc.select("div.anis-content h2.film-name").text().trim()
            // Empty when no dub button matches, since attr on an empty selection returns an empty
            // string; loadEpisodes then gives no episodes for it.
            val linkDub = doc.select("div.anis-content .film-buttons a:contains(thuy\u1ebft minh)").attr("href")
            val linkSub = doc.select("div.anis-content .film-buttons a:contains(vietsub)").attr("href")

            // Each recommendation item is parsed in its own child coroutine, and the results are
            // gathered in page order.
            val recommendDeferred = async {
                doc.select("div#main-content .tab-content .film_list-wrap .flw-item").map { item ->
                    // Items that fail to parse are skipped.
                    async { runCatching { item.toSearchResult() }.getOrNull() }
                }.awaitAll().filterNotNull()
            }
            // Both episode loads start before either is awaited, so the two watch pages are
            // fetched at the same time.
            val epDubDeferred = async { loadEpisodes(linkDub, "thuyết minh", title) }
            val epSubDeferred = async { loadEpisodes(linkSub, "vietsub", title) }

            val epDub = epDubDeferred.await()
            val epSub = epSubDeferred.await()
            // recommendList is assigned only after both episode lists arrive, so a failure in
            // either load leaves the previous recommendations in place.
            recommendList = recommendDeferred.await()
            // getEpisode numbers each list from 1, so indexes repeat between the dubbed part and
            // the subtitled part.
            epDub + epSub
        } catch (e: Exception) {
            Log.e("DebugLog YanHH3D fun load", "Request failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Builds the info header and description, preferring IMDb genres and filling runtime, vote and
     * country from IMDb. Returns null if the page fetch or IMDb lookup throws (a supervisor scope,
     * so the failed lookup doesn't fail the scope past the catch).
     */
    override suspend fun loadInfo(url: String): MovieFullInfo? = supervisorScope {
        try {
            val doc = app.get(url, referer = mainUrl).document.select("div.container")
            val title = doc.select("div.anis-content h2.film-name").text()
            // Spaces become "+" so the name can be used as the ImdbPro query.
            val queryName = extractMovieName(title.trim()).replace(" ", "+")
            val yearText = doc.select("div.anis-content .item-title span.name").text()
            // Takes the first run of digits in the year field; no digits gives null.
            val year = Regex("\\d+").find(yearText)?.value?.toIntOrNull()
            val latestEpisode = doc.select("div.anis-content .item-list:contains(t\u1eadp m\u1edbi nh\u1ea5t) a").text()
            // A "Full" latest episode marks a single movie rather than a series.
            val type = if (latestEpisode.contains("Full")) "movie" else "tv"
            // The ImdbPro lookup runs while the page's own description and genres are read.
            val imdbDeferred = async { ImdbPro.readLink(queryName, type, year) }

            var content = doc.select("div.anis-content .film-description .text").text().trim()
            var genres = doc.select("div.anis-content .item-title a.name.genre").map { it.text() }

            val imdb = imdbDeferred.await()
            // The site genres are kept only when ImdbPro returns no genre list.
            imdb?.genres?.let { genres = it }
            val vote = imdb?.vote
            val runtime = imdb?.runtime
            // Short site descriptions are replaced by the IMDb summary.
            if (countWords(content) <= 15) {
                content = imdb?.content ?: "\u0110ang c\u1eadp nh\u1eadt"
            }
            val country = imdb?.country

            val categories = splitCategoriesWithPrefix(formatCategoriesWithEmoji(genres))
            // When formatDurationMinutes gives an empty string the vote is shown instead, and the
            // categories appear only when both are empty; for example, no runtime but a vote puts
            // the vote on the header's last line.
            val duration = formatDurationMinutes(runtime).ifEmpty { formatImdb(vote) }
            val extra = duration.ifEmpty { categories }
            // Only <p> and </p> tags are removed; any other markup stays in the description.
            val description = Regex("</?p>").replace(content, "")
            val header = """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${formatYear(year)}
        ${formatCountryWithEmoji(country)}
        $extra
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent()
            MovieFullInfo(header, description)
        } catch (e: Exception) {
            Log.e("DebugLog YanHH3D", "loadInfo failed: ${e.message}")
            null
        }
    }

    // Tìm phim
    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        // Pages 1 to 20 are requested on the IO dispatcher; a page that throws contributes an
        // empty list, so the other pages' results are still returned.
        return withContext(Dispatchers.IO) {
            (1..20L).toList().parallelMap { page ->
                val searchUrl = "${mainUrl}search?keyword=$query&page=$page"
                runCatching {
                    val document = app.get(searchUrl, timeout = 15).document
                    document.select(".flw-item").map { it.toSearchResult() }
                }.getOrElse { emptyList() }
            }.flatten()
        }
    }

    // A watch link that is not https (none on the page) has no episodes
    private suspend fun loadEpisodes(link: String, label: String, title: String): List<Episode> =
        if (!link.startsWith("https")) emptyList() else getEpisode(link, label, title)

    // Load danh sách tập phim
    suspend fun getEpisode(url: String, label: String, title: String): List<Episode> =
        coroutineScope {
            val episodes = mutableListOf<Episode>()
            val doc = app.get(url, referer = mainUrl).document

            // The top-comment range is preferred and the new-comment range is the fallback; with
            // neither present the result is an empty list.
            val epList = doc.selectFirst("#top-comment .ep-range") ?: doc.selectFirst("#new-comment .ep-range")
            ?: return@coroutineScope emptyList()

            epList.select("a").toList().forEach { epItem ->
                val epNum = epItem.attr("title").trim()
                val epName = "Tập $epNum"
                // The first digits in the link title give the sort key, so "12-13" gives 12 and a
                // title with no digits, such as "Full", gives 0.
                val epIndex = Regex("\\d+").find(epNum)?.value?.toIntOrNull() ?: 0
                // The data field joins the episode href and the raw title with "@@@", the format
                // that loadLink expects.
                episodes.add(
                    Episode(
                        "YanHH3D",
                        title,
                        epItem.attr("href") + "@@@" + epNum,
                        epName,
                        epIndex,
                        label
                    )
                )
            }
            // Sorting is stable and the episodes are then renumbered from 1; titles "3", "1" and
            // "Full" have keys 3, 1 and 0, so they end up in the order Full, 1, 3 with indexes 1,
            // 2, 3.
            episodes.sortedBy { it.index }.mapIndexed { index, episode ->
                episode.safeCopy(index + 1)
            }
        }

    // Sao chép tập phim với nguồn YanHH3D và số thứ tự mới
    fun Episode.safeCopy(episode: Int = index): Episode {
        // Builds a new Episode instead of copying, so the provider is always YanHH3D and the index
        // defaults to the current one.
        return Episode("YanHH3D", title, data, name, episode, label)
    }


    // data is "episodeUrl@@@episode number", as getEpisode builds it
    override suspend fun loadLink(url: String): List<StreamSource> = ioFetchLink(1, 15L, url) ?: emptyList()

    /**
     * Returns an interceptor that serves the four playlist names from memory without network
     * access and unwraps segment responses; every other request passes through unchanged.
     */
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url.toString()

            // Branches are tried from top to bottom using substring matches, so the first file
            // name found in the URL decides the response.
            when {
                url.contains("masterfb.m3u8") -> request.makeM3u8Response(masterFb)
                url.contains("videofb.m3u8") -> request.makeM3u8Response(videoFb)
                url.contains("audiofb.m3u8") -> request.makeM3u8Response(audioFb)
                url.contains("masterwin.m3u8") -> request.makeM3u8Response(masterWin)
                // The whole segment body is read into memory; if the marker is found, the rest is
                // returned as MPEG-TS with status 200 whatever the upstream status was.
                url.contains("cloudbeta.win/file/segment/") || url.contains(".html?token=") -> {
                    try {
                        val response = chain.proceed(request)
                        val bytes = response.body.bytes()
                        val stripped = stripPngHeader(bytes)
                        if (stripped != null) {
                            Response.Builder()
                                .code(200)
                                .message("OK")
                                .request(request)
                                .protocol(Protocol.HTTP_1_1)
                                .body(stripped.toResponseBody("video/MP2T".toMediaType()))
                                .addHeader("Content-Length", stripped.size.toString())
                                .addHeader("Content-Type", "video/MP2T")
                                .build()
                        } else {
                            // The body was read above, so it is passed on from those bytes.
                            response.newBuilder().body(bytes.toResponseBody(response.body.contentType())).build()
                        }
                    } catch (e: Exception) {
                        println("❌ Error handling .html: ${e.message}")
                        // After any error the same request is sent again, and that second response
                        // is returned as it stands.
                        chain.proceed(request)
                    }
                }
                else -> chain.proceed(request)
            }
        }
    }

    /**
     * Builds a 200 response locally; Content-Length counts the encoded bytes, not characters, so a
     * two-byte character such as "é" adds 2.
     */
    private fun Request.makeM3u8Response(content: String): Response {
        val bytes = content.trimIndent().toByteArray()
        return Response.Builder()
            .code(200)
            .message("OK")
            .request(this)
            .protocol(Protocol.HTTP_1_1)
            .body(bytes.toResponseBody("application/x-mpegURL".toMediaType()))
            .addHeader("Content-Length", bytes.size.toString())
            .addHeader("Content-Type", "application/x-mpegURL")
            .build()
    }

    suspend fun loadMainPage(tag: String): List<MovieSearch> {
        val document = withContext(Dispatchers.IO) {
            // The home page is fetched on the IO dispatcher with the longer timeout.
            app.get(mainUrl, timeout = 20).document
        }

        // Slides that lack a detail block or a title link are skipped.
        val latest = document.select(".deslide-item").mapNotNull {
            val detail = it.selectFirst(".s-movie-detail") ?: return@mapNotNull null
            val title = detail.selectFirst("h2 a")?.text()?.trim() ?: return@mapNotNull null
            val url = detail.selectFirst("h2 a")?.attr("href").orEmpty()
            val isDub = detail.select(".sc-detail .scd-item")
                .any { it.text().contains("Thuyết minh", ignoreCase = true) }

            MovieSearch(
                title = title,
                url = url,
                poster = it.selectFirst(".film-poster img")?.attr("data-src")
                    ?: it.select(".film-poster img").attr("data-src"),
                dubLabel = isDub,
                subLabel = true,
                provider = "YanHH3D"
            )
        }

        // Matches the list that directly follows the "Anime đang lên" heading div; an item with no
        // h3 is kept with an empty title, since this lambda never returns null.
        val anime = document.select("div.row.line div:contains(Anime đang lên) + .film_list-wrap")
            .select(".flw-item").mapNotNull {
                val name = it.selectFirst("h3")?.text()?.trim() ?: ""
                MovieSearch(
                    title = name,
                    url = it.selectFirst("a")?.attr("href").orEmpty(),
                    poster = it.selectFirst("img")?.attr("src").orEmpty(),
                    episodes = null,
                    dubLabel = false,
                    subLabel = true,
                    provider = "YanHH3D"
                )
            }

        // Searches for items under every ancestor of the "Anime Sắp Chiếu" heading, so the result
        // covers everything inside those ancestors.
        val upcoming = document.select("div.inner h2:contains(Anime Sắp Chiếu)")
            .parents().select(".flw-item").mapNotNull {
                MovieSearch(
                    title = it.selectFirst(".film-name")?.text()?.trim().orEmpty(),
                    url = it.selectFirst("a.dynamic-name")?.attr("href").orEmpty(),
                    poster = it.selectFirst(".film-poster img")?.attr("data-src").orEmpty(),
                    episodes = null,
                    dubLabel = false,
                    subLabel = true,
                    provider = "YanHH3D"
                )
            }

        val sections = listOf(
            "Anime Mới Cập Nhật" to latest,
            "Anime Đang Lên" to anime,
            "Anime Sắp Chiếu" to upcoming
        )

        // The section titles are dropped; the result is the latest items, then the rising items,
        // then the upcoming ones.
        return sections.flatMap { (_, list) -> list }
    }
}


// link fb
/** Đây là master của content để trỏ tới 2 endpoint riêng cho audio & video */
var masterFb = ""
/** Đây chỉ có 1 segment video */
var videoFb = ""
/** Đây chỉ có 1 segment audio */
var audioFb = ""

// link daily
private val videoIdRegex = Regex("^[kx][a-zA-Z0-9]+$")
/**
 * Base used to build both the embed URL and the metadata URL.
 */
private val dailyUrl = "https://www.dailymotion.com"

// link win
var masterWin = ""

// hàm strip png
fun stripPngHeader(bytes: ByteArray): ByteArray? {
    val iendMarker = byteArrayOf(
        0x00, 0x00, 0x00, 0x00,             // Data Length
        0x49, 0x45, 0x4E, 0x44,             // "IEND"
        0xAE.toByte(), 0x42, 0x60, 0x82.toByte() // CRC
    )

    // Only the first occurrence counts; in a 100-byte array with the marker at 40, bytes 52 to 99
    // (48 bytes) are returned, and a marker at the very end gives an empty array rather than null.
    val iendIndex = bytes.indexOfSubArray(iendMarker)

    // Nếu không tìm thấy IEND, trả về null
    if (iendIndex == -1) return null

    // Cắt mảng: lấy từ sau điểm kết thúc của IEND đến hết mảng
    return bytes.copyOfRange(iendIndex + iendMarker.size, bytes.size)
}

// Hàm bổ trợ để tìm index của mảng con trong mảng lớn
fun ByteArray.indexOfSubArray(subArray: ByteArray): Int {
    // Naive scan over every start position; when subArray is longer than this array the range is
    // empty (size 5 and marker 12 gives 0..-7), so the result is -1.
    for (i in 0..this.size - subArray.size) {
        var match = true
        for (j in subArray.indices) {
            if (this[i + j] != subArray[j]) {
                match = false
                break
            }
        }
        if (match) return i
    }
    return -1
}

// hàm lấy link video win
fun getServerUrl(doc: Document?, label: String): List<String>? {
    if (doc == null) return null

    // Only the first script that defines startStreaming is searched; every quoted src value that
    // starts with label is kept, and null is returned when there is no document, no such script or
    // no match.
    return doc.select("script:containsData(function startStreaming)")
        .firstOrNull()
        ?.data()
        ?.let { js ->
            Regex("""src=["'](.*?)["']""").findAll(js)
                .map { it.groupValues[1] }
                .filter { it.isNotBlank() && it.startsWith(label) }
                .toList()
                .takeIf { it.isNotEmpty() }
        }
}
// hàm lấy link m3u8 daily
fun extractM3u8Links(text: String, baseUrl: String? = null): List<String> {
    // Absolute links run from the scheme through ".m3u8" and up to the next whitespace, quote or
    // angle bracket.
    val absoluteLinks = """https?://[^\s"'<>]+\.m3u8[^\s"'<>]*""".toRegex()
    // Relative links must begin with "/" directly after a quote, which the lookbehind checks
    // without including the quote in the match.
    val relativeLinks = """(?<=["'])/[^"'<>]+\.m3u8[^\s"'<>]*""".toRegex()

    val absoluteMatches = absoluteLinks.findAll(text).map { it.value.trim() }.toList()
    val relativeMatches = relativeLinks.findAll(text).map { it.value.trim() }.toList()

    val finalRelativeLinks = if (baseUrl != null && relativeMatches.isNotEmpty()) {
        // With a base of "B", "/a/x.m3u8" becomes "B/a/x.m3u8"; without a base, relative links are
        // returned as found.
        relativeMatches.map { link -> if (link.startsWith("/")) "$baseUrl$link" else link }
    } else relativeMatches

    // Absolute links come first, and distinct keeps the first copy of each repeated link.
    return (absoluteMatches + finalRelativeLinks).distinct()
}

// hàm lấy link win master.html
fun addMasterHtml(url: String): String {
    // "p?a=1" becomes "p/master.html?a=1" and "p" becomes "p/master.html".
    val parts = url.split("?")
    return parts[0] + "/master.html" + if (parts.size > 1) "?" + parts[1] else ""
}
suspend fun safeRequestText(url: String, timeoutMs: Long = 3000L): String? {
    return try {
        // Any failure, including the timeout (3000 ms by default), returns null.
        withTimeout(timeoutMs) { app.get(url).text }
    } catch (e: Throwable) {
        null // lỗi gì cũng null
    }
}

// để lấy link daily
suspend fun getLinkDaily(link: String): DailyMetadata? {
    // Normalises the link to an embed URL, reads the player config from that page, then asks for
    // the metadata, sending the embed page's cookies and the original link as referer.
    val req = getEmbedUrl(link) ?: return null

    val resp = app.get(req)

    val script = resp.document.selectFirst("script:containsData(window.__PLAYER_CONFIG__ = )")
        ?.data() ?: return null

    val config = try {
        mapper.readValue(
            script.substringAfter("window.__PLAYER_CONFIG__ = ").substringBefore(";").trim(),
            object : TypeReference<Config>() {}
        )
    } catch (e: Exception) {
        null
    } ?: return null

    // The id comes from the embed URL's path, and a path that does not give a valid id ends the
    // lookup with null.
    val videoid = getVideoId(req) ?: return null

    val v1st = config.dmInternalData.v1st
    val ts = config.dmInternalData.ts
    val embedder = config.context.embedder

    val embedUrl = "$dailyUrl/player/metadata/video/$videoid?embedder=$embedder&locale=en-US&dmV1st=$v1st&dmTs=$ts&is_native_app=0"

    val resp2 = app.get(
        embedUrl,
        referer = link,
        cookies = resp.cookies
    )

    return try {
        resp2.parser!!.parseSafe(resp2.text, DailyMetadata::class)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
fun getVideoId(url: String): String? {
    // With no "/video/" in the path, substringAfter returns the whole path, whose leading "/"
    // fails the pattern, so the result is null; "/embed/video/k12ab" gives "k12ab".
    val path = URI(url).path
    val id = path.substringAfter("/video/")
    return if (videoIdRegex.matches(id)) id else null
}
fun getEmbedUrl(url: String): String? {
    // URLs with /embed/ or /video/ are returned unchanged; for the geo host everything after
    // "video=" becomes the id, so "?video=k1&x=2" gives "k1&x=2".
    return when {
        "/embed/" in url || "/video/" in url -> url
        "geo.dailymotion.com" in url -> {
            val videoId = url.substringAfter("video=")
            "$dailyUrl/embed/video/$videoId"
        }
        else -> null
    }
}

// hàm extarct link fb
suspend fun extractFbVideoAudio(link: String): Pair<String?, String?> {
    val doc = app.get(link).document
    // The last script that mentions requireLazy is searched; with none the text is empty, so both
    // URLs come out null.
    val script = doc.select("script:containsData(requireLazy)").lastOrNull()?.data() ?: ""

    // (?s) lets the lazy .*? cross lines, so the first video URL after the prefetch entry is
    // captured.
    val videoRegex = Regex(
        """(?s)\["VideoDashPrefetchCache"\s*,\s*"loadVideo".*?"video"\s*:\s*\[\s*\{\s*"url"\s*:\s*"([^"]+)""""
    )
    val audioRegex = Regex(
        """(?s)\["VideoDashPrefetchCache"\s*,\s*"loadVideo".*?"audio"\s*:\s*\[\s*\{\s*"url"\s*:\s*"([^"]+)""""
    )

    // Escaped slashes from the JSON text are turned back into plain slashes.
    val videoUrl = videoRegex.find(script)?.groupValues?.get(1)?.replace("\\/", "/")
    val audioUrl = audioRegex.find(script)?.groupValues?.get(1)?.replace("\\/", "/")

    // 1) masterFb dùng endpoint .local
    masterFb = """#EXTM3U
#EXT-X-VERSION:3
#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="audio",NAME="Default Audio",DEFAULT=YES,AUTOSELECT=YES,URI="https://www.facebook.local/audiofb.m3u8"
#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS="vp09.00.50.08.00.01.01.01.00",AUDIO="audio"
https://www.facebook.local/videofb.m3u8""".trimIndent()


    // 2) videoFb
    videoFb = """
#EXTM3U
#EXT-X-VERSION:3
#EXT-X-TARGETDURATION:99999
#EXT-X-MEDIA-SEQUENCE:0
#EXTINF:97.0,
$videoUrl
#EXT-X-ENDLIST
""".trimIndent()

    // 3) audioFb
    audioFb = """
#EXTM3U
#EXT-X-VERSION:3
#EXT-X-TARGETDURATION:99999
#EXT-X-MEDIA-SEQUENCE:0
#EXTINF:97.0,
$audioUrl
#EXT-X-ENDLIST
""".trimIndent()

    // The shared playlist vars are overwritten on each call, so the most recent extraction is the
    // one the interceptor serves.
    return Pair(videoUrl, audioUrl)
}
