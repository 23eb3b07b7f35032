/*
 * Runs fetchLinks under a per-attempt timeout and returns the first success, retrying up to
 * retries extra times; with retries = 2 there are three attempts before the last error is thrown.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamSource

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

private suspend fun fetchLinksWithRetry(
    url: String,
    retries: Int,
    timeoutSec: Long
): List<StreamSource> {
    var lastErr: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                fetchLinks(url)
            }
        } catch (c: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (c is TimeoutCancellationException) lastErr = c else throw c
        } catch (t: Throwable) {
            lastErr = t
            // Backoff grows linearly: 300 ms after the first failure, 600 ms after the second; no
            // pause follows the final attempt or a timeout.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // A negative retries runs no attempt, so this fallback exception is thrown.
    throw lastErr ?: IllegalStateException("ioFetch failed")
}
