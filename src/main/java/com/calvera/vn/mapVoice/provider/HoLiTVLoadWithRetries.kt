/*
 * Fetches an episode list through HoLiTV.loadBlock with a per-attempt timeout, retrying with
 * linear back-off and rethrowing the last failure.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun loadWithRetries(retries: Int, timeoutSec: Long, url: String): List<Episode> {
    var last: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                HoLiTV.loadBlock(url)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) last = e else throw e
        } catch (t: Throwable) {
            last = t
            // Waits 300 ms times the attempt number, e.g. 300 then 600 ms for retries = 2;
            // timed-out attempts retry without waiting.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // last is null here only when retries is negative and no attempt ran.
    throw last ?: IllegalStateException("ioFetch failed")
}
