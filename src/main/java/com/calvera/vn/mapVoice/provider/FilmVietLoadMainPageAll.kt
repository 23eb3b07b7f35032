/*
 * Merges the non-premium items of two listing pages, fetched concurrently, into one list in page
 * order.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.app
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun filmVietLoadMainPageAll(url: String): List<Items> =
    coroutineScope {
        // Fetches pages 0 and 1 in parallel and keeps only the non-premium items
        (0..1).map { i ->
            async {
                // Parameters are appended with &, so url must already hold a query; an unparsable
                // page adds nothing.
                AppUtils.tryParseJson<ItemsResponse>(app.get(url + "&page=$i&platform=web&ui=012021").text)?.items?.filter { it.isPremium == 0 }
                    ?: listOf()
            }
        }.awaitAll().flatten()
    }
