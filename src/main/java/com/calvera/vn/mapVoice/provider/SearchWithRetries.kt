/*
 * Runs a site search with a timeout on each attempt and retries, and returns the first attempt
 * that succeeds. Queries found in queryMain go to the two-page listing loader, and other queries
 * become an encoded search-page URL.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.queryMain
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

suspend fun HoLiTV.search(
    retries: Int,
    timeoutSec: Long,
    query: String
): List<MovieSearch>? {
    var lastError: Throwable? = null

    // Retries with a linearly growing delay; cancellation is rethrown at once
    repeat(retries + 1) { i ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                try {
                    val items = if (queryMain.contains(query)) {
                        loadMainPage(query)
                    } else {
                        val encodedQuery = URLEncoder.encode(query, "UTF-8")
                        val searchUrl = "$mainUrl/tim-kiem/$encodedQuery/"

                        val document = getCachedDocument(searchUrl)
                        val elements = document.select("#player-video .list-films li.item")
                        elements.parallelMap { it.toSearchResult() }.filterNotNull()
                    }

                    // Keeps the first item for each url, so an entry that appears on both pages is
                    // returned once.
                    items?.distinctBy { it.url }
                } catch (e: Exception) {
                    Log.e("DebugLog HoLiTV", "search failed: ${e.message}")
                    // Rethrown so that the outer handlers decide whether to retry.
                    throw e
                }
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            if (i < retries) {
                // The wait after attempt i is 300*(i+1) ms, so with retries=2 the waits are 300 ms
                // and then 600 ms.
                delay(300L * (i + 1))
            }
        }
    }
    // Reached only when no attempt returned. If retries is below zero, no attempt runs and the
    // fallback exception is thrown.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
