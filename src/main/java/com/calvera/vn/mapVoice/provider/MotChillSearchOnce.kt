/*
 * Runs one search attempt. Queries listed in queryMain load a main-page listing, and any other
 * text fetches the site's search page for the normalized query.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.normalizeQuery
import com.calvera.vn.mapVoice.movie.queryMain

/**
 * Logs and rethrows any exception, so searchFetch retries a failed request.
 */
internal suspend fun searchOnce(
    reset: Boolean,
    query: String
): List<MovieSearch>? {
    try {
        if (reset) MotChill.pageTracker[query] = 1
        // Only reset writes the counter here, so without it the stored page, or 1, is used.
        val pageNum = MotChill.pageTracker[query] ?: 1
        val home = if (query in queryMain) {
            MotChill.loadMainPage(query, pageNum)
        } else {
            val queryTmp = normalizeQuery(query)
            val url = "${MotChill.getMainUrl()}/search/$queryTmp/"
            val document = MotChill.getCachedDocument(url)
            val elements = document.select("ul.list-film .inner")
            elements.parallelMap { with(MotChill) { it.toSearchResult() } }
        }
        // distinctBy keeps the first item for each URL; a null listing from an unknown tag stays
        // null.
        return home?.distinctBy { it.url }
    } catch (e: Exception) {
        Log.e(
            "DebugLog MotChill",
            "Request failed: ${e.message}"
        )
        throw e
    }
}
