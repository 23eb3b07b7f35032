package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.proxyImage
import com.calvera.vn.mapVoice.movie.setRecommendList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Element

object BluFilm : MovieProvider {
    private var cachedMainUrl: String? = null

    private fun setMainUrl(s: String) {
    }

    internal fun getMainUrl(): String {
        // Blocks the calling thread until the lookup finishes; it returns at once only once a
        // value is cached.
        return runBlocking { getRealMainUrl() }
    }

    fun getMovieUrl(url: String): String {
        // Any URL containing "http" anywhere is treated as absolute and returned unchanged.
        if (!url.contains("http"))
        {
            // Throws NoSuchElementException on an empty string, since first() needs at least one
            // character.
            return if(url.first()=='/')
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
            if (url.contains("subtitle")) {
                // Reading the body consumes it, so the response is rebuilt with the cleaned text;
                // the BOM character is stripped first.
                val old = response.body.string().replace("\uFEFF", "")
                // Joins a cue number to its timestamp line, dropping the CR/LF between them, so
                // "12\r\n00:01:02,500" becomes "12\n00:01:02,500".
                val regex = Regex("(?m)^(\\d+)(\\r?\\n)(\\d{2}:\\d{2}:\\d{2},\\d{3})")
                val fixed = old.replace(regex, "$1\n$3")
                val newBody = fixed.toResponseBody("application/x-subrip".toMediaType())
                response.newBuilder().body(newBody).build()
            } else{
                response
            }
        }
    }

    internal fun Element.toSearchResult(): MovieSearch {
        val title = this.select("div[class=name]").text().trim()
        val href = this.select("> a").attr("href")
        val posterUrl = getMovieUrl(this.select("> a img").attr("src")).proxyImage()
        val url = getMovieUrl(href)
        return MovieSearch(title, url, posterUrl, provider = "BluFilm")
    }

    /**
     * The first call settles the base URL for the whole object: a redirect Location or the
     * fallback is cached and never refreshed.
     */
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

    /**
     * Entries are never evicted, so a repeated URL always returns the first parsed document.
     */
    private val htmlCache = mutableMapOf<String, org.jsoup.nodes.Document>()
    internal val pageTracker = mutableMapOf<String, Int>()
    suspend fun getCachedDocument(url: String): org.jsoup.nodes.Document {
        htmlCache[url]?.let { return it }
        val doc = app.get(url).document
        htmlCache[url] = doc
        return doc
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> = withContext(Dispatchers.IO) {
        ioFetchSearch(1, 20L, reset, query)
    }

    override suspend fun loadInfo(url: String): MovieFullInfo = withContext(Dispatchers.IO) {
        ioFetchInfo(1, 20L, url)
    }

    override suspend fun load(url: String): List<Episode>? =
        ioFetch(1, 20L) {
            try {
                val listEpisode = ArrayList<Episode>()
                val mainContent = app.get(url).document.select(".left-content")
                // load the recommendations in parallel
                val recommendations = mainContent.select(".list-films .item").parallelMap {
                    loadRecommendation(it)
                }

                val title = mainContent.select(".text > h1").text().trim()
                val movieHref = mainContent.select(".poster ul.buttons a:contains(xem phim)").attr("href")
                val movieUrl = getMovieUrl(movieHref)
                val eps = app.get(movieUrl).document
                    .select(".control-box.clear .list-episode a")
                // Order is 1-based by position in the list, whatever number the label shows.
                eps.mapIndexed { index, element ->
                    val episodeOrder = index + 1
                    val epDigits = (Regex("\\d+").find(element.text())?.value)
                        ?.toIntOrNull()
                    // A label with digits, such as "Tap 3", is renamed to "Tập 03"; labels without
                    // digits keep their text.
                    val episodeName = epDigits?.let { String.format("Tập %02d", it) }
                        ?: element.text()

                    listEpisode.add(
                        Episode(
                            "BluFilm", title, getMovieUrl(element.attr("href")), episodeName, episodeOrder,"OTHER"
                        )
                    )
                }
                setRecommendList(recommendations)
                listEpisode

            } catch (e: Exception) {
                Log.e("DebugLog BluFilm", "Request failed: ${e.message}")
                null
            }
        }

    override suspend fun loadLink(url: String): List<StreamSource> = withContext(Dispatchers.IO) {
        ioFetchLink(1, 15L, url)
    }

    suspend fun loadMainPage(tag: String, page: Int): List<MovieSearch> = withContext(Dispatchers.IO) {
        ioFetchMainPage(1, 20L, tag, page)
    }
}
