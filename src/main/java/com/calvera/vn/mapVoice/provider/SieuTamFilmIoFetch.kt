/*
 * Runs SieuTamFilm.ioFetchBody under a per-attempt timeout and returns the first episode list that
 * succeeds, retrying on failure with growing pauses.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun ioFetchWithRetry(retries: Int, timeoutSec: Long, url: String): List<Episode> {
    var lastError: Throwable? = null
    // Makes retries + 1 attempts in all, so retries = 2 allows attempts 0, 1 and 2, and a success
    // returns from the whole function.
    repeat(retries + 1) { attempt ->
        try {
            val timeout = timeoutSec.toDuration(DurationUnit.SECONDS)
            return withTimeout(timeout) { SieuTamFilm.ioFetchBody(url) }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            if (attempt < retries) {
                // The pause grows linearly: 300 ms after attempt 0, 600 ms after attempt 1, and
                // none after the last attempt.
                val backoff = 300L * (attempt + 1)
                delay(backoff)
            }
        }
    }
    // Rethrows the last error once all attempts have failed.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
