/*
 * Runs one search with a time limit on each attempt and returns the first attempt that finishes;
 * once every attempt has failed it throws the last error.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun sieuTamFilmIoFetchSearch(retries: Int, timeoutSec: Long, query: String): List<MovieSearch>? {
    var lastError: Throwable? = null
    // retries counts extra tries, so retries = 2 gives three attempts.
    repeat(retries + 1) { attempt ->
        try {
            // This return leaves the whole function from inside the inline repeat, so a null
            // result also counts as success.
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                sieuTamFilmSearchOnce(query)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            // The wait is 300 ms after the first failure and 600 ms after the second, with none
            // after the last; timeouts retry at once.
            if (attempt < retries) delay(300L * (attempt + 1)) // backoff nhẹ
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
