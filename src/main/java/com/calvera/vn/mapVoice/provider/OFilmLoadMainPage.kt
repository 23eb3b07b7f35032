/*
 * Looks up the listing URL for a home-page section tag and loads that listing's pages through
 * loadMainPagePages. This runs inside ioFetch with the caller's retry count and timeout.
 */
package com.calvera.vn.mapVoice.provider

import kotlinx.coroutines.coroutineScope

internal suspend fun ofilmLoadMainPage(tag: String, retries: Int, timeoutSec: Long): List<MoviesResponse> {
    return ioFetch(retries, timeoutSec) {
        // Tags must match these keys exactly, including case and diacritics, so "Hài" would find
        // nothing.
        val sections = mapOf(
            "chiếu rạp" to "${OFilm.mainUrl}/v1/api/danh-sach/phim-chieu-rap",
            "hành động" to "${OFilm.mainUrl}/v1/api/the-loai/hanh-dong",
            "hài" to "${OFilm.mainUrl}/v1/api/the-loai/hai-huoc",
            "kinh dị" to "${OFilm.mainUrl}/v1/api/the-loai/kinh-di",
            "hàn quốc" to "${OFilm.mainUrl}/v1/api/quoc-gia/han-quoc",
            "trung quốc" to "${OFilm.mainUrl}/v1/api/quoc-gia/trung-quoc",
            "việt nam" to "${OFilm.mainUrl}/v1/api/quoc-gia/viet-nam"
        )

        // An unknown tag returns an empty list at once, without any request.
        val url = sections[tag] ?: return@ioFetch emptyList()

        try {
            // coroutineScope waits for any coroutines started inside it before returning, and
            // their failures reach the catch below.
            coroutineScope {
                loadMainPagePages(url)
            }
        } catch (e: Exception) {
            // Errors are printed and rethrown, so ioFetch retries a failing section.
            println("❌ Lỗi khi load $url: ${e.message}")
            throw e
        }
    }
}
