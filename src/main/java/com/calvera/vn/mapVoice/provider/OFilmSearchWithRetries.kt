package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.queryMain
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Thực thi tìm kiếm OFilm với cơ chế timeout + retry nhẹ.
 * Trả về danh sách phim đã được parse, hoặc null nếu lỗi/không có.
 */
internal suspend fun ofilmSearchWithRetries(
    retries: Int,
    timeoutSec: Long,
    query: String
): List<MovieSearch>? {
    var lastError: Throwable? = null
    // Runs up to retries + 1 attempts. The first attempt whose block completes returns at once,
    // even if its result is null.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                // Any Exception in the fetch or parse is logged and rethrown, so that attempt is
                // retried.
                try {
                    val items = if (queryMain.contains(query)) {
                        OFilm.loadMainPage(query)
                    } else {
                        val keyword = URLEncoder.encode(query, "UTF-8")
                        val res = app.get("${OFilm.mainUrl}/v1/api/tim-kiem?keyword=$keyword&page=1").text
                        AppUtils.tryParseJson<ListResponse>(res)?.data?.items ?: emptyList()
                    }
                    // Keeps the first movie for each url and drops later duplicates.
                    OFilm.parseMoviesList(items).distinctBy { it.url }
                } catch (e: Exception) {
                    Log.e("DebugLog OFilm", "search failed: ${e.message}")
                    throw e
                }
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (t: Throwable) {
            lastError = t
            // The wait grows linearly: 300 ms after attempt 0, 600 ms after attempt 1. There is no
            // wait after the final attempt.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // Reached only when every attempt threw past the inner catch.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
