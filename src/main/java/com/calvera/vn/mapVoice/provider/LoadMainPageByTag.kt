package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch

import kotlinx.coroutines.coroutineScope

internal suspend fun loadMainPageByTag(tag: String): List<MovieSearch>? {
    val urls = mapOf(
        "chiếu rạp" to "${FilmMoi.mainUrl}/genre/phim-chieu-rap",
        "mới" to "${FilmMoi.mainUrl}/list/phim-hot",
        "hành động" to "${FilmMoi.mainUrl}/genre/phim-hanh-dong",
        "hài" to "${FilmMoi.mainUrl}/genre/phim-hai-huoc",
        "kinh dị" to "${FilmMoi.mainUrl}/genre/phim-ma-kinh-di",
        "hàn quốc" to "${FilmMoi.mainUrl}/country/phim-han-quoc",
        "trung quốc" to "${FilmMoi.mainUrl}/country/phim-trung-quoc",
        "việt nam" to "${FilmMoi.mainUrl}/genre/phim-truyen-hinh"
    )

    // An unknown tag yields null without any request. Keys must match the tag text exactly,
    // including Vietnamese diacritics.
    val baseUrl = urls[tag] ?: return null

    return try {
        coroutineScope {
            loadMainPageAll(baseUrl)
        }
    } catch (e: Exception) {
        println("❌ Lỗi khi load $baseUrl: ${e.message}")
        null
    }
}
