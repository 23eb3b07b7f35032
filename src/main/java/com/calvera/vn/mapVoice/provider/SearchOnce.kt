/*
 * Fetches search results from SieuTamFilm, either a main-page listing or the site's search page,
 * and removes repeated urls.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.queryMain

suspend fun sieuTamFilmSearchOnce(query: String): List<MovieSearch>? {
    try {
        val results = if (queryMain.contains(query)) {
            SieuTamFilm.loadMainPage(query)
        }else {
            // Spaces become '+', so the query "a b" gives "/?s=a+b".
            val url = "${SieuTamFilm.mainUrl}/?s=${query.replace(" ", "+")}"
            val document = SieuTamFilm.getCachedDocument(url)
            // Items are parsed in parallel, and any that parse to null are dropped.
            document.select("#content .col.post-item").parallelMap { with(SieuTamFilm) { it.toSearchResult() } }.filterNotNull()
        }
        // The first item for each url is kept, and a null from the main-page path stays null.
        return results?.distinctBy { it.url }
    } catch (e: Exception) {
        // Any failure is logged and rethrown, so the caller's retry runs.
        Log.e("DebugLog search SieuTamFilm", "Request failed: ${e.message}")
        throw e
    }
}
