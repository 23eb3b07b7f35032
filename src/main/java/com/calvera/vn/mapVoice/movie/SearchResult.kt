/*
 * Pairs two optional search results, all and dub; empty holds neither.
 */
package com.calvera.vn.mapVoice.movie

data class SearchResult(
    val all: MovieSearch?,
    val dub: MovieSearch?
) {
    companion object {
        val empty = SearchResult(null, null)
    }
}
