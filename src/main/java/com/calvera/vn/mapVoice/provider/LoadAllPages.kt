/*
 * Loads the first two listing pages of a URL concurrently and turns each page's film items into
 * search results, keeping page order.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun HoLiTV.loadMainPage(url: String): List<MovieSearch> =
    coroutineScope {
        (1..2).map { page ->
            async {
                // Page 1 uses the bare URL, and page 2 adds "?page=2".
                val actualUrl = if (page == 1) url else "$url?page=$page"
                val doc = getCachedDocument(actualUrl)
                val items = doc.select("#player-video .list-films li.item")
                items.parallelMap { it.toSearchResult() }.filterNotNull()
            }
        }.awaitAll().flatten()
    }
