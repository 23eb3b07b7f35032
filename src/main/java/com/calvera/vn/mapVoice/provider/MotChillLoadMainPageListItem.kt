/*
 * Converts one list item element to a MovieSearch through MotChill's toSearchResult extension.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import org.jsoup.nodes.Element

private fun loadMainPageListItem(
    element: Element
): MovieSearch {
    return with(MotChill) { element.toSearchResult() }
}
