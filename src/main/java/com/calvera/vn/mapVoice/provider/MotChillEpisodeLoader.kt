/*
 * Fetches a movie page and builds one Episode per episode link, labelled with the page's status
 * text, while also storing the page's hot-movie items as recommendations in recommendList.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log

import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.recommendList

internal suspend fun loadEpisodes(url: String): List<Episode>? {
    return try {
        val doc = app.get(url).document

        val relatedMovies = doc.select("#movie-hot .item")

        val recommendations =
            relatedMovies.parallelMap { element ->
                with(MotChill) { element.toSearchResult() }
            }

        val title = doc.select(".movie-info h1 span.title-1").text().trim()

        val allEpisodes = doc.select(".nopadding .page-tap a")
        // Returning here skips the assignment below, so a page without episode links leaves
        // recommendList unchanged.
        if (allEpisodes.isEmpty()) return null

        val type = doc.select(".movie-meta-info dt:contains(trạng thái) + dd").text().lowercase()

        // Index is 1-based in page order, so the third link gets index 3.
        val result = allEpisodes.mapIndexed { index, item ->
            Episode(
                "MotChill",
                title = title,
                data = item.attr("href"),
                name = "Tập  " + item.select("span").text(),
                index = index + 1,
                label = type
            )
        }

        // Set only after episodes parse.
        recommendList = recommendations

        result.distinct().sortedBy { it.index }
    } catch (e: Exception) {
        // Rethrown, so the caller's retry runs.
        Log.e("DebugLog MotChill fun load", "Request failed: ${e.message}")
        throw e
    }
}
