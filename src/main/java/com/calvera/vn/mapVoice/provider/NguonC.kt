package com.calvera.vn.mapVoice.provider

import android.util.Base64
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamSourceDefault
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.ioFetch
import java.net.URL
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

object NguonC : MovieProvider{
    private val mainUrl = "https://phim.nguonc.com/api"
    suspend fun loadMainPage(tag: String): List<MoviesResponseC> {
        return ioFetch(1, 20L) {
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
                    item.posterUrl
                )
            }
        }
    }

    override suspend fun search( query: String, reset: Boolean): List<MovieSearch> {
        return ioFetch(1, 20L) {
            parseMoviesList(loadMainPage(tag = "films/search?keyword=$query"))
        }

    }

    override suspend fun loadInfo(url: String): MovieFullInfo {
        return ioFetch(1, 20L) {
            val movie = app.get(url).parsed<MovieInfo>().movie
            MovieFullInfo(
                movie.name,
                movie.posterUrl,
                movie.description
            )
        }
    }

    override suspend fun load(url: String): List<Episode> = coroutineScope {
        val movie = AppUtils.tryParseJson<MovieInfo>(app.get(url).text)?.movie
            ?: return@coroutineScope emptyList()

        // Related titles: one search per category, merged without duplicates
        val recommendDeferred = async {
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

        val epsList: MutableList<Episode> = mutableListOf()

        // Dubbed / voice-over servers come first
        movie.episodes.sortedBy { eps ->
            if (eps.serverName.contains("Thuyết Minh", ignoreCase = true) || eps.serverName.contains("Lồng Tiếng", ignoreCase = true)) 0 else 1
        }.forEach{ eps ->
            eps.items.mapNotNull { item ->
                if (item.name != "Full") {
                    val id = app.get( item.episodeUrl).parsedSafe<MovieEpisodeResponseC>()
                    if (id != null) {
                        epsList.add(Episode(id.items[0].embedUrl))
                    }
                } else {
                    // For "Full" the first item named "Full" in the same server is used, so
                    // duplicates resolve to the same URL.
                    val id = eps.items.find { it.name == "Full" }
                    epsList.add(
                        Episode(
                            id?.embedUrl
                                ?: return@mapNotNull null
                        )
                    )
                }
            }
        }
        epsList

    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return ioFetch {
            val idData = url.substringAfter("id=")
            val episodes: MutableList<StreamSource> = mutableListOf()

            var sourcePlay: String = url
            if (URL(url).path.endsWith(".m3u8")) {
                // For a .m3u8 path, the last segment without its extension is Base64 of the source
                // host; everything after the first "/" of the decoded text is dropped so only the
                // origin is kept as base and referer.
                sourcePlay = String( Base64.decode(URL(url).path.split("/").last().removeSuffix(".m3u8"),Base64.DEFAULT)).replaceAfter("/","")
            }

            // The request joins the origin, the full original path and the id taken from after
            // "id=" in the query; an unparsable body yields an empty list rather than an error.
            val details = app.get( "$sourcePlay/${URL(url).path}/$idData.m3u8", referer = sourcePlay)
                .parsedSafe<DetailsResponse>() ?: return@ioFetch emptyList()
            val detailsUrl = details.link?.firstOrNull()?.file
            episodes.add(
                StreamSourceDefault(
                    name = "NguonC[${details.resolution}]",
                    url = detailsUrl ?: return@ioFetch emptyList(),
                    quality = details.resolution
                )
            )
            episodes
        }

    }
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            var request = chain.request()
            val url = request.url.toString()
            if (url.endsWith(".html")) {
                val docs = chain.proceed(request)
                // The body is read fully into memory so it can be re-served; a gzip body is
                // inflated here because the rebuilt response drops the Content-Encoding header.
                var byteData: ByteArray? = docs.body!!.bytes()
                val contentEncoding = docs.header("Content-Encoding")
                if (contentEncoding != null && contentEncoding.equals("gzip", ignoreCase = true)) {
                    byteData = ungzip(byteData!!)
                }

                val mime = "video/mp2t"
                // Pages ending in .html are re-served as MPEG-TS with status 200 and an exact
                // Content-Length, whatever status the server sent.
                return@Interceptor Response.Builder()
                    .code(200)
                    .message("OK")
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .body(byteData!!.toResponseBody(mime.toMediaType()))
                    .addHeader("Content-Length", byteData.size.toString())
                    .build()
            } else {
                val docs = chain.proceed(request)
                val contentType = docs.header("Content-Type")?.lowercase() ?: ""

                // Playlists, and bodies labelled as JPEG, are relabelled as HLS; Content-Encoding
                // is removed so the player does not try to decode the body again.
                if (url.endsWith(".m3u8") || contentType.contains("image/jpg")
                    || contentType.contains("image/jpeg")
                ) {
                    return@Interceptor docs.newBuilder()
                        .header("Content-Type", "application/x-mpegURL")
                        .removeHeader("Content-Encoding")
                        .build()
                }
                // A segment whose last path part decodes from Base64 to a name like
                // seg-1-f1-v1-a1.html is served as MPEG-TS regardless of its declared type.
                val pathSegment = request.url.pathSegments.lastOrNull() ?: ""
                val segmentNameWithoutExtension = pathSegment.substringAfterLast('/', pathSegment)
                // Decoding is wrapped because most segment names are not valid Base64; a failure
                // just skips this check.
                val decodedSegmentName = runCatching {
                    String(Base64.decode(segmentNameWithoutExtension.removeSuffix(".m3u8"), Base64.DEFAULT))
                }.getOrNull()
                if (decodedSegmentName != null && Regex("seg-\\d+-f\\d+-v\\d+-a\\d+\\.(html|js|css)", RegexOption.IGNORE_CASE).matches(decodedSegmentName)) {
                    return@Interceptor docs.newBuilder()
                        .header("Content-Type", "video/MP2T")
                        .removeHeader("Content-Encoding")
                        .build()
                }
                // Any remaining HTML, JavaScript or CSS body is also treated as a video segment.
                if (contentType.contains("text/html") || contentType.contains("text/javascript") || contentType.contains("text/css")) {
                    return@Interceptor docs.newBuilder()
                        .header("Content-Type", "video/MP2T")
                        .removeHeader("Content-Encoding")
                        .build()
                }
                return@Interceptor docs
            }
        }
    }
}
