/*
 * Searches by reusing a main-page section when queryMain contains the query, or else the search
 * endpoint filtered to non-premium items, and maps the result to MovieSearch entries.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.queryMain

internal suspend fun searchFetch(query: String): List<MovieSearch>? {
    try {
        // Null from either branch returns null, not an empty list.
        val moviesList = if (queryMain.contains(query)) {
            FilmViet.loadMainPage(query)
        } else {
            AppUtils.tryParseJson<ItemsResponse>(
                app.get(
                    FilmViet.mainUrl + "/search?limit=60&keyword=" + query + "&page=0&tags=&platform=web&ui=012021",
                ).text,
            )?.items?.filter { it.isPremium == 0 }
        } ?: return null

        // distinctBy keeps the first entry for each url.
        return FilmViet.getMoviesList(moviesList).distinctBy { it.url }
    } catch (e: Exception) {
        // Any Exception is logged and rethrown, so the caller's retry runs.
        Log.e("DebugLog FilmViet", "search failed: " + e.message)
        throw e
    }
}
