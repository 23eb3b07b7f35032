/*
 * Reads movie lists, details and episode lists from the NguonC JSON API and maps them into the
 * app's MovieSearch, MovieFullInfo and Episode types. Each MovieSearch URL points back into the
 * API, so loadInfo and load can fetch the same JSON later. While load builds episodes, it also
 * searches per category and writes the shared recommendList. For playback, an OkHttp interceptor
 * relabels responses whose segments or playlists arrive under non-video types. extractStreamUrl
 * turns a player page into a stream URL by chaining parsePlayerObf, tryStringFromBase64 and
 * base64DecodeFlexible.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Base64
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.queryMain
import com.calvera.vn.mapVoice.movie.recommendList
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Element

object NguonC : MovieProvider{
    private val mainUrl = "https://phim.nguonc.com/api"
    suspend fun loadMainPage(tag: String): List<MoviesResponseC> {
        return ioFetch(1, 20L) {
            // A null parse result becomes an empty list, so callers never get null.
            app.get("$mainUrl/$tag").parsedSafe<ListResponseC>()?.items ?:
            emptyList()
        }

    }
    internal suspend fun parseMoviesList(items: List<MoviesResponseC>): List<MovieSearch> {
        return ioFetch(1, 20L) {
            items.map { item ->
                MovieSearch(
                    item.name,
                    "$mainUrl/${item.slug}",
                    item.posterUrl,
                    provider = "NguonC"
                )
            }
        }
    }

    override suspend fun search( query: String, reset: Boolean): List<MovieSearch> {
        return ioFetch(1, 20L) {
            // Queries found in queryMain are passed to NguonCLoadMainPageFetch as list tags; any
            // other text goes to the keyword search endpoint.
            parseMoviesList(if (queryMain.contains(query)) NguonCLoadMainPageFetch(1, 20L, query).fetch()
                else loadMainPage(tag = "films/search?keyword=$query"))
        }

    }

    override suspend fun loadInfo(url: String): MovieFullInfo {
        return ioFetch(1, 20L) {
            // Unlike load, this uses parsed with no null fallback, so a bad response is not turned
            // into an empty result here.
            val movie = app.get(url).parsed<MovieInfo>().movie
            MovieFullInfo(
                movie.name,
                movie.description
            )
        }
    }

    override suspend fun load(url: String): List<Episode> = coroutineScope {
        val movie = AppUtils.tryParseJson<MovieInfo>(app.get(url).text)?.movie
            ?: return@coroutineScope emptyList()

        // Related titles: one search per category, merged without duplicates
        val recommendDeferred = async {
            // Each category name becomes its own keyword search, so N categories mean N concurrent
            // requests; distinct then drops entries equal to an earlier one.
            val allCategories = movie.category.category2.list.map { it.name }
            coroutineScope {
                allCategories.map { categoryName ->
                    async {
                        val response = app.get("https://phim.nguonc.com/api/films/search?keyword=$categoryName")
                        val items = AppUtils.tryParseJson<ListResponseC>(response.text)?.items ?: emptyList()
                        parseMoviesList(items)
                    }
                }.awaitAll().filterNotNull().flatten()
            }.distinct()
        }

        // sortedBy is stable, so servers inside the dubbed group and inside the rest keep their
        // API order; episodes are appended server by server.
        val epsList: MutableList<Episode> = mutableListOf()

        // Dubbed / voice-over servers come first
        movie.episodes.sortedBy { eps ->
            if (eps.serverName.contains("Thuyết Minh", ignoreCase = true) || eps.serverName.contains("Lồng Tiếng", ignoreCase = true)) 0 else 1
        }.forEach{ eps ->
            eps.items.mapIndexedNotNull { index, item ->
                if (item.name != "Full") {
                    // Each non-Full item costs one sequential request, and the first returned
                    // item's embedUrl becomes the link; index + 1 gives 1-based numbering, so the
                    // third item is episode 3.
                    val episodeResponse = app.get( item.episodeUrl).parsedSafe<MovieEpisodeResponseC>()
                    if (episodeResponse != null) {
                        epsList.add(Episode("NguonC", movie.name, episodeResponse.items[0].embedUrl, item.name, index + 1, eps.serverName))
                    }
                } else {
                    // find returns the first item named Full, which is this item unless the name
                    // repeats; when its embedUrl is null the item is skipped and nothing is added.
                    val fullItem = eps.items.find { it.name == "Full" }
                    epsList.add(
                        Episode(
                            "NguonC", movie.name,
                            fullItem?.embedUrl
                                ?: return@mapIndexedNotNull null,
                            item.name, index + 1, eps.serverName
                        )
                    )
                }
            }
        }
        // Awaiting only after the episodes are built lets the category searches overlap with the
        // episode requests.
        recommendList = recommendDeferred.await()
        epsList

    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return NguonCLoadLinkFetch(1, 15L, url).fetch()
    }
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url.toString()
            // The body is read whole, gunzipped if it is declared gzip, and wrapped in a fresh 200
            // response typed as MPEG-TS; the original status and headers are not carried over.
            if (url.endsWith(".html")) {
                val response = chain.proceed(request)
                var byteData: ByteArray? = response.body.bytes()
                val contentEncoding = response.header("Content-Encoding")
                if (contentEncoding != null && contentEncoding.equals("gzip", ignoreCase = true)) {
                    byteData = ungzip(byteData!!)
                }

                val mime = "video/mp2t"
                return@Interceptor Response.Builder()
                    .code(200)
                    .message("OK")
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .body(byteData!!.toResponseBody(mime.toMediaType()))
                    .addHeader("Content-Length", byteData.size.toString())
                    .build()
            } else {
                val response = chain.proceed(request)
                val contentType = response.header("Content-Type")?.lowercase() ?: ""

                // Playlists, and responses labelled as JPEG images, are relabelled as HLS
                // playlists, and Content-Encoding is dropped.
                if (url.endsWith(".m3u8") || contentType.contains("image/jpg")
                    || contentType.contains("image/jpeg")
                ) {
                    return@Interceptor response.newBuilder()
                        .header("Content-Type", "application/x-mpegURL")
                        .removeHeader("Content-Encoding")
                        .build()
                }
                val pathSegment = request.url.pathSegments.lastOrNull() ?: ""
                // Path segments contain no '/', so this normally returns the whole segment.
                val segmentNameWithoutExtension = pathSegment.substringAfterLast('/', pathSegment)
                val decodedSegmentName = runCatching {
                    // The name is tried as Base64 after stripping .m3u8; any decode failure yields
                    // null and skips the check below.
                    String(Base64.decode(segmentNameWithoutExtension.removeSuffix(".m3u8"), Base64.DEFAULT))
                }.getOrNull()
                // A decoded name such as seg-12-f1-v1-a1.js matches and is served as a TS segment;
                // seg-12.ts does not match.
                if (decodedSegmentName != null && Regex("seg-\\d+-f\\d+-v\\d+-a\\d+\\.(html|js|css)", RegexOption.IGNORE_CASE).matches(decodedSegmentName)) {
                    return@Interceptor response.newBuilder()
                        .header("Content-Type", "video/MP2T")
                        .removeHeader("Content-Encoding")
                        .build()
                }
                // When the name does not decode, these text content types are still taken to be
                // video segments.
                if (contentType.contains("text/html") || contentType.contains("text/javascript") || contentType.contains("text/css")) {
                    return@Interceptor response.newBuilder()
                        .header("Content-Type", "video/MP2T")
                        .removeHeader("Content-Encoding")
                        .build()
                }
                // Anything else passes through unchanged.
                return@Interceptor response
            }
        }
    }
}

/**
 * Inflates fully into memory, reading 4096-byte chunks until read returns -1.
 */
