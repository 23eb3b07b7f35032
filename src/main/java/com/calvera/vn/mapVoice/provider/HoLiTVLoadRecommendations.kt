/*
 * Converts a page Element to a MovieSearch by calling toSearchResult inside the HoLiTV receiver
 * scope.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch

import org.jsoup.nodes.Element

private suspend fun recommendationSearch(element: Element): MovieSearch? {
    return with(HoLiTV) { element.toSearchResult() }
}
