package com.calvera.vn.mapVoice.provider

import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Loads the main page under a bounded timeout:
 * - Retries failures up to [retries] extra times, waiting a little longer before each retry.
 * - Cancellation is passed through unchanged.
 * - Rethrows the last failure once all attempts are used up.
 */
internal suspend fun loadMainPageIoFetch(
    tag: String,
    retries: Int,
    timeoutSec: Long,
): List<Items> {
    // Stays null only when retries is negative, since then no attempt runs and the fallback
    // exception is thrown.
    var lastErr: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                loadMainPageRibbon(tag)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastErr = e else throw e
        } catch (e: Throwable) {
            lastErr = e
            // No wait after the final attempt; with retries = 2 the waits are 300 ms, then 600 ms.
            if (attempt < retries) {
                delay(300L * (attempt + 1))
            }
        }
    }
    throw (lastErr ?: IllegalStateException("ioFetch failed"))
}
