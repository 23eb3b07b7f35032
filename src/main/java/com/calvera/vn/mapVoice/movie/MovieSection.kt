/*
 * One provider's row of search results, with a mutable index of the card that last held focus.
 */
package com.calvera.vn.mapVoice.movie

data class MovieSection(
    val provider: String,
    val movies: List<MovieSearch>,
    var lastFocusedIndex: Int = 0
)
