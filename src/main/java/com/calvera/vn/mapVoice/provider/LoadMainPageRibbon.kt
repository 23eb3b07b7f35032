/*
 * Maps a category tag to its ribbon URL under FilmViet.mainUrl and loads that ribbon's items
 * through filmVietLoadMainPageAll, logging and rethrowing any failure.
 */
package com.calvera.vn.mapVoice.provider

import kotlinx.coroutines.coroutineScope

internal suspend fun loadMainPageRibbon(tag: String): List<Items> {
    // "anime" and "hoạt hình" point to the same ribbon; every URL asks for limit=30.
    val urlMap = mapOf(
        "mới" to "${FilmViet.mainUrl}/ribbon/9f3e8b4c-abd8-46c7-9841-8178d84ac484?limit=30",
        "hành động" to "${FilmViet.mainUrl}/ribbon/data-af4d7831-a391-509e-97eb-134511dc133f?limit=30",
        "chiếu rạp" to "${FilmViet.mainUrl}/ribbon/data-9220831f-ded1-5e88-839d-ea5655fe6564?limit=30",
        "anime" to "${FilmViet.mainUrl}/ribbon/af563a47-6241-4d7e-9197-c5838a964138?limit=30",
        "hoạt hình" to "${FilmViet.mainUrl}/ribbon/af563a47-6241-4d7e-9197-c5838a964138?limit=30",
        "hàn quốc" to "${FilmViet.mainUrl}/ribbon/data-1d819dc6-cf0c-54cf-b6c1-7bfd9f72173a?limit=30",
        "trung quốc" to "${FilmViet.mainUrl}/ribbon/data-41e489cf-353b-515c-85fd-3f0888260e79?limit=30",
        "việt nam" to "${FilmViet.mainUrl}/ribbon/data-18ddbde8-df6f-51a8-9633-fb991f8df067?limit=30"
    )

    // Tags match exactly, case included; an unknown tag returns an empty list without any request.
    val url = urlMap[tag] ?: return emptyList()

    return try {
        coroutineScope {
            filmVietLoadMainPageAll(url)
        }
    } catch (e: Exception) {
        // The error is logged with its URL and then rethrown, so the caller still receives it.
        println("❌ Lỗi khi load $url: ${e.message}")
        throw e
    }
}
