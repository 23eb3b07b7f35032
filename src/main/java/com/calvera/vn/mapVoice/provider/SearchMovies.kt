/*
 * Searches Xem14Net: main-page queries load that page, others parse the search page's movie cards,
 * and results are deduplicated by URL.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.queryMain
import java.net.URLEncoder

internal suspend fun searchMovies(query: String): List<MovieSearch>? {
    try {
        val results = if (query in queryMain) {
            Xem14Net.loadMainPage(query)
        } else {
            val encoded = URLEncoder.encode(query, "UTF-8")
            val url = "${Xem14Net.mainUrl}/?search=$encoded"
            val document = Xem14Net.getCachedDocument(url)
            // Cards are converted in parallel, and cards that convert to null are dropped.
            val elements = document.select(".main-left section li.moviebox-card")
            elements.parallelMap { with(Xem14Net) { it.toSearchResult() } }.filterNotNull()
        }

        // The first result for each URL is kept, and a null result stays null.
        return results?.distinctBy { it.url }
    } catch (e: Exception) {
        // Any failure is logged and rethrown, so the caller's retry runs.
        Log.e("DebugLog search Xem14Net", "Request failed: ${e.message}")
        throw e
    }
}
