/*
 * Loads a URL's episodes, allowing retries extra attempts, each capped at timeoutSec seconds by
 * withTimeout. A successful attempt returns at once. A timeout or other failure is remembered, and
 * only non-timeout failures wait a growing delay before the next try. When every attempt fails,
 * the last recorded error is thrown.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

private suspend fun loadEpisodesWithRetry(retries: Int, timeoutSec: Long, url: String): List<Episode>? {

    var last: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                loadEpisodes(url)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) last = e else throw e
        } catch (t: Throwable) {
            last = t
            // The back-off grows linearly: with retries = 2, failures wait 300 ms and then 600 ms,
            // and the final attempt does not wait.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // Each failed attempt sets last, so the fallback exception is reached only when retries is
    // negative and repeat runs zero times.
    throw last ?: IllegalStateException("ioFetch failed")
}
