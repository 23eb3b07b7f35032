package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.queryMain
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class SearchFetch(
    private val retries: Int,
    private val timeoutSec: Long,
    private val reset:Boolean,
    private val query:String
) {
    suspend operator fun invoke(): List<MovieSearch>? {
        var lastError: Throwable? = null
        for (attempt in 0..retries) {
            try {
                // Each attempt gets its own timeout of timeoutSec seconds. A timeout surfaces as
                // TimeoutCancellationException and is retried below like any other failure.
                return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                    loadPage()
                }
            } catch (e: CancellationException) {
                // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
                if (e is TimeoutCancellationException) lastError = e else throw e
            } catch (e: Throwable) {
                lastError = e
                // The backoff grows linearly and is skipped after the last attempt. With retries =
                // 2, waits are 300 ms then 600 ms, for 3 attempts in total.
                if (attempt < retries) delay(300L * (attempt + 1))
            }
        }
        throw lastError ?: IllegalStateException("ioFetch failed")
    }

    private suspend fun loadPage(): List<MovieSearch>? {
        if(reset){
            BluFilm.pageTracker[query] = 1
        }
        val currentPage = BluFilm.pageTracker[query] ?: 1
        // Any Exception here is logged and rethrown, so invoke retries it.
        return try {
            val results: List<MovieSearch>?  = if(queryMain.any { it == query }){
                BluFilm.loadMainPage(query,currentPage)
            } else {
                val url  = BluFilm.getMainUrl() + "/search?k=" + query.replace(" ", "+")
                val doc  = BluFilm.getCachedDocument(url)
                val elements = doc.select(".left-content .list-films .item")
                elements.parallelMap { with(BluFilm) { it.toSearchResult() } }
            }

            // Duplicate results with the same url are dropped, and the first one is kept.
            results?.distinctBy { it.url }
        } catch (e: Exception) {
            Log.e("DebugLog BluFilm", "Request failed: ${e.message}")
            throw e
        }
    }
}
