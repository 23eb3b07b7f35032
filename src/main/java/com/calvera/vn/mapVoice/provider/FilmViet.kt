package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.core.type.TypeReference
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import okhttp3.Interceptor

object FilmViet : MovieProvider {
    private val mainUrl = "https://api.vieon.vn/backend/cm/v5"
    /**
     * This query string is appended to every request URL this object builds.
     */
    const val platform = "platform=web&ui=012021"

    private val movieListSemaphore = Semaphore(10)

    private val pageTracker = mutableMapOf<String, Int>()

    private suspend fun getMoviesList(itemsJson: List<Items>): List<MovieSearch> = coroutineScope {
        itemsJson.filter {
            // Items whose seo or slug is null are dropped as well, because null == false is false;
            // only items with a slug that lacks this segment pass.
            it.seo?.slug?.contains("truyen-hinh-truc-tuyen") == false
        }.map { item ->
            async {
                // Caps concurrent item processing at 10; the finally block releases the permit on
                // every path, including the early null return.
                movieListSemaphore.acquire()
                try {
                    // Items with neither poster image are skipped by returning null, which
                    // filterNotNull later removes.
                    val posterUrl = item.images?.posterV4 ?: item.images?.thumbnailV4
                        ?: return@async null
                    MovieSearch(
                        name = item.title ?: "",
                        url = "$mainUrl/content/${item.id}?$platform",
                        posterUrl = posterUrl,
                        episode = item.episode,
                        source = "FilmViet"
                    )
                } catch (e: Exception) {
                    // A failure on one item is logged and turns into null, so it does not cancel
                    // the other items in the scope.
                    println("❌ Lỗi xử lý movie ${item.title}: ${e.message}")
                    null
                } finally {
                    movieListSemaphore.release()
                }
            }
        }.awaitAll().filterNotNull()
    }

    suspend fun loadMainPage(tag: String): List<Items> {
        return withContext(Dispatchers.IO) {
            val res = app.get(tag).text
            val items =
                res.let { mapper.readValue(it, object : TypeReference<Json2Items>() {}) }.items
            items
        }
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            // The limit of 30 caps the results, and the reset flag is not used here.
            val res = app.get("$mainUrl/search?keyword=$query&limit=30&$platform").text
            val itemsJson = res.let { mapper.readValue(it, object : TypeReference<Json2Items>() {}) }

            getMoviesList(itemsJson.items)

        }
    }


    override suspend fun loadInfo(url: String): MovieFullInfo {
        return withContext(Dispatchers.IO) {
            val res = app.get(url).text
            val img = res.let { mapper.readValue(it, object : TypeReference<Json1Items>() {}) }.images

            MovieFullInfo(
                posterUrl = img.posterV4 ?: img.posterH ?: img.posterV,
                banner = img.bannerV9 ?: img.bannerV5,
                score = res.let { mapper.readValue(it, object : TypeReference<Json1Items>() {}) }.score,
                decs = res.let { mapper.readValue(it, object : TypeReference<Json1Items>() {}) }.description
            )
        }
    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return withContext(Dispatchers.IO) {
            val res = app.get(url).text
            // If the token does not parse or has no id, json1Items stays null and the title and
            // poster fall back to empty or null.
            val json1Token = AppUtils.tryParseJson<Json1Token>(res)

            val json1Items =
                json1Token?.id?.let {
                    app.get("$mainUrl/content/id/$it?$platform").text
                        .let { mapper.readValue(it, object : TypeReference<Json2Content>() {}) }
                }

            val image = json1Items?.images

            // The stream url comes from the path of the detail response.
            val linkStreams = app.get("$mainUrl/detail/id/${json1Items?.id}?$platform").text
                .let { mapper.readValue(it, object : TypeReference<Json2Content>() {}) }.path

            listOf(
                StreamSource(
                    name = json1Items?.title ?: "",
                    source = "FilmViet",
                    url = linkStreams,
                    posterUrl = image?.posterV4 ?: image?.posterH ?: image?.posterV,
                    isDrm = false
                )
            )
        }
    }

    override suspend fun load(url: String): List<Episode> {
        return coroutineScope {
            val jsonContent = withContext(Dispatchers.IO) {
                val text = app.get(url).text
                // If the content does not parse, the whole load returns an empty list instead of
                // throwing.
                AppUtils.tryParseJson<Json2Content>(text)
            } ?: return@coroutineScope emptyList()

            // The episode count from the content response decides how many pages are fetched.
            val totalToRequest = jsonContent.totalElements
            val title = jsonContent.title ?: ""
            val pageSize = 100
            // Round up so the last partial page is fetched too
            val totalPages = (totalToRequest + pageSize - 1) / pageSize

            // Pages are requested in parallel and are 0-based; for example, 250 elements gives 3
            // pages (0, 1, 2), and 0 elements sends no request and returns an empty list.
            val episodes = coroutineScope {
                (0..<totalPages).map { page ->
                    async(Dispatchers.IO) {
                        // If a page fails to parse it becomes null and is dropped, so its episodes
                        // are missing from the result without any error.
                        AppUtils.tryParseJson<Json2Items>(
                            app.get("$mainUrl/episode/${jsonContent.id}?limit=$pageSize&page=$page&$platform").text
                        )
                    }
                }.awaitAll()
                    .filterNotNull()
                    .flatMap { item ->
                        item.items.map { item2 ->
                            Episode(
                                "FilmViet",
                                title,
                                "$mainUrl/content_detail/${item2.groupId}?eps_id=${item2.id}&$platform",
                                item2.title ?: "",
                                0,
                                "OTHER"
                            )
                        }
                    }.sortedBy { it.name }.mapIndexed { index, episode ->
                        episode.copy(
                            episode = index + 1
                        )
                    }
            }
            episodes
        }
    }

    override fun getVideoInterceptor(file: StreamFile): Interceptor? {
        // The request is passed on unchanged, with no headers added.
        return Interceptor { chain ->
            chain.proceed(
                chain.request()
            )
        }
    }
}
