/*
 * Maps a display tag to a FilmMoi listing URL and loads the first two pages of that listing; an
 * unknown tag yields null, and a load failure is logged and rethrown.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch

import kotlinx.coroutines.coroutineScope

internal suspend fun loadMainPageByTag(tag: String): List<MovieSearch>? {
    // Keys must match the tag exactly, including lower case and Vietnamese diacritics; the map is
    // rebuilt from FilmMoi.getMainUrl() on each call.
    val urls = mapOf(
        "chiếu rạp" to "${FilmMoi.getMainUrl()}/genre/phim-chieu-rap",
        "mới" to "${FilmMoi.getMainUrl()}/list/phim-hot",
        "hành động" to "${FilmMoi.getMainUrl()}/genre/phim-hanh-dong",
        "hài" to "${FilmMoi.getMainUrl()}/genre/phim-hai-huoc",
        "kinh dị" to "${FilmMoi.getMainUrl()}/genre/phim-ma-kinh-di",
        "hàn quốc" to "${FilmMoi.getMainUrl()}/country/phim-han-quoc",
        "trung quốc" to "${FilmMoi.getMainUrl()}/country/phim-trung-quoc",
        "việt nam" to "${FilmMoi.getMainUrl()}/genre/phim-truyen-hinh"
    )

    val baseUrl = urls[tag] ?: return null

    return try {
        coroutineScope {
            filmMoiLoadMainPageAll(baseUrl)
        }
    } catch (e: Exception) {
        println("❌ Lỗi khi load $baseUrl: ${e.message}")
        // Rethrowing lets filmMoiLoadMainPageWithRetry count this as a failed attempt; the print
        // only adds a log line.
        throw e
    }
}
