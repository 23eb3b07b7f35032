package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.queryMain
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Makes retries + 1 attempts and returns the first result that arrives in time, which may be null.
 * With retries = 2, waits are 300 ms and then 600 ms.
 */
suspend fun searchWithRetries(retries: Int, timeoutSec: Long, query: String): List<MovieSearch>? {
    var last: Throwable? = null
    // A timeout from withTimeout is a CancellationException, so it is rethrown and is not retried.
    repeat(retries + 1) {
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                searchOnce(query)
            }
        } catch (ce: CancellationException) {
            throw ce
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
 * Any Exception during fetch or parse gives null instead of propagating, so callers cannot tell
 * failure from an empty result.
 */
suspend fun searchOnce(query: String): List<MovieSearch>? {
    return try {
        val link = if (queryMain.contains(query))  KKFilm.loadMainPage(query)
            else AppUtils.tryParseJson<ListResponse>(app.get("${KKFilm.mainUrl}/v1/api/tim-kiem?keyword=${query}&page=1").text)?.run { this.data?.items }
        // When URLs repeat, the first occurrence is kept.
        KKFilm.parseMoviesList(link)?.distinctBy { it.url }
    } catch (ce: Exception) {
        Log.e("DebugLog KKFilm", "search failed: ${ce.message}")
        null
    }
}
