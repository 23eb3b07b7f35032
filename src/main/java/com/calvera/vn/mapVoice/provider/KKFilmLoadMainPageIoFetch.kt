package com.calvera.vn.mapVoice.provider

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

// Runs the block with a timeout, retrying up to `retries` times with a growing delay between attempts.
internal suspend fun ioFetchLoadMainPage(
    retries: Int,
    timeoutSec: Long,
    tag: String
): List<MoviesResponse> {
    var lastError: Throwable? = null
    // Makes retries + 1 attempts in all. With retries=2 there are three tries, with waits of 300
    // ms and then 600 ms between them.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.seconds) {
                KKFilm.loadMainPageIoBlock(tag).orEmpty()
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (t: Throwable) {
            lastError = t
            if (attempt < retries) {
                delay(300L * (attempt + 1))
            } else {
                return@repeat
            }
        }
    }
    // Reached only after every attempt threw, so lastError holds the final failure.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
