/*
 * Exposes SieuTamFilm's toSearchResult mapping as an Element extension for recommendations.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import org.jsoup.nodes.Element

fun Element.recommendationSearch(): MovieSearch? {
    return with(SieuTamFilm) { toSearchResult() }
}
