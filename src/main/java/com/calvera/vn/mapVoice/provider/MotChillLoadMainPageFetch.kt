package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Makes retries + 1 attempts, each capped at timeoutSec; with retries 2 the waits are 300 ms then
 * 600 ms. Throws the last failure once all attempts fail.
 */
private suspend fun loadMainPageFetch(
    retries: Int,
    timeoutSec: Long,
    tag: String,
    page: Int
): List<MovieSearch>? {
    var lastError: Throwable? = null
    // Retry with a growing delay; cancellation is passed through unchanged.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.seconds) {
                loadMainPageOnce(tag, page)
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller stops the retries instead of being logged as
            // a failure.
            throw e
        } catch (t: Throwable) {
            lastError = t
            // No delay after the final attempt; the loop ends and the error is thrown.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
