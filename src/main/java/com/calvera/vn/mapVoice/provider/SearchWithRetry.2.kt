package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds

suspend fun List<String>.ioFetch(
    retries: Int = 2,
    timeoutSec: Long = 8L,
    query: String): List<MovieSearch>?
{
    var lastError: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            // Timeout is per attempt; with defaults up to three tries of 8 seconds each.
            return withTimeout(timeoutSec.seconds) {
                searchBody(query)
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Throwable) {
            lastError = e
            // Backoff grows linearly: 300 ms after the first failure, 600 ms after the second;
            // none after the last.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}
