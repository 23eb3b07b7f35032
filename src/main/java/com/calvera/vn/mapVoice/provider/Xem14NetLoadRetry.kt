package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Makes retries+1 attempts, each capped at timeoutSec; a null page result is returned as is, and
 * after the last failure the final error is rethrown.
 */
internal suspend fun ioFetchEpisodes(
    retries: Int,
    timeoutSec: Long,
    url: String
): List<Episode>? {
    var last: Throwable? = null
    repeat(retries + 1) {
        try {
            // Sử dụng toàn bộ kết quả của loadEpisodesPage làm kết quả của lambda withTimeout
            return withTimeout(timeoutSec.seconds) {
                loadEpisodesPage(url)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) last = e else throw e
        } catch (e: Throwable) {
            // Backoff grows linearly: 300 ms, 600 ms, 900 ms; no delay after the final attempt.
            last = e; if (it < retries) delay((it + 1) * 300L)
        }
    }
    throw last ?: IllegalStateException("ioFetch failed")
}
