package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.setRecommendList
import com.calvera.vn.mapVoice.movie.skipByteError
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

@Suppress("FunctionName", "CanBeVal", "PrivatePropertyName")
object HoLiTV : MovieProvider {
    val mainUrl = "https://holitv.org"

    fun addMainUrl(url: String): String {
        // Any URL containing "http" is kept unchanged; otherwise the leading slashes are trimmed
        // so "/a" and "a" both become mainUrl/a.
        return if (!url.contains("http")) "$mainUrl/${url.trimStart('/')}" else url
    }

    fun Element.toSearchResult(): MovieSearch? {
        val href = selectFirst("a")?.attr("href") ?: return null
        // select("a").attr takes the title attribute of the first matching link, or an empty
        // string if none has it.
        val title = selectFirst("a .name")?.text() ?: select("a").attr("title")
        // Items with no img element are dropped; when an img exists but lacks src, attr gives an
        // empty string, so data-original is never reached.
        val posterUrl = selectFirst("img")?.attr("src") ?: selectFirst("img")?.attr("data-original") ?: return null
        val labelText = selectFirst("span.label")?.text() ?: ""
        val totalEpisode = Regex("\\d+").find(labelText)?.value?.toIntOrNull()
        // Dub/sub flags from the label
        val isDub = labelText.lowercase().contains("tiếng") || labelText.lowercase().contains("thuyết minh")
        val isSub = labelText.lowercase().contains("vietsub") || labelText.lowercase().contains("phụ đề")

        return MovieSearch(
            title = title,
            url = addMainUrl(href),
            posterUrl = posterUrl,
            totalEpisode = totalEpisode,

            isDub = isDub,
            isSub = isSub,
            sourceName = "HoLiTV"
        )
    }

    // Helper: Get cached document to avoid re-fetching
    private val htmlCache = mutableMapOf<String, Document>()
    /**
     * The cache is keyed by exact URL string and never evicted, so it grows with every distinct
     * page and a changed page stays stale for the life of the process.
     */
    suspend fun getCachedDocument(url: String): Document {
        return htmlCache.getOrPut(url) { app.get(url).document }
    }

