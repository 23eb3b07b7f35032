package com.calvera.vn.mapVoice.provider

import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Runs block on Dispatchers.IO up to retries + 1 times, each attempt bounded by timeoutSec; a
 * negative retries still allows no attempt and ends in the IllegalStateException.
 */
suspend inline fun <T> ioFetch(
    retries: Int = 2,
    timeoutSec: Long,
    crossinline block: suspend CoroutineScope.() -> T
): T {
    // Every attempt and backoff wait runs on Dispatchers.IO; the first attempt that returns ends
    // the loop through return@withContext.
    return withContext(Dispatchers.IO) {
        var last: Throwable? = null
        // retries = 2 gives three attempts. A timed-out attempt goes on to the next with no wait,
        // because the backoff is only in the Throwable branch.
        repeat(retries + 1) {
            try {
                // A timeout here raises TimeoutCancellationException, a CancellationException
                // subclass, which the next catch tells apart from the caller's cancellation.
                return@withContext withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) { block() }
            } catch (ce: CancellationException) {
                // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
                if (ce is TimeoutCancellationException) last = ce else throw ce
            } catch (t: Throwable) {
                // Only the latest failure is kept, and earlier ones are dropped.
                last = t
                // Linear backoff between attempts: with retries = 2 the waits are 300 ms then 600
                // ms, and no wait follows the final attempt.
                if (it < retries) delay(300L * (it + 1))
            }
        }
        // Rethrows the last attempt's failure; the fallback only applies when no attempt ran.
        throw last ?: IllegalStateException("ioFetch failed")
    }
}
