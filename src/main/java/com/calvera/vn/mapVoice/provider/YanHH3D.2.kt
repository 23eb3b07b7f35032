package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

object YanHH3D : MovieProvider {
    private val mainUrl = "https://yanhh3d.vip/"

    private val htmlCache = mutableMapOf<String, Document>()

    // 🔍 Trích xuất kết quả tìm kiếm từ 1 phần tử
    private fun Element.toSearchResult(): MovieSearch {
        val poster = select(".film-poster")
        val name = select(".film-detail .film-name").text().trim()
        val urlEpisode = poster.select("a").attr("href")
        val poster1 = poster.select("img").attr("data-src")
        val status = select(".tick.tick-rate").text().trim()
        // The rating is the first run of digits in the tick text, or null if it has none.
        val rateText = Regex("\\d+").find(status)?.value
        val rate = rateText?.toIntOrNull()
        val tick_dub = select(".tick-item.tick-dub").text().trim()
        // A title counts as dubbed if either the rate tick says "Thuyết minh" or the dub tick says
        // "TM".
        val isDub = status.contains("Thuyết minh", ignoreCase = true)
                || tick_dub.contains("TM", ignoreCase = true)

        return MovieSearch(
            name = name,
            url = urlEpisode,
            poster = poster1,
            rate = rate,
            isDub = isDub,
            isSub = true,
            source = "YanHH3D"
        )
    }

    // Lấy tài liệu HTML từ bộ nhớ đệm, tải về nếu chưa có
    suspend fun getCachedDocument(url: String): Document {
        // Each URL is downloaded once and its document is reused for as long as this object lives.
        return htmlCache.getOrPut(url) { app.get(url).document }
    }

    override suspend fun loadInfo(url: String): MovieFullInfo = coroutineScope {
        val doc = app.get(url, timeout = 20).document

        val deferredLinkSub = async {
            val linkSub = doc.selectFirst("#watch-other-servers a")?.attr("href").orEmpty()
            val linkSubName = doc.selectFirst("#watch-other-servers a .text")?.text().orEmpty()
            // The sub list is skipped when the first server link is labelled DUB, so a dub-only
            // title is not loaded twice.
            if (!linkSub.startsWith("https") || linkSubName.contains("DUB")) emptyList()
            else getEpisode(linkSub, "vietsub", url)
        }

        val deferredLinkDub = async {
            val linkDub = doc.selectFirst("#watch-other-servers a[data-id*='DUB']")?.attr("href").orEmpty()
            if (!linkDub.startsWith("https")) emptyList()
            else getEpisode(linkDub, "thuyết minh", url)
        }

        val episodeSub = deferredLinkSub.await()
        val episodeDub = deferredLinkDub.await()

        val episodes = episodeSub + episodeDub

        MovieFullInfo(
            title = doc.selectFirst(".film-name")?.text().orEmpty(),
            description = doc.selectFirst(".description")?.text().orEmpty(),
            poster = doc.selectFirst(".film-poster img")?.attr("src").orEmpty(),
            background = doc.selectFirst(".film-poster img")?.attr("src").orEmpty(),
            releaseDate = doc.selectFirst(".item-head:contains(Thời gian phát sóng) + .name")?.text().orEmpty(),
            rate = doc.selectFirst(".imdb-r")?.text()?.toIntOrNull(),
            episodes = episodes, // ✅ gộp lại ở đây
            source = "YanHH3D",
            totalEpisode = if (episodeSub.size > episodeDub.size) episodeSub.size else episodeDub.size
        )
    }

