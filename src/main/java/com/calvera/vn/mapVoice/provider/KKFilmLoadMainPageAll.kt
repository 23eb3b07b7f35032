/*
 * Loads pages 1 and 2 of a listing in parallel and returns their items in page order, because
 * awaitAll keeps the order of the deferreds. An error in either request fails the whole call.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.app
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Fetches the first two pages concurrently and merges their items.
suspend fun kkFilmLoadMainPageAll(url: String): List<MoviesResponse> = coroutineScope {
    (1..2).map { page ->
        async {
            val res = app.get("$url?page=$page")
            // This listing's JSON has its items at the top level, while the other listings nest
            // them under data.
            if (url.contains("/danh-sach/phim-moi-cap-nhat-v3")) {
                val response = AppUtils.tryParseJson<ListDataResponse>(res.text)
                response?.items ?: emptyList()
            } else {
                val response = AppUtils.tryParseJson<ListResponse>(res.text)
                response?.data?.items ?: emptyList()
            }
        }
    }.awaitAll().flatten()
}
