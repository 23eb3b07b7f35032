/*
 * Fetches listing page N through FilmMoi's document cache, converts each .list-film .item element
 * in parallel, and drops items that convert to null.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch

internal suspend fun loadMainPageItems(baseUrl: String, page: Int): List<MovieSearch> {
    val doc = FilmMoi.getCachedDocument("$baseUrl/page-$page")
    val elements = doc.select(".list-film .item")
    return elements.parallelMap { with(FilmMoi) { it.toSearchResult() } }.filterNotNull()
}