fun ungzip(data: ByteArray): ByteArray = ByteArrayInputStream(data).use { bis ->
    GZIPInputStream(bis).use { gis ->
        val bos = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var len: Int
        while (gis.read(buffer).also { len = it } != -1) {
            bos.write(buffer, 0, len)
        }
        bos.toByteArray()
    }
}

suspend fun extractStreamUrl(pageUrl: String): String? {
    val response = app.get(pageUrl)
    val document = response.document
    // A missing player div, a blank data-obf or a failed parse each end with null.
    val playerDiv: Element = document.selectFirst("div#player") ?: return null
    val dataObf = playerDiv.attr("data-obf").takeIf { it.isNotBlank() } ?: return null
    val result = parsePlayerObf(dataObf) ?: return null
    val uri = URI(pageUrl)
    val host = uri.scheme + "://" + uri.host
    // Relative stream paths are resolved against the page's origin
    return if (result.streamUrl?.startsWith("http") != true){
        host + "/" + result.streamUrl
    } else {
        result.streamUrl
    }
}

// Decodes through android.util.Base64, looked up by reflection
private fun base64DecodeFlexible(s: String): ByteArray? {
    return try {
        // Looking the class up by reflection makes any failure, including running off Android,
        // return null instead of throwing; flag 0 equals Base64.DEFAULT.
        val android = Class.forName("android.util.Base64")
        val decode = android.getMethod("decode", String::class.java, Int::class.java)
        decode.invoke(null, s, 0) as ByteArray
    } catch (e: Exception) {
        null
    }
}

private fun tryStringFromBase64(s: String?): String? {
    if (s == null) return null
    // Trimming keeps surrounding whitespace from breaking the decode.
    val trimmed = s.trim()
    val bytes = base64DecodeFlexible(trimmed) ?: return null
    return try {
        // This constructor replaces malformed UTF-8 sequences rather than throwing.
        String(bytes, Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}

fun parsePlayerObf(obfBase64: String): StreamParseResult? {
    try {
        val jsonStr = tryStringFromBase64(obfBase64) ?: return null

        val root = AppUtils.tryParseJson<StreamParseC>(jsonStr) ?: return null

        val hd = root.hd
        val sub = root.sub
        val token = root.tok

        // .m3u8 is appended unless already present in any case, so abc becomes abc.m3u8 and
        // abc.M3U8 stays as it is.
        val chunkList = if (sub != null) {
            if (sub.endsWith(".m3u8", ignoreCase = true)) sub else "$sub.m3u8"
        } else null

        return StreamParseResult(
            chunkList,
            hd,
            token,
        )
    } catch (e: Exception) {
        // Any exception while building the result gives null, the same as a decode or JSON
        // failure.
        return null
    }
}
