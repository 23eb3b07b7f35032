/*
 * Loads pages 1 and 2 of a listing concurrently, parses each page's .flw-item elements into
 * MovieSearch results, and returns them flattened in page order.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun fetchAllPages(url: String): List<MovieSearch> = coroutineScope {
    (1..2).map { page ->
        async {  // 2 request đồng thời
            // The url must not already contain a query string, because the page is appended after
            // "?".
            val doc = YanHH3D.getCachedDocument("$url?page=$page")
            doc.select(".flw-item").parallelMap { with(YanHH3D) { it.toSearchResult() } }
        }
    }.awaitAll().flatten()
}
