/*
 * Scrapes a movie website's HTML with jsoup selectors and turns its pages into search results,
 * film facts, episode lists and HLS stream sources. The site's base URL is resolved once from a
 * redirect, cached in `cachedMainUrl`, and prefixed by `getMovieUrl` onto every relative link.
 * Each public suspend entry point runs on the IO dispatcher and hands a parsing block to
 * `ioFetch`. `getCachedDocument` keeps parsed pages per URL for the info and main-page loads.
 * `load` also publishes the film's recommendations through `recommendList`, and
 * `getVideoInterceptor` reshapes the subtitle files that `loadLink` lists.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.Subtitle
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.proxyImage
import com.calvera.vn.mapVoice.movie.recommendList
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Element

object BluFilm : MovieProvider {
    /**
     * Holds the base URL without a trailing slash; once either the redirect target or the fallback
     * is stored, every later call returns it without a request.
     */
    private var cachedMainUrl: String? = null

    private fun setMainUrl(s: String) {
    }

    internal fun getMainUrl(): String {
        // `runBlocking` holds the calling thread until resolution, so the first call may wait on a
        // network round trip.
        return runBlocking { getRealMainUrl() }
    }

    fun getMovieUrl(url: String): String {
        // A URL containing "http" anywhere is returned unchanged; otherwise exactly one slash
        // joins it to the base, so "phim/a" and "/phim/a" both give base + "/phim/a".
        if (!url.contains("http"))
        {
            // An empty string (an item without the attribute) gives the site's root.
            return if(url.startsWith('/'))
            {
                getMainUrl()+url
            }else{
                getMainUrl()+"/"+url
            }
        }
        return url
    }

    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val response = chain.proceed(chain.request())
            val url = chain.request().url.toString()
            // Only URLs containing "subtitle" are rewritten; every other response passes through
            // as is.
            if (url.contains("subtitle")) {
                // Reading the body as a string consumes it, which is why a new body must be built
                // below; every U+FEFF character is removed, not only a leading one.
                val old = response.body.string().replace("\uFEFF", "")
                val regex = Regex("(?m)^(\\d+)(\\r?\\n)(\\d{2}:\\d{2}:\\d{2},\\d{3})")
                // `(?m)` anchors `^` at each line start, and the replacement rejoins a cue number
                // and its timestamp with a bare newline, e.g. "12\r\n00:01:02,345" becomes
                // "12\n00:01:02,345".
                val fixed = old.replace(regex, "$1\n$3")
                val newBody = fixed.toResponseBody("application/x-subrip".toMediaType())
                response.newBuilder().body(newBody).build()
            } else{
                response
            }
        }
    }

    /**
     * `div[class=name]` matches only a class attribute exactly equal to "name"; the link and
     * poster come from the item's direct child anchor, and the poster is made absolute before
     * `proxyImage`.
     */
    internal fun Element.toSearchResult(): MovieSearch {
        val title = this.select("div[class=name]").text().trim()
        val href = this.select("> a").attr("href")
        val posterUrl = proxyImage(getMovieUrl(this.select("> a img").attr("src")))
        val url = getMovieUrl(href)
        return MovieSearch(title, url, posterUrl, provider = "BluFilm")
    }

    suspend fun getRealMainUrl(): String {
        // Return from cache if available
        cachedMainUrl?.let { return it }
        return try {
            // Use app.get without following redirects (returns 301/302)
            val response = app.get("https://bluphim3.com", allowRedirects = false)
            // Get the redirected URL from the Location header
            val redirectedUrl = response.headers["Location"]
                ?: throw Exception("No redirect found")
            // Cache the result without a trailing slash
            cachedMainUrl = redirectedUrl.removeSuffix("/")
            cachedMainUrl!!
        } catch (e: Exception) {
            Log.e("DebugLog BluFilm getReal", "Request failed: ${e.message}")
            cachedMainUrl = "https://bluphim4.com"
            "https://bluphim4.com"
        }
    }

    private val htmlCache = mutableMapOf<String, org.jsoup.nodes.Document>()
    internal val pageTracker = mutableMapOf<String, Int>()
    suspend fun getCachedDocument(url: String): org.jsoup.nodes.Document {
        // A repeated info or main-page request for the same URL is answered from memory with no
        // network call.
        htmlCache[url]?.let { return it }
        val doc = app.get(url).document
        htmlCache[url] = doc
        return doc
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> = withContext(Dispatchers.IO) {
        // A null result from `SearchFetch` becomes an empty list.
        SearchFetch(1, 20L, reset, query)().orEmpty()
    }

    override suspend fun loadInfo(url: String): MovieFullInfo = withContext(Dispatchers.IO) {
        ioFetchInfo(1, 20L, url)
    }

    override suspend fun load(url: String): List<Episode> =
        ioFetch(1, 20L) {
            try {
                val listEpisode = ArrayList<Episode>()
                // The detail page is fetched directly here, not through `getCachedDocument`.
                val mainContent = app.get(url).document.select(".left-content")
                // load the recommendations in parallel
                val recommendations = mainContent.select(".list-films .item").parallelMap {
                    loadRecommendation(it)
                }

                val title = mainContent.select(".text > h1").text().trim()
                // The watch page found through this button is the one that holds the episode
                // anchors.
                val movieHref = mainContent.select(".poster ul.buttons a:contains(xem phim)").attr("href")
                val movieUrl = getMovieUrl(movieHref)
                val eps = app.get(movieUrl).document
                    .select(".control-box.clear .list-episode a")
                // Episodes keep page order and are numbered from 1.
                eps.mapIndexed { index, element ->
                    val episodeOrder = index + 1
                    // The first digit run in the anchor text sets the label: "Tập 5" gives 5 and
                    // then "Tập 05", 100 stays "Tập 100", and text without digits is used
                    // unchanged.
                    val epDigits = (Regex("\\d+").find(element.text())?.value)
                        ?.toIntOrNull()
                    val episodeName = epDigits?.let { String.format("Tập %02d", it) }
                        ?: element.text()

                    listEpisode.add(
                        Episode(
                            "BluFilm", title, getMovieUrl(element.attr("href")), episodeName, episodeOrder,"OTHER"
                        )
                    )
                }
                // This is set only after all episodes parse, so a failed load leaves the previous
                // recommendations in place.
                recommendList = recommendations
                listEpisode

            } catch (e: Exception) {
                // Rethrown, so ioFetch retries the request.
                Log.e("DebugLog BluFilm", "Request failed: ${e.message}")
                throw e
            }
        }

    override suspend fun loadLink(url: String): List<StreamSource> = withContext(Dispatchers.IO) {
        ioFetchLink(1, 15L, url)
    }

    suspend fun loadMainPage(tag: String, page: Int): List<MovieSearch> = withContext(Dispatchers.IO) {
        ioFetchMainPage(1, 20L, tag, page)
    }

    private fun loadRecommendation(element: Element): MovieSearch = element.toSearchResult()

    /** The detail page's facts (year, country, genres) and its plot. */
    private suspend fun ioFetchInfo(retries: Int, timeoutSec: Long, url: String): MovieFullInfo =
        ioFetch(retries, timeoutSec) {
            val content = getCachedDocument(url).select(".left-content")
            // A value that is not a plain integer yields null, which is passed on to `formatYear`.
            val year = content.select(".dinfo dt:contains(Năm) + dd").text().toIntOrNull()
            val country = content.select(".dinfo dt:contains(Quốc gia) + dd").text()
            val genres = content.select(".dinfo dt:contains(Thể loại) + dd a").map { it.text() }
            val info = listOf(
                formatYear(year),
                formatCountryWithEmoji(country),
                splitCategoriesWithPrefix(formatCategoriesWithEmoji(genres))
            ).joinToString("\n")
            MovieFullInfo(info, content.select("#info-film").text())
        }

    /** The watch page's player (iframe#iframeStream) names the HLS file and its subtitle files. */
    private suspend fun ioFetchLink(retries: Int, timeoutSec: Long, url: String): List<StreamSource> =
        ioFetch(retries, timeoutSec) {
            // A page with no player iframe yields an empty list instead of an error.
            val player = app.get(url).document.selectFirst("#iframeStream")?.attr("src")
                ?: return@ioFetch emptyList()
            // The player page is requested with the watch page as referer.
            val script = app.get(getMovieUrl(player), referer = url).text
            // Only the first `file:` value is used, quoted with either single or double quotes.
            val file = Regex("""file\s*:\s*["']([^"']+)["']""").find(script)?.groupValues?.get(1)
                ?: return@ioFetch emptyList()
            // Every quoted string containing "subtitle" is taken; the same substring is what makes
            // `getVideoInterceptor` rewrite these files.
            val subtitles = Regex("""["']([^"']*subtitle[^"']*)["']""").findAll(script).map {
                Subtitle(getMovieUrl(it.groupValues[1]), mimeType = "application/x-subrip")
            }.toList()
            listOf(StreamSource("BluFilm", StreamFile(getMovieUrl(file), StreamType.HLS, subtitles = subtitles)))
        }

    private suspend fun ioFetchMainPage(retries: Int, timeoutSec: Long, tag: String, page: Int): List<MovieSearch> =
        ioFetch(retries, timeoutSec) {
            // Unknown tags return an empty list without any request; "anime" and "hoạt hình" share
            // one path.
            val path = mapOf(
                "mới" to "danh-sach/phim-moi",
                "chiếu rạp" to "danh-sach/phim-chieu-rap",
                "hành động" to "the-loai/hanh-dong",
                "hài" to "the-loai/hai-huoc",
                "kinh dị" to "the-loai/kinh-di",
                "hoạt hình" to "the-loai/hoat-hinh",
                "anime" to "the-loai/hoat-hinh",
                "hàn quốc" to "quoc-gia/han-quoc",
                "trung quốc" to "quoc-gia/trung-quoc",
                "việt nam" to "quoc-gia/viet-nam"
            )[tag] ?: return@ioFetch emptyList()
            // For example, tag "mới" with page 2 requests base + "/danh-sach/phim-moi/page/2", and
            // a repeat of that page comes from the cache.
            getCachedDocument("${getMainUrl()}/$path/page/$page")
                .select(".left-content .list-films .item").map { it.toSearchResult() }
        }
}
