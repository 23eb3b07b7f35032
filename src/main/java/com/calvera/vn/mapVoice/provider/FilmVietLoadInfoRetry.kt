package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieFullInfo
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/** Retries the info fetch with a per-attempt timeout and growing delay; cancellation is rethrown. */
internal suspend fun FilmViet.fetchInfoWithRetry(
    retries: Int,
    timeoutSec: Long,
    url: String,
): MovieFullInfo? {
    var lastError: Throwable? = null
    // Makes retries + 1 attempts in total; the first successful result returns at once.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.seconds) {
                fetchInfo(url)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            if (attempt < retries) {
                // Linear backoff: 300 ms, 600 ms, 900 ms…; no wait after the last attempt.
                delay(300L * (attempt + 1))
            }
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
