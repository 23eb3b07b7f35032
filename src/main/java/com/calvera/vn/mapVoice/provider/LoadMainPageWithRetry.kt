/*
 * Retries a tag's main-page load with a per-attempt timeout, in one variant for FilmMoi and one
 * for Xem14Net. Both make retries + 1 attempts and pause 300 ms times the attempt number after an
 * ordinary failure. There is no pause after a timeout or the last attempt. Non-timeout
 * cancellation is passed on, and the last error is rethrown if every attempt fails.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds

private suspend fun filmMoiLoadMainPageWithRetry(m: Int, timeoutSec: Long, tag: String): List<MovieSearch>? {
    var lastEx: Throwable? = null
    // The range 0..m is inclusive, so m = 2 gives three attempts.
    for (i in 0..m) {
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                // A null result from an unknown tag is returned at once and is not retried.
                loadMainPageByTag(tag)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastEx = e else throw e
        } catch (t: Throwable) {
            lastEx = t
            if (i < m) delay(300L * (i + 1))
        }
    }
    // lastEx stays null only when m is negative and the loop never ran.
    throw lastEx ?: IllegalStateException("ioFetch failed")
}

// Xem14Net
internal suspend fun xem14NetLoadMainPageWithRetry(retries: Int, timeoutSec: Long, tag: String): List<MovieSearch>? {
    var lastError: Throwable? = null
    repeat(retries + 1) { idx ->
        try {
            // Any value, including null, ends the loop at the first attempt that finishes in time.
            return withTimeout(timeoutSec.seconds) { loadMainPageTag(tag)}
        } catch (ce: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (ce is TimeoutCancellationException) lastError = ce else throw ce
        } catch (e: Throwable) {
            lastError = e
            if (idx < retries) delay(300L * (idx + 1))
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
