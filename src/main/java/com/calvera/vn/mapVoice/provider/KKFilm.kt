package com.calvera.vn.mapVoice.provider

import android.util.Log

import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.parseDuration
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix

import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

object KKFilm {
    private val mainUrl = "https://phim.nguonc.com/api"

    // Lấy thông tin phim
    class LoadInfoRetry(private val retries: Int, private val timeoutSec: Long, private val url: String) {
        suspend operator fun invoke(): MovieFullInfo? {
            var err: Throwable? = null
            repeat(retries + 1) { attempt ->
                try {
                    // A null result from LoadInfoFetch still counts as success and is returned
                    // without retrying, because LoadInfoFetch catches its own exceptions and
                    // returns null.
                    return withTimeout(timeoutSec.seconds) { LoadInfoFetch(url).invoke() }
                } catch (e: CancellationException) {
                    throw e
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
                    throw e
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

    suspend fun loadMainPage(tag: String): List<MoviesResponse>? {
        val category = mapOf(
            "mới" to "$mainUrl/danh-sach/phim-moi-cap-nhat-v3",
            "hành động" to "$mainUrl/v1/api/the-loai/hanh-dong",
            "hài" to "$mainUrl/v1/api/the-loai/hai-huoc",
            "kinh dị" to "$mainUrl/v1/api/the-loai/kinh-di",
            "hàn quốc" to "$mainUrl/v1/api/quoc-gia/han-quoc",
            "trung quốc" to "$mainUrl/v1/api/quoc-gia/trung-quoc",
            "việt nam" to "$mainUrl/v1/api/quoc-gia/viet-nam"
        )
        // An unknown tag yields an empty list, while a load failure yields null, so callers can
        // tell the two apart.
        val data = category[tag] ?: return emptyList()
        return try {
            coroutineScope {
                loadMainPageSection(data)
            }
        } catch (e: Exception) {
            println("❌ Lỗi khi load $data: ${e.message}")
            null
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

                    val regexGenres = movie.movie.categories.map { it.name }
                    val year = formatYear(movie.movie.publishYear)
                    val genres = formatCategoriesWithEmoji(regexGenres)
                    // time is nullable, so a missing duration reaches formatDurationMinutes as
                    // null.
                    val time = movie.movie.time?.parseDuration()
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
                // Parse and network errors are only logged, and the method returns null.
                return null
            }
        }
    }
}
