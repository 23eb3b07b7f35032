/*
 * Turns a recommendation element into a search result using MotChill's extension.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import org.jsoup.nodes.Element

private fun recommendationToSearch(element: Element): MovieSearch = with(MotChill) { element.toSearchResult() }
