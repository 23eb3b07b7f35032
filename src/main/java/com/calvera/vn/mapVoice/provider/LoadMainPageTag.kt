/*
 * Maps a tag to one Xem14Net listing URL, loads that listing's first two pages concurrently, turns
 * each movie card into a MovieSearch and returns them all, or null for an unknown tag.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun loadMainPageTag(tag: String): List<MovieSearch>? {
    // The tag must match a key exactly, so any other spelling or casing returns null.
    val listUrl = mapOf(
        "anime" to "${Xem14Net.mainUrl}/the-loai/hoat-hinh",
        "hoạt hình" to "${Xem14Net.mainUrl}/the-loai/hoat-hinh",
        "mới" to "${Xem14Net.mainUrl}/danh-sach/phim-le",
        "hành động" to "${Xem14Net.mainUrl}/the-loai/hanh-dong",
        "kinh dị" to "${Xem14Net.mainUrl}/the-loai/kinh-di",
        "hàn quốc" to "${Xem14Net.mainUrl}/quoc-gia/han-quoc",
        "trung quốc" to "${Xem14Net.mainUrl}/quoc-gia/trung-quoc",
        "chiếu rạp" to "${Xem14Net.mainUrl}/danh-sach/phim-chieu-rap",
    )[tag] ?: return null

    try {
        val parsedPages = coroutineScope {
            (1..2).map { page ->
                async {
                    // Page 1 uses the bare URL, and page 2 becomes "listUrl?page=2".
                    val url = if (page == 1) listUrl else "$listUrl?page=$page"
                     Xem14Net.getCachedDocument(url).select(".main-left section li.moviebox-card")
                        .parallelMap { with(Xem14Net) { it.toSearchResult() } }
                }
            }.awaitAll()
        }

        // Page 1's results come first, and cards whose toSearchResult returned null are dropped.
        return parsedPages.flatten().filterNotNull()
    } catch (e: Exception) {
        // Any failure, cancellation included, is logged and passed on, so the caller's retry runs.
        println("❌ Lỗi khi load $listUrl: ${e.message}")
        throw e
    }
}
