package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.app
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun loadMainPagePages(url: String): List<MoviesResponse> = coroutineScope {
    // Requests pages 1 and 2 at once. awaitAll keeps page 1 items ahead of page 2, and if either
    // request throws, coroutineScope cancels the other.
    val pages = List(2) { page ->
        async {
            val res = app.get("$url?page=${page + 1}").text
            val resData = AppUtils.tryParseJson<ListResponse>(res)
            // Unparsable JSON gives that page no items instead of failing the whole
            // call.
            resData?.data?.items ?: emptyList()
        }
    }
    pages.awaitAll().flatten()
}