    private fun findDd(document: Document, vararg keywords: String): Element? {

        return document.select("div.dinfo dl.col dt").find { dt ->
            val label = dt.text().trim().removeSuffix(":")
            // Matching also accepts substrings, so a short keyword such as "Tập" or "Loại" can
            // match a longer label; the first dt in document order wins, and its next sibling dd
            // is returned.
            keywords.any { kw -> label.equals(kw, ignoreCase = true) || label.contains(kw, ignoreCase = true) }
        }?.nextElementSibling()
    }

    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url.toString()
            val response = chain.proceed(request)
            // The upstream call has already run by this point, yet its body is dropped and
            // replaced by manifestContent, so whatever was last stored there is served for every
            // manifest request.
            if (url.contains("manifest.m3u8")) {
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
            // The cloudbeta host is rewritten only when the URL also has the ".html?token=" part;
            // either part alone passes the response through untouched.
            if (!url.contains("ibyteimg.com")
                && !url.contains(".tiktokcdn.")
                && (!url.contains("segment.cloudbeta.win/file/segment/") || !url.contains(".html?token="))
            ) {
                return@Interceptor response
            }
            // Only bodies from these media hosts are rewritten through skipByteError; the original
            // body is consumed inside use, so the rebuilt response must carry the new body, never
            // the old one.
            response.body!!.use { body ->
                val newBody = ResponseBody.create(body.contentType(), body.skipByteError())
                response.newBuilder()
                    .body(newBody)
                    .build()
            }
        }
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> = ioFetch(1, 20L) {
        try {
            val url = "$mainUrl/page/1.html?s=${query.encodeUri()}"
            val document = app.get(url).document
            // The search results also replace the shared recommendation list.
            document.select("#list_films li").mapNotNull { it.toSearchResult() }.apply {
                setRecommendList(this)
            }
        } catch (e: Exception) {
            Log.e("DebugLog HoLiTV", " fun search failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun loadMainPage(
        tag: String,
    ): List<MovieSearch> = ioFetch(1, 20L) {
        try {
            app.get(tag).document.select("ul#list_films li").mapNotNull {
                it.toSearchResult()
            }
        } catch (e: Exception) {
            Log.e("DebugLog HoLiTV", " fun loadMainPage failed: ${e.message}")
            emptyList()
        }
    }


    override suspend fun loadInfo(url: String): MovieFullInfo? = ioFetch(1, 20L) {
        try {
            val document = app.get(url).document

            // Check validity
            val isValid =
                document.select(".poster ul.buttons a").attr("href").contains("xem-phim")

            // Returns from the ioFetch block itself, skipping the parse below.
            if (!isValid) return@ioFetch null

            val title = document.select(".info h1 span.title")?.text()?.trim() ?: ""
            val posterUrl = document.selectFirst(".poster img")?.getPosterUrl()

            val year = Regex("""\d+""").find(findDd(document, "Năm", "Nàm")?.text() ?: "")?.value?.toIntOrNull()

            val tags =
                findDd(document, "Thể Loại", "Loại")?.select("a")?.map { it.text().trim() }
                    ?: emptyList()

            val displayEpisode = run {
                val raw = findDd(document, "Tổng tập", "Tập", "Trạng thái")?.text() ?: ""

                val extracted = Regex("""\d+""").find(raw)?.value?.toIntOrNull()
                // Zero stands for an unknown count, as with "Đang cập nhật"; "Tập 12/24" gives 12,
                // the first number only.
                extracted ?: 0 // if no number found

            }


            var rate = findDd(document, "Rate", "Đánh giá")?.text()?.trim()

            // A missing or non-numeric rate gives the text "null" rather than null; a rating of
            // "7.5" becomes "75".
            rate = (rate?.toDoubleOrNull()?.times(10))?.toInt().toString()

            val realDirector =
                findDd(document, "Đạo diễn", "Director")?.text()?.trim() ?: ""

            val realDuration =
                findDd(document, "Thời lượng", "Duration")?.text()?.trim() ?: ""

            val realVoiceActor =
                findDd(document, "IMDB", "Diễn viên", "Dien vien")?.text()?.trim() ?: ""

            val director = deleteImdbText(realDirector)
            val duration = deleteImdbText(realDuration)
            val imdbVoiceActor = deleteImdbText(realVoiceActor)

            MovieFullInfo(
                title = title,
                url = url,
                posterUrl = posterUrl,
                year = year,
                description = "", // No description in info panel

                totalEpisode = displayEpisode,
                rate = rate,
                tags = tags,
                director = director,
                duration = duration,
                imdbVoiceActor = imdbVoiceActor,
                sourceName = "HoLiTV"
            )
        } catch (e: Exception) {
            Log.e("DebugLog HoLiTV", " fun loadInfo failed: ${e.message}")
            null
        }
    }

    override suspend fun load(url: String): List<Episode>? = ioFetch(1, 20L) {

        val episodeList = mutableListOf<Episode>()

        try {
            val document = app.get(url).document
            val epTitle = document.select(".info h1 span.title").text().trim()

            val lienKet = document.select(".poster ul.buttons a").attr("href")

            val lienKetValid = lienKet

            // Titles without a watch link are treated as unavailable, and null tells callers there
            // is nothing to load, unlike an empty list.
            if (!lienKetValid.contains("xem-phim")) return@ioFetch null

            val language = findDd(document, "Ngôn ngữ")?.text() ?: "OTHER"

            var episodes: Elements? = null
            // A failed episode page leaves episodes null, so the method returns an empty list
            // rather than null.
            try {
                episodes = app.get(
                        addMainUrl(lienKetValid)
                    ).document.select(".episodes .list-episode a")

            } catch (e: Throwable) {
                // Episode page is optional; continue without episodes
            }

            val recommendations = document.select("#film_related li.item")


            val recommendList = recommendations.parallelMap { it.toSearchResult() }

            // Add episodes
            episodes?.forEachIndexed { i, it ->
                val episodeUrl = it.attr("href")
                // The number comes from list position, not from the link text, so the sort below
                // keeps page order even when names repeat or skip numbers.
                val episodeNumber = i + 1 // Force index order
                val episodeName = it.text().let { raw ->
                    Regex("\\d+").find(raw)?.value?.toIntOrNull()?.let { num -> "Tập %02d".format(num) }
                        ?: it.text() // Fallback to original text if no number found
                }
                val form = language

                episodeList.add(
                    Episode(
                    sourceName = "HoLiTV",
                    episodeID = epTitle,
                        episodeURL = addMainUrl(episodeUrl),
                    episodeTitle = episodeName,
                        episodeIndex = episodeNumber,
                    filmFormat = form
                    )
                )
            }

            setRecommendList(recommendList)

            // distinct relies on Episode equality; since every index is unique, only fully
            // identical entries could collapse.
            episodeList.distinct().sortedBy { it.episodeIndex }


        } catch (e: Exception) {
            Log.e("DebugLog HoLiTV", "fun load failed: ${e.message}")
            null
        }

    }
    /**
     * Shared by every request to this object; the manifest interceptor reads it, and an empty
     * value yields an empty playlist with a 200 status.
     */
    var manifestContent = ""
    override suspend fun loadLink(url: String): List<StreamSource> = ioFetch {
        try {
            val document = app.get(addMainUrl(url)).document
            val scriptTag = document.selectFirst("script:containsData(player_aawp)")
                ?: return@ioFetch emptyList()

            // The lookarounds take the text between "player_aawp, " and the following ", {\""
            // argument, which is expected to be a JSON object holding the stream url.
            val data = "(?<=player_aawp, ).*(?=, \\{\")".toRegex()
                .find(scriptTag.data())?.value?.trim() ?: return@ioFetch emptyList()

            val json = data.toJson()
            val originalSource = json.optString("url")

            // Build the M3U8 manifest
            val manifest = M3u8Helper.generateM3u8(
                name,
                originalSource,
                mainUrl,
                headers = mapOf("Accept" to "*/*")
            )

            val qualities = manifest.firstOrNull()?.let { link ->
                 link.qualities
           }?.map {
                // The cast accepts a null bandwidth; a non-Int value throws and ends up in the
                // catch as an empty list.
                VideoQuality("", it.bandwidth as Int?, it.width)

            } ?: emptyList()

            listOf(
                StreamSource(
                    file = manifest, // main manifest
                    type = VideoType.M3U8,
                    label = "HoLiTV",
                    defaultQuality = 0,
                    qualitys = qualities
                )
            )
        } catch (e: Exception) {
            Log.e("DebugLog HoLiTV", " fun loadLink failed: ${e.message}")
            emptyList()
        }
    }

}
