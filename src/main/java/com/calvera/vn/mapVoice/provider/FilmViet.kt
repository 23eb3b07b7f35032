/*
 * FilmViet implements MovieProvider for a remote content API at mainUrl. getMoviesList turns
 * listing items into MovieSearch results in parallel, capped by a shared semaphore. The provider's
 * public entry points move work onto Dispatchers.IO and hand it to fetch helpers, always starting
 * from page 1.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import okhttp3.Interceptor

object FilmViet : MovieProvider {
    internal val mainUrl = "https://api.vieon.vn/backend/cm/v5"
    const val platform = "platform=web&ui=012021"

    /**
     * Shared by every getMoviesList call, so at most 10 items are converted at once across all of
     * them.
     */
    private val movieListSemaphore = Semaphore(10)

    private val pageTracker = mutableMapOf<String, Int>()

    internal suspend fun getMoviesList(itemsJson: List<Items>): List<MovieSearch> = coroutineScope {
        itemsJson.filter {
            // Items with a null seo or slug are dropped as well, since null == false is false.
            it.seo?.slug?.contains("truyen-hinh-truc-tuyen") == false
        }.map { item ->
            async {
                // Acquired outside the try so that finally releases exactly one permit, even on
                // the early null return below.
                movieListSemaphore.acquire()
                try {
                    // Falls back to the thumbnail. If both images are missing the item becomes
                    // null and filterNotNull removes it.
                    val posterUrl = item.images?.posterV4 ?: item.images?.thumbnailV4
                        ?: return@async null
                    MovieSearch(
                        title = item.title ?: "",
                        url = "$mainUrl/content/${item.id}?$platform",
                        poster = posterUrl,
                        episodes = item.episode,
                        provider = "FilmViet"
                    )
                } catch (e: Exception) {
                    // Turning the exception into null stops one bad item from failing the whole
                    // awaitAll.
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
            loadMainPageIoFetch(tag, 1, 20L)
        }
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            // The reset flag is not used here.
            filmVietIoFetchSearch(1, 20L, query)

        }
    }


    override suspend fun loadInfo(url: String): MovieFullInfo? {
        return withContext(Dispatchers.IO) {
            fetchInfoWithRetry(1, 20L, url)
        }
    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return withContext(Dispatchers.IO) {
            loadLinkWithRetry(1, 15L, url)
        }
    }

    override suspend fun load(url: String): List<Episode> {
        return withContext(Dispatchers.IO) {
            // A null episode result becomes an empty list.
            loadEpisodes(url) ?: emptyList()
        }
    }

    override fun getVideoInterceptor(file: StreamFile): Interceptor? {
        // Passes each request through unchanged.
        return Interceptor { chain ->
            chain.proceed(
                chain.request()
            )
        }
    }
}
