/*
 * Searches FilmMoi for a query, with retries and a per-attempt timeout, and returns the results
 * with duplicate URLs removed. Queries listed in queryMain load the tracked page of a main
 * listing; other queries scrape the site's search page item by item. Failed or timed-out attempts
 * are retried, and the last error is thrown once every attempt is used up.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.queryMain
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

suspend fun ioFetchSearch(retries: Int, timeout: Long, reset: Boolean, query: String): List<MovieSearch>? {
    var lastEx: Throwable? = null

    // Makes retries + 1 attempts, so retries = 2 gives three attempts.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeout.seconds) {
                try {
                    // Setting page 1 before the read makes the search start again from the first
                    // page.
                    if (reset) FilmMoi.pageTracker[query] = 1
                    val page = FilmMoi.pageTracker[query] ?: 1
                    val results = if (query in queryMain) {
                        FilmMoi.loadMainPage(query, page)
                    } else {
                        // Spaces become plus signs, so "a b" is requested as /tim-kiem/a+b/.
                        val url = "${FilmMoi.getMainUrl()}/tim-kiem/${query.replace(" ", "+")}/"
                        val document = FilmMoi.getCachedDocument(url)
                        document.select(".list-film .item").parallelMap {
                            with(FilmMoi) { it.toSearchResult() }
                        }.filterNotNull()
                    }
                    // A null result is returned as is and is not retried.
                    results?.distinctBy { it.url }
                } catch (e: Exception) {
                    // Logged and rethrown, so the attempt counts as failed and is retried.
                    Log.e("DebugLog FilmMoi", "Request failed: ${e.message}")
                    throw e
                }
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastEx = e else throw e
        } catch (e: Throwable) {
            lastEx = e
            // The wait grows by 300 ms per attempt (300, then 600), and it is skipped after the
            // final attempt.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }

    // lastEx stays null only when no attempt ran, which happens when retries is negative.
    throw lastEx ?: IllegalStateException("ioFetch failed")
}
