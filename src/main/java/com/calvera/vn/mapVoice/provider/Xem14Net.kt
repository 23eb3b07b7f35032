/*
 * Implements one site's movie provider. Search, info, episode and link loading each hand off to
 * retry helpers with fixed arguments, and a null result becomes an empty list where the helper
 * allows it. The site's base address is resolved once from a redirect and kept in cachedMainUrl,
 * and parsed pages are memoised in htmlCache by URL. The video interceptor answers player
 * requests: it passes segment bodies through stripPngHeader, serves manifestContent for other
 * requests to the same host, and cleans bytes from certain image hosts. This means manifestContent
 * must be set before playback starts.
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
import com.calvera.vn.mapVoice.movie.skipByteError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

object Xem14Net : MovieProvider {
    private var cachedMainUrl: String? = null
    /**
     * Entries are never removed here, so a repeat request for a URL returns the first parsed
     * Document even if the page has since changed.
     */
    private val htmlCache = mutableMapOf<String, Document>()
    /**
     * The reset flag is not passed on, and a null from searchWithRetry becomes an empty list.
     */
    override suspend fun search(query:String,reset:Boolean): List<MovieSearch> = withContext(Dispatchers.IO) {searchWithRetry(1, 20L, query) ?: emptyList() }

    override suspend fun loadInfo(url:String ): MovieFullInfo? = ioFetch(1, 20L) { xem14NetLoadInfo(url) }

    override suspend fun load(url: String): List<Episode> = withContext(Dispatchers.IO) {ioFetchEpisodes(1, 20L, url) ?: emptyList() }

    override suspend fun loadLink(url: String): List<StreamSource> = ioFetch(1, 15L) { xem14NetLoadLink(url) }

    /**
     * The interceptor reads this at request time, so it must be assigned before the player asks
     * for the manifest; if it is left empty, the response has an empty body.
     */
    var manifestContent = ""
    /**
     * The file argument is not consulted. Branch order matters because segment URLs also contain
     * the host matched by the manifest branch, so they must be tested first.
     */
    override fun getVideoInterceptor(file: StreamFile): Interceptor? {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url.toString()
            when {
                url.contains("cloudbeta.win/file/segment/") || url.contains(".html?token=") -> {
                    try {
                        val response = chain.proceed(request)
                        // bytes() consumes the body, which is why the fallback below rebuilds the
                        // response from this same array instead of reusing response.body.
                        val body = response.body.bytes()
                        val newBody = stripPngHeader(body)
                        // A null result from stripPngHeader means the body could not be unwrapped,
                        // so the upstream response is passed on with the bytes already read.
                        if (newBody!=null){
                            // Whatever status the upstream returned, the stripped bytes are sent
                            // as a 200 MPEG transport stream with an explicit length.
                            Response.Builder()
                                .code(200)
                                .message("OK")
                                .request(request)
                                .protocol(Protocol.HTTP_1_1)
                                .body(
                                    newBody.toResponseBody(
                                        "video/MP2T".toMediaType()
                                    )
                                )
                                .addHeader("Content-Length", newBody.size.toString())
                                .addHeader("Content-Type", "video/MP2T")
                                .build()

                        }else response.newBuilder().body(body.toResponseBody(response.body.contentType())).build()
                    } catch (e: Exception) {
                        println("❌ Error handling .html: ${e.message}")
                        // On any failure the request is sent a second time, so the server sees two
                        // requests for that segment.
                        chain.proceed(request)
                    }
                }

                url.contains("cloudbeta.win") -> {
                    // Return your manifest
                    val manifest = manifestContent.trimIndent()
                    val body = manifest.toByteArray()

                    // This branch makes no network call; the manifest is answered locally.
                    Response.Builder()
                        .code(200)
                        .message("OK")
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .body(body.toResponseBody("application/x-mpegURL".toMediaType()))
                        .addHeader("Content-Length", body.size.toString())
                        .addHeader("Content-Type", "application/x-mpegURL")
                        .build()
                }

                url.contains("ibyteimg.com") || url.contains(".tiktokcdn.") -> {
                    val response = chain.proceed(request)
                    // use closes the upstream body once skipByteError has read it, and the rebuilt
                    // response keeps the original headers and content type.
                    val modifiedResponse = response.body?.use { body ->
                        val cleanedBytes = skipByteError(body)
                        val newBody = cleanedBytes.toResponseBody(body.contentType())
                        response.newBuilder().body(newBody).build()
                    }
                    modifiedResponse ?: response
                }

                else -> {
                    chain.proceed(request)
                }
            }
        }
    }

    private fun setMainUrl(url: String) {

    }

     /**
      * Each read blocks the calling thread until getRealMainUrl returns, which is immediate after
      * the first resolution.
      */
     internal val mainUrl: String get() = runBlocking {
        getRealMainUrl()
    }

    internal fun addMainUrl(url: String): String {
        // Any URL containing "http" anywhere is returned unchanged. For example, "/film/1" and
        // "film/1" both become mainUrl + "/film/1".
        return if (!url.contains("http")) "$mainUrl/${url.trimStart('/')}" else url
    }

    internal fun Element.toSearchResult(): MovieSearch? {
        val title = selectFirst(".moviebox-title a")?.text()
            ?: select("a").attr("title")

        val href = selectFirst(".moviebox-title a")?.attr("href")
            ?: select("a").attr("href")

        // attr returns an empty string rather than null, so data-original is tried only when no
        // img exists, and in that case the card is dropped.
        val posterUrl =
            selectFirst("img")?.attr("src")
                ?: selectFirst("img")?.attr("data-original")
                ?: return null
        val span = selectFirst("span.green")?.text() ?: ""
        val episode = selectFirst("span.moviebox-episode")?.text() ?: ""
        // For example, "Ep 12/24" gives 12, and a label with no digits gives null.
        val episodeRegex = "\\d+".toRegex()
        val episodeContext = episodeRegex.find(episode)
        val episodeNumber = episodeContext?.value?.toIntOrNull()
        // The dub and sub checks are independent, so both can be true for one card.
        val isDub = (span.lowercase().contains(
            "tiếng"
        ) || span.lowercase().contains(
            "thuyết minh"
        ) || episode.lowercase().contains("tiếng")
                || episode.lowercase().contains("thuyết minh"))
        val isSub = span.lowercase().contains("vietsub")
                || span.lowercase().contains("phụ đề")
                || episode.lowercase().contains("vietsub")
                || episode.lowercase().contains("phụ đề")
        // Every result gets index 0.
        val index = 0
        return MovieSearch(
            title,
            addMainUrl(href),
            posterUrl,
            index,
            episodeNumber,
            isDub,
            isSub,
            "Xem14Net"
        )
    }

    suspend fun getCachedDocument(url: String): Document {
        // If app.get throws, nothing is stored, and the next call tries again.
        htmlCache[url]?.let { return it }
        val doc = app.get(url).document
        htmlCache[url] = doc
        return doc
    }



    suspend fun getRealMainUrl(): String {
        cachedMainUrl?.let { return it }
        try {
            // Redirects are not followed so the target domain can be read from the Location header
            val fallbackResponse = app.get("https://xem14.net", allowRedirects = false)
            val finalUrl = fallbackResponse.headers["Location"]
                ?: throw Exception("No redirect found")
            // One trailing slash is stripped so that addMainUrl's "/" join does not double it.
            val cleanUrl = finalUrl.removeSuffix("/")
            cachedMainUrl = cleanUrl
            return cleanUrl
        } catch (e: Exception) {
            Log.e("DebugLog Xem14Net getReal", "Request failed: ${e.message}")
            // Any failure, including a missing Location header, caches this fallback, so the
            // redirect lookup is not retried later.
            cachedMainUrl =  "https://xem19.net"
            return cachedMainUrl!!
        }
    }


    /**
     * The tag is passed straight through, and a null from the retry helper becomes an empty list.
     */
    suspend fun loadMainPage(tag: String): List<MovieSearch> = withContext(Dispatchers.IO) {xem14NetLoadMainPageWithRetry(1, 20L, tag) ?: emptyList() }
}
