/*
 * Runs one search for the query, giving each attempt its own time limit in seconds. It returns the
 * first list that arrives, and retries after a failure or a timeout.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun filmVietIoFetchSearch(
    retries: Int,
    timeoutSec: Long,
    query: String
): List<MovieSearch> {
    var lastError: Throwable? = null
    // With retries = 2 there are three attempts. With retries = -1 there are none, and the
    // fallback error is thrown.
    repeat(retries + 1) { attempt ->
        try {
            // A null result from searchFetch still counts as success and becomes an empty list.
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) { searchFetch(query).orEmpty() }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            // The wait grows per failure: 300 ms, then 600 ms. There is no wait after the last
            // attempt or after a timeout.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // Surfaces the last failure once every attempt is used.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