    // Tìm phim
    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        // Search pages 1 to 20 are fetched in parallel; a page that fails or times out adds
        // nothing, so results can be partial.
        return withContext(Dispatchers.IO) {
            (1..20L).toList().amap { page ->
                val searchUrl = "$mainUrl/search?keyword=$query&page=$page"
                runCatching {
                    val document = app.get(searchUrl, timeout = 15).document
                    document.select(".flw-item").map { it.toSearchResult() }
                }.getOrElse { emptyList() }
            }.flatten()
        }
    }

    override suspend fun load(url: String): List<Episode> {
        return coroutineScope {
            // The url holds the sub link and the optional dub link joined by "@@@"; with no
            // separator the dub link is empty and only subtitled episodes load.
            val linkSub = url.split("@@@").first()
            val linkDub = url.split("@@@").getOrElse(1) { "" }
            val name = url

            val epSubDeferred = async {
                // Links not starting with "https" yield an empty list instead of a request.
                if (!linkSub.startsWith("https")) return@async emptyList()
                getEpisode(linkSub, "vietsub", name)
            }

            val epDubDeferred = async {
                if (!linkDub.startsWith("https")) return@async emptyList()
                getEpisode(linkDub, "thuyết minh", name)
            }

            // Sub episodes come first, then dub, and all are renumbered in one sequence, so 12 sub
            // plus 12 dub episodes give dub indices 13 to 24.
            val subEpisodes = epSubDeferred.await().sortedBy { it.index }
            val dubEpisodes = epDubDeferred.await().sortedBy { it.index }

            (subEpisodes + dubEpisodes).mapIndexed { index, episode ->
                episode.safeCopy(index + 1)
            }
        }
    }


    // Load danh sách tập phim
    suspend fun getEpisode(url: String, label: String, title: String): List<Episode> =
        coroutineScope {
            val episodes = mutableListOf<Episode>()
            val doc = app.get(url, referer = mainUrl).document

            // The episode range is read from #top-comment first, then #new-comment; if neither is
            // present the result is empty.
            val epList = doc.selectFirst("#top-comment .ep-range") ?: doc.selectFirst("#new-comment .ep-range")
            ?: return@coroutineScope emptyList()

            epList.select("a").toList().forEach { epItem ->
                val epNum = epItem.attr("title").trim()
                val epName = "Tập $epNum"
                // The first run of digits in the title is the sort key; a title with no digits
                // gets 0 and sorts ahead of the numbered episodes.
                val epIndex = Regex("\\d+").find(epNum)?.value?.toIntOrNull() ?: 0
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
            // After sorting, indices are rewritten to 1..n, so gaps or duplicate numbers on the
            // page do not survive.
            episodes.sortedBy { it.index }.mapIndexed { index, episode ->
                episode.safeCopy(index + 1)
            }
        }

    // Sao chép tập phim với nguồn YanHH3D và số thứ tự mới
    fun Episode.safeCopy(episode: Int = index): Episode {
        return Episode("YanHH3D", title, data, name, episode, label)
    }


    override suspend fun loadLink(data: String): List<StreamSource> {
        return withContext(Dispatchers.IO) {
            (1..15L).toList().amap { page ->
                val searchUrl = "$mainUrl/search?keyword=$data&page=$page"
                // Only results whose name contains data, ignoring case, are kept, across pages 1
                // to 15.
                runCatching {
                    val document = app.get(searchUrl, timeout = 15).document
                    document.select(".flw-item").mapNotNull { item ->
                        val movieSearch = item.toSearchResult()
                        if (movieSearch.name.contains(data, ignoreCase = true)) movieSearch else null
                    }
                }.getOrElse { emptyList() }
            }.flatten().mapNotNull {
                StreamSource(
                    it.name,
                    it.poster,
                    it.type
                )
            }
        }
    }


    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url.toString()

            when {
                // Playlist URLs matched here never reach the network; the response is built from
                // the local masterFb, videoFb, audioFb or masterWin text.
                url.contains("masterfb.m3u8") -> request.makeM3u8Response(masterFb)
                url.contains("videofb.m3u8") -> request.makeM3u8Response(videoFb)
                url.contains("audiofb.m3u8") -> request.makeM3u8Response(audioFb)
                url.contains("masterwin.m3u8") -> request.makeM3u8Response(masterWin)
                // Segment requests on these hosts have their bytes rewritten before the player
                // reads them; any exception falls back to a second, unmodified request.
                url.contains("cloudbeta.win/file/segment/") || url.contains(".html?token=") -> {
                    try {
                        val response = chain.proceed(request)
                        // A null from stripPngHeader means the payload is returned as fetched;
                        // otherwise the stripped bytes are served as an MPEG-TS segment with a
                        // matching Content-Length.
                        val stripped = stripPngHeader(response.body!!.bytes())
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
                            response
                        }
                    } catch (e: Exception) {
                        println("❌ Error handling .html: ${e.message}")
                        chain.proceed(request)
                    }
                }
                else -> chain.proceed(request)
            }
        }
    }

    private fun Request.makeM3u8Response(content: String): Response {
        // trimIndent removes the common leading indentation so each playlist line starts at column
        // zero.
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
            app.get(mainUrl, timeout = 20).document
        }

        val latest = document.select(".deslide-item").mapNotNull {
            // Slides with no detail block or no title link are dropped instead of producing empty
            // entries.
            val detail = it.selectFirst(".s-movie-detail") ?: return@mapNotNull null
            val title = detail.selectFirst("h2 a")?.text()?.trim() ?: return@mapNotNull null
            val url = detail.selectFirst("h2 a")?.attr("href").orEmpty()
            val isDub = detail.select(".sc-detail .scd-item")
                .any { it.text().contains("Thuyết minh", ignoreCase = true) }

            MovieSearch(
                name = title,
                url = url,
                poster = it.selectFirst(".film-poster img")?.attr("data-src")
                    ?: it.select(".film-poster img").attr("data-src"),
                rate = detail.selectFirst(".scd-item .imdb")?.text()
                    ?.replace("IMDB", "")?.trim()?.toIntOrNull(),
                isDub = isDub,
                isSub = true,
                source = "YanHH3D"
            )
        }

        val anime = document.select("div.row.line div:contains(Anime đang lên) + .film_list-wrap")
            .select(".flw-item").mapNotNull {
                val name = it.selectFirst("h3")?.text()?.trim() ?: ""
                MovieSearch(
                    name = name,
                    url = it.selectFirst("a")?.attr("href").orEmpty(),
                    poster = it.selectFirst("img")?.attr("src").orEmpty(),
                    rate = null,
                    isDub = false,
                    isSub = true,
                    source = "YanHH3D"
                )
            }

        val upcoming = document.select("div.inner h2:contains(Anime Sắp Chiếu)")
            .parents().select(".flw-item").mapNotNull {
                MovieSearch(
                    name = it.selectFirst(".film-name")?.text()?.trim().orEmpty(),
                    url = it.selectFirst("a.dynamic-name")?.attr("href").orEmpty(),
                    poster = it.selectFirst(".film-poster img")?.attr("data-src").orEmpty(),
                    rate = null,
                    isDub = false,
                    isSub = true,
                    source = "YanHH3D"
                )
            }

        val sections = listOf(
            "Anime Mới Cập Nhật" to latest,
            "Anime Đang Lên" to anime,
            "Anime Sắp Chiếu" to upcoming
        )

        // Section labels are discarded; the result is the latest, rising and upcoming lists
        // concatenated in that order.
        return sections.flatMap { (_, list) -> list }
    }
}
