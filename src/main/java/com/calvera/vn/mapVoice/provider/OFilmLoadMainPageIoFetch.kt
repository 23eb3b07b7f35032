package com.calvera.vn.mapVoice.provider

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

// Tries up to retries + 1 times, waiting 300 ms more after each failure; cancellation is passed on.
suspend fun loadMainPageIoFetch(retries: Int, timeoutSec: Long, tag: String): List<MoviesResponse> {
    // Stays null only when retries is negative, because the loop then never runs.
    var lastError: Throwable? = null
    for (attempt in 0..retries) {
        try {
            return withTimeout(timeoutSec.seconds) {
                ofilmLoadMainPage(tag, 0, timeoutSec)
            }
        } catch (t: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (t is TimeoutCancellationException) lastError = t else throw t
        } catch (t: Throwable) {
            lastError = t
            // No wait after the last attempt. With retries = 2 the waits are 300 ms, then 600 ms.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // Rethrows the last failure so the caller sees its real cause.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
