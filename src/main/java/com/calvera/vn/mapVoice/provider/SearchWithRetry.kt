package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun searchWithRetry(
    retries: Int,
    timeoutSec: Long,
    query: String
): List<MovieSearch>? {
    var lastError: Throwable? = null

    // There is always one attempt, plus one per retry, so retries = 0 means a single attempt.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                searchMovies(query)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            // Linear back-off before the next attempt
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // Reached only when every attempt failed, and reports the last error.
    throw lastError ?: IllegalStateException("ioFetch failed")
}

suspend fun List<String>.ioFetch(
    retries: Int = 2,
    timeoutSec: Long = 8L,
    query: String): List<MovieSearch>?
{
    var lastError: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            // Timeout is per attempt; with defaults up to three tries of 8 seconds each.
            return withTimeout(timeoutSec.seconds) {
                searchBody(query)
            }
        } catch (ce: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (ce is TimeoutCancellationException) lastError = ce else throw ce
        } catch (e: Throwable) {
            lastError = e
            // Backoff grows linearly: 300 ms after the first failure, 600 ms after the second;
            // none after the last.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
