/*
 * One search result card: title, page URL, poster, episode count and badge flags shown by
 * MoviePresenter, plus its provider.
 */
package com.calvera.vn.mapVoice.movie

data class MovieSearch(
    val title: String,
    val url: String,
    val poster: String,
    val index: Int = 1,
    val episodes: Int? = null,
    val dubLabel: Boolean = false,
    val subLabel: Boolean = false,
    val provider: String
)
