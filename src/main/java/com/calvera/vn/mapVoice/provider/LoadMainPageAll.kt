/*
 * Loads listing pages 1 and 2 of baseUrl concurrently and joins their items in page order; one
 * failure cancels the other load.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun filmMoiLoadMainPageAll(baseUrl: String): List<MovieSearch> =
    coroutineScope {
        (1..2).map { page ->
            async { loadMainPageItems(baseUrl, page) }
        }.awaitAll().flatten()
    }
