package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.parseDuration
import com.calvera.vn.mapVoice.movie.queryMain
import com.calvera.vn.mapVoice.movie.recommendList
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Interceptor

object KKFilm : MovieProvider {
    internal val mainUrl = "https://phimapi.com"
    var mainUrlImage = "https://phimimg.com"

    internal fun getImageUrl(url: String): String {
        return if (!url.contains("http")) "$mainUrlImage/${url.trimStart('/')}" else url
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            searchWithRetries(1, 20L, query).orEmpty()
        }
    }


    suspend fun loadMainPage(tag: String): List<MoviesResponse> {
        return withContext(Dispatchers.IO) {
            ioFetchLoadMainPage(1, 20L, tag)
        }
    }

    suspend fun parseMoviesList(items: List<MoviesResponse>?): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            ioFetchParseMoviesList(1, 20L, items)
        }
    }

    override suspend fun loadInfo(url: String): MovieFullInfo? {
        return withContext(Dispatchers.IO) {
            LoadInfoRetry(1, 20L, url)()
        }
    }

    /**
     * Loads and parses the list of episodes for a movie/show.
     */
    override suspend fun load(url: String): List<Episode> {
        // A supervisor scope, so a failed recommendation search ends in the catch below.
        return supervisorScope {
            try {
                // A body that does not parse as MovieResponse yields an empty list without fetching
                // recommendations.
                val document = AppUtils.tryParseJson<MovieResponse>(app.get(url).text) ?: return@supervisorScope emptyList()
                // Async execution for recommendations
                val recommendationsDeferred = async(Dispatchers.IO) {
                    val allCategories = document.movie.categories.map { it.name }
                    val list = coroutineScope {
                        allCategories.map {
                            async {
                                // One search request per category name. A response that fails to
                                // parse contributes an empty list rather than failing the batch.
                                parseMoviesList(AppUtils.tryParseJson<ListResponse>(app.get("$mainUrl/v1/api/tim-kiem?keyword=$it").text)?.data?.items ?: emptyList())
                            }
                        }.awaitAll().filterNotNull().flatten()
                    }
                    // Movies found under several categories are collapsed, relying on MovieSearch
                    // equality.
                    list.distinct()
                }
                // Servers whose name contains "Thuyết Minh" or "Lồng Tiếng" (case-insensitive)
                // sort first, since the stable sort gives them key 0 and all others key 1.
                // Episodes are then flattened in server order, so each server's episodes restart
                // numbering at 1.
                val listEpisode = document.episodes.sortedBy { if (!it.serverName.contains("Thuyết Minh",true) && !it.serverName.contains("Lồng Tiếng",true) )1 else 0 }.map {
                    it.serverData.mapIndexed { index, data ->
                        Episode(
                            provider = "KKFilm",
                            title = document.movie.name,
                            data = data.linkM3u8,
                            name = if (data.name.contains("Tập")) data.name else "Tập ${data.name}",
                            index = index+1,
                            label = it.serverName
                        )
                    }
                }.flatten().toMutableList()
                // Awaiting here lets the recommendation searches run while episodes are built. A
                // failure in any search is rethrown at this point and makes the whole load return
                // an empty list.
                val recommendations = recommendationsDeferred.await()
                recommendList = recommendations
                listEpisode
            } catch (e: Exception) {
                // Any exception, including network errors from app.get, is logged and turned into
                // an empty result.
                Log.e("DebugLog KKFilm","fun load failed: ${e.message}")
                return@supervisorScope emptyList()
            }
        }
    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return withContext(Dispatchers.IO) {
            LoadLinkRetry(1, 15L, url)()
        }
    }

    /**
     * Returns an interceptor that passes video requests through unchanged.
     */
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            chain.proceed(originalRequest)
        }
    }

    // Lấy thông tin phim
    class LoadInfoRetry(private val retries: Int, private val timeoutSec: Long, private val url: String) {
        suspend operator fun invoke(): MovieFullInfo? {
            var err: Throwable? = null
            repeat(retries + 1) { attempt ->
                try {
                    // A null result from LoadInfoFetch (a body that doesn't parse) counts as
                    // success and is returned without retrying; its errors are retried.
                    return withTimeout(timeoutSec.seconds) { LoadInfoFetch(url).invoke() }
                } catch (e: CancellationException) {
                    // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
                    if (e is TimeoutCancellationException) err = e else throw e
                } catch (e: Throwable) {
                    err = e
                    // The backoff grows linearly and is skipped after the final attempt. With
                    // retries = 2, the waits are 300 ms and then 600 ms, across three attempts in
                    // total.
                    if (attempt < retries) delay(300L * (attempt + 1))
                }
            }
            // Only reached when every attempt failed. err then holds the last failure, and the
            // fallback exception is used only when retries is negative, so that repeat runs zero
            // times.
            throw err ?: IllegalStateException("ioFetch failed")
        }
    }


    // Lấy link phim
    class LoadLinkRetry(private val retries: Int, private val timeoutSec: Long, private val url: String) {
        suspend operator fun invoke(): List<StreamSource> {
            var err: Throwable? = null
            repeat(retries + 1) { attempt ->
                try {
                    return withTimeout(timeoutSec.seconds) { LoadLinkFetch(url).invoke() }
                } catch (e: CancellationException) {
                    // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
                    if (e is TimeoutCancellationException) err = e else throw e
                } catch (e: Throwable) {
                    err = e
                    if (attempt < retries) delay(300L * (attempt + 1))
                }
            }
            throw err ?: IllegalStateException("ioFetch failed")
        }
    }
    private class LoadLinkFetch(private val url: String) {
        operator fun invoke(): MutableList<StreamSource> {
            // This builds the source list straight from url with no network call, so it cannot
            // fail and the retry in LoadLinkRetry never loops.
            return mutableListOf(StreamSource("KKFilm", StreamFile(url, StreamType.HLS)))
        }
    }

    internal suspend fun loadMainPageIoBlock(tag: String): List<MoviesResponse>? {
        val category = mapOf(
            "mới" to "$mainUrl/danh-sach/phim-moi-cap-nhat-v3",
            "hành động" to "$mainUrl/v1/api/the-loai/hanh-dong",
            "hài" to "$mainUrl/v1/api/the-loai/hai-huoc",
            "kinh dị" to "$mainUrl/v1/api/the-loai/kinh-di",
            "hàn quốc" to "$mainUrl/v1/api/quoc-gia/han-quoc",
            "trung quốc" to "$mainUrl/v1/api/quoc-gia/trung-quoc",
            "việt nam" to "$mainUrl/v1/api/quoc-gia/viet-nam"
        )
        // An unknown tag yields an empty list, while a load failure is rethrown for the retry.
        val data = category[tag] ?: return emptyList()
        return try {
            coroutineScope {
                kkFilmLoadMainPageAll(data)
            }
        } catch (e: Exception) {
            println("❌ Lỗi khi load $data: ${e.message}")
            throw e
        }
    }

    private class LoadInfoFetch(private val url: String) {
        suspend operator fun invoke(): MovieFullInfo? {
            try {
                val movie = AppUtils.tryParseJson<MovieResponse>(app.get(url).text)

// Kiểm tra xem parsing có thành công không
                if (movie != null) {
                    // Truy cập dữ liệu
                    val info = movie.movie.content
                        .replace(Regex("</?p>"), "")
                        .ifEmpty { "Đang cập nhật" }

                    val genreNames = movie.movie.categories.map { it.name }
                    val year = formatYear(movie.movie.publishYear)
                    val genres = formatCategoriesWithEmoji(genreNames)
                    // time is nullable, so a missing duration reaches formatDurationMinutes as
                    // null.
                    val time = movie.movie.time?.let { parseDuration(it) }
                    val country = formatCountryWithEmoji(movie.movie.country.firstOrNull()?.name)
                    val formattedTime = formatDurationMinutes(time)
                    val labeledGenres = splitCategoriesWithPrefix(genres)
                    val finalText = """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        $year
        $country
        ${formattedTime.ifEmpty { labeledGenres }}
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent()
                    return MovieFullInfo(
                        finalText,
                        info,
                    )
                } else {
                    // Dừng
                    return null
                }
            } catch (e: Exception) {
                // Xử lý lỗi
                Log.e("DebugLog KKFilm", "loadInfo failed: ${e.message}")
                // Network errors are logged and rethrown, so LoadInfoRetry retries them.
                throw e
            }
        }
    }

    /**
     * Makes retries + 1 attempts and returns the first result that arrives in time, which may be null.
     * With retries = 2, waits are 300 ms and then 600 ms.
     */
    suspend fun searchWithRetries(retries: Int, timeoutSec: Long, query: String): List<MovieSearch>? {
        var last: Throwable? = null
        // A timeout from withTimeout is retried; any other cancellation is rethrown.
        repeat(retries + 1) {
            try {
                return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                    searchOnce(query)
                }
            } catch (ce: CancellationException) {
                // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
                if (ce is TimeoutCancellationException) last = ce else throw ce
            } catch (e: Throwable) {
                last = e
                // Wait a little longer after each failed attempt
                if (it < retries) delay(300L * (it + 1))
            }
        }
        // This is reached only after every attempt has thrown.
        throw last ?: IllegalStateException("ioFetch failed")
    }

    /**
     * Any Exception during fetch or parse is logged and rethrown, so searchWithRetries retries it.
     */
    suspend fun searchOnce(query: String): List<MovieSearch>? {
        return try {
            val items = if (queryMain.contains(query))  KKFilm.loadMainPage(query)
                else AppUtils.tryParseJson<ListResponse>(app.get("${KKFilm.mainUrl}/v1/api/tim-kiem?keyword=${query}&page=1").text)?.run { this.data?.items }
            // When URLs repeat, the first occurrence is kept.
            KKFilm.parseMoviesList(items).distinctBy { it.url }
        } catch (ce: Exception) {
            Log.e("DebugLog KKFilm", "search failed: ${ce.message}")
            throw ce
        }
    }
}
