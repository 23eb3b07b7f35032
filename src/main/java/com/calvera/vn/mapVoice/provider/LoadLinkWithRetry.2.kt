package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamSource
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun loadLinkWithRetry(
    retries: Int,
    timeoutSec: Long,
    url: String
): List<StreamSource> {
    var lastError: Throwable? = null
    // retries counts extra attempts, so there are retries + 1 tries in total; retries = 2 gives
    // three.
    repeat(retries + 1) { idx ->
        try {
            return withTimeout(timeoutSec.seconds) { loadLinkBody(url) }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Throwable) {
            lastError = e
            // The backoff grows linearly, 300 ms then 600 ms, and no wait follows the final
            // attempt.
            if (idx < retries) delay(300L * (idx + 1))
        }
    }
    // This is reached only when every attempt threw, so lastError holds the latest failure.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
