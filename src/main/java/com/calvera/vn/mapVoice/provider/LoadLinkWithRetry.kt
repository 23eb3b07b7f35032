/*
 * Fetches stream sources for a URL with up to maxRetries + 1 attempts, each limited to timeout
 * seconds, and rethrows the last error if every attempt fails.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamSource

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun loadLinkWithRetry(
    maxRetries: Int,
    timeout: Long,
    url: String
): List<StreamSource> {
    var lastError: Throwable? = null

    repeat(maxRetries + 1) { attempt ->
        try {
            return withTimeout(timeout.toDuration(DurationUnit.SECONDS)) {
                fetchLinks(url)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            // The pause grows linearly, 300 ms after the first failure and 600 ms after the
            // second; a timeout or the final attempt gets no pause.
            if (attempt < maxRetries) delay(300L * (attempt + 1))
        }
    }

    // lastError stays null only when maxRetries is negative and no attempt ran.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
