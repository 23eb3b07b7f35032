/*
 * Loads a title's episode list from its content JSON. The related-titles request starts first on
 * the IO dispatcher and runs alongside the episode pages, which are fetched concurrently, one
 * coroutine per page, and joined in page order. A title with at most one episode gets a single
 * full-length entry instead of pages. The recommendations are written into the shared
 * recommendList only after the episodes are built, and only when nothing has thrown.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.fasterxml.jackson.core.type.TypeReference
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.mapper
import com.calvera.vn.mapVoice.movie.recommendList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

/**
 * Returns null when the content JSON can't be loaded or any step throws; the error is logged, not
 * propagated (a supervisor scope, so a failed recommendation fetch doesn't fail it past the catch).
 */
internal suspend fun FilmViet.loadEpisodes(url: String): List<Episode>? {
    return supervisorScope {
        try {
            val content = withContext(Dispatchers.IO) { fetchJsonContent(url) } ?: return@supervisorScope null

            val subName = content.title ?: ""
            val episode = content.episode ?: 0
            // A missing or non-numeric current episode becomes 0.
            val currentEpisode =
                content.currentEpisode?.takeIf { it.toIntOrNull() != null }?.toIntOrNull() ?: 0
            val deferredIoRecommend = async(Dispatchers.IO) {
                val recommendUrl =
                    "$mainUrl/related/${content.id}?limit=30&platform=web&ui=012021"
                val recommendRes = app.get(recommendUrl)
                val recommendBody = recommendRes.text
                val recommendData = recommendBody?.let {
                    try {
                        // An unparsable body yields null, so recommendList ends up empty rather
                        // than the load failing.
                        mapper.readValue(it, object : TypeReference<ItemsResponse>() {})
                    } catch (_: Exception) {
                        null
                    }
                } ?: return@async null

                // Only free (non-premium) titles are recommended
                val rlist = recommendData.items.filter { it.isPremium == 0 }
                getMoviesList(rlist)
            }
            val episodeList = if (episode > 1) {
                val perPage = 30
                // Page count is derived from the current episode number, rounded up
                val pageCount = (currentEpisode + perPage - 1) / perPage
                // Any page that throws cancels the other pages, and its exception reaches the
                // outer catch.
                coroutineScope {
                    val deferredEpList = (1..pageCount).map { index ->
                        async { loadEpisodesPage(index, content, perPage, subName) }
                    }
                    deferredEpList.awaitAll().flatten()
                }
            } else emptyList()

            // Awaited only after the pages, so both requests overlap; a request error rethrown
            // here turns the whole result into null.
            val recommendations = deferredIoRecommend.await()
            recommendList = recommendations ?: emptyList()

            if (episode > 1) {
                episodeList
            } else {
                // The single entry links to the content detail with an empty eps_id and is
                // numbered 1.
                val epUrl = "$mainUrl/content_detail/${content.id}?eps_id=&platform=web&ui=012021"
                mutableListOf(
                    Episode(
                        provider = "FilmViet",
                        title = subName,
                        data = epUrl,
                        name = "Tập Full",
                        index = 1,
                        label = "OTHER",
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("DebugLog FilmViet", "fun load failed: ${e.message}")
            null
        }
    }
}

/** Page [index] (from 1) of the episode list, [perPage] a page; the API counts its pages from 0. */
private suspend fun FilmViet.loadEpisodesPage(index: Int, content: ContentResponse, perPage: Int, subName: String): List<Episode> {
    // Episode numbers continue across pages: with a page size of 30, index 2 gives page 1, so its
    // first item is numbered 1 * 30 + 0 + 1 = 31.
    val page = index - 1
    // A response that can't be parsed gives an empty list for this page instead of throwing.
    return AppUtils.tryParseJson<ItemsResponse>(
        app.get("$mainUrl/episode/${content.id}?limit=$perPage&page=$page&$platform").text
    )?.items.orEmpty().mapIndexed { i, item ->
        Episode(
            "FilmViet",
            subName,
            "$mainUrl/content_detail/${item.groupId}?eps_id=${item.id}&$platform",
            item.title ?: "",
            page * perPage + i + 1,
            "OTHER"
        )
    }
}
