package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Same retry scheme as the main page fetch: retries + 1 attempts, 300 ms times the attempt number
 * between them.
 */
internal suspend fun searchFetch(
    retries: Int,
    timeoutSec: Long,
    reset: Boolean,
    query: String
): List<MovieSearch>? {
    var lastError: Throwable? = null
    // Retry with a growing delay; cancellation is passed through unchanged.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.seconds) {
                searchOnce(reset, query)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (t: Throwable) {
            lastError = t
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
