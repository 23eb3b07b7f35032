/*
 * Fetches a movie's info through fetchMovieInfo, allowing retries extra attempts, each bounded by
 * timeoutSec seconds. A timeout is recorded and retried with no pause. Other errors are recorded
 * and, before a further attempt, wait 300 ms times the attempt number. After the last failure, the
 * most recent error is thrown.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieFullInfo
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun loadInfoWithRetry(retries: Int, timeoutSec: Long, url: String): MovieFullInfo? {

    var last: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                fetchMovieInfo(url)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) last = e else throw e
        } catch (t: Throwable) {
            last = t
            // The sleep is skipped on the last attempt, since the loop is about to end and throw.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    throw last ?: IllegalStateException("ioFetch failed")
}
