package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun loadMainPageWithRetry(retries: Int, timeoutSec: Long, tag: String): List<MovieSearch>? {
    var lastError: Throwable? = null
    // With retries = 0 this runs exactly once, and a failure is rethrown with no delay.
    repeat(retries + 1) { idx ->
        try {
            return withTimeout(timeoutSec.seconds) { loadMainPageTag(tag)}
        } catch (ce: CancellationException) {
            // Cancellation is rethrown at once so it ends the loop instead of being counted as a
            // failed attempt.
            throw ce
        } catch (e: Throwable) {
            lastError = e
            // The sleeps are 300 ms × attempt number, skipped after the last attempt.
            if (idx < retries) delay(300L * (idx + 1))
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
