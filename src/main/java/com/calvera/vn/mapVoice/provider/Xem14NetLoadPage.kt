/*
 * Scrapes a movie page into Episode items. It reads the title and first episode link, then fetches
 * that episode page to reach its player sections, and builds one Episode per episode link under
 * each server tab, labelled dubbed or subtitled. Suggested titles from the first page are mapped
 * in parallel and stored in the shared recommendList as a side effect. Dubbed episodes come first
 * in the result.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.recommendList

/**
 * Returns null when the page has no episode link or that link lacks "phim"; an exception is logged
 * and rethrown, so ioFetchEpisodes retries it.
 */
internal suspend fun loadEpisodesPage(url: String): List<Episode>? {
    val episodes = mutableListOf<Episode>()
    return try {
        // 1. Lấy toàn bộ document của trang
        val document = app.get(url).document

        // 2. Lấy tên phim
        val title = document.select(".main-left .info h1.title").text().trim()

        // 4. Lấy URL tập phim đầu tiên làm chuẩn để lấy player
        val firstEpisodeUrl = document.selectFirst(".main-left .info .actions a")?.attr("href")
            ?: return null

        // Chỉ xử lý phim
        if (!firstEpisodeUrl.contains("phim")) return null

        val countEpCheck = document.selectFirst(".main-left .info .labels span.blue")?.text()?.trim()

        // A failed fetch here yields null instead of throwing, so the function returns an empty
        // list and still sets recommendList.
        val mainPage = try {
            val episodePageUrl = Xem14Net.addMainUrl(firstEpisodeUrl)
            val doc = app.get(episodePageUrl).document
            doc.select(".main-left")
        } catch (e: Throwable) {
            null
        }

        // 5. Lấy danh sách phim đề xuất
        val suggestionElements = document.select(".suggestion-section .movie-grid .public-list-box")
        val recommendations = suggestionElements.parallelMap {
            with(Xem14Net) { it.toSearchResult() }
        }

        // 6. Lặp qua các player-info
        val playerInfoList = mainPage?.select("div.player-info") ?: emptyList()

        for (playerInfo in playerInfoList) {
            val playerUrls = playerInfo.select("a.vod-playerUrl")
            val playerListBoxes = playerInfo.select("div.player-list-box")

            // Each server link is paired with the player-list-box at the same index, and a link
            // with no matching box adds nothing.
            playerUrls.forEachIndexed { playerUrlsIndex, playerUrl ->
                val server = playerUrl.text().lowercase()
                val epData = playerListBoxes.getOrNull(playerUrlsIndex)
                if (epData != null) {

                    // This joins the text of every server link in the group, so hasServer1 and
                    // hasServer2 describe the whole group, not the current link.
                    val allText = playerUrls.text().lowercase()

                    val hasServer1 = allText.contains("server #1")
                    val hasServer2 = allText.contains("server #2")

                    // Example: links "Server #1" and "Server #2" with no language words give
                    // Vietsub for index 0 and Lồng tiếng for index 1.
                    val label = if (server.contains("thuyết minh") || server.contains("lồng tiếng")) {
                        "Lồng tiếng"
                    } else if (
                        server.contains("vietsub") ||
                        server.contains("phụ đề") ||
                        (hasServer1 && playerUrlsIndex == 0) || // #1 có, #2 không → active = #1
                        (!hasServer1 && hasServer2 && playerUrlsIndex == 0) // #1 không, #2 có → active = #2
                    ) {
                        "Vietsub"
                    } else {
                        "Lồng tiếng"
                    }

                    Log.d("DebugLog load", "server=$server → label=$label")

                    epData.select("li > a").forEachIndexed { epIndex, epLink ->
                        val epName = epLink.text().trim()
                        // Chuẩn hoá tên tập theo số đầu tiên tìm thấy
                        val episode = "\\d+".toRegex().find(epName)?.value?.toIntOrNull()?.let {
                            // Example: "Tập 7 - Full" gives "7", which becomes "Tập 07". A name
                            // with no digits is kept as is.
                            String.format("Tập %02d", it)
                        } ?: epName

                        val epurl = epLink.attr("href")
                        // The index restarts at 1 in each server box, so episodes from different
                        // servers share numbers.
                        episodes.add(
                            Episode(
                                provider = "Xem14Net",
                                title = title,
                                name = episode,
                                data = epurl,
                                index = epIndex + 1,
                                label = label
                            )
                        )
                    }
                }
            }
        }
        // sortedBy is stable, so dubbed episodes move first and keep their server and episode
        // order.
        val sortedEpisodes = episodes.sortedBy { if (it.label.contains("lồng tiếng", true) || it.label.contains("thuyết minh", true)) 0 else 1 }

        // This is reached only on success, so an early null return leaves the previous
        // recommendList in place.
        recommendList = recommendations.filterNotNull()

        sortedEpisodes
    } catch (e: Exception) {
        Log.e("DebugLog Xem14Net fun load", "Request failed: ${e.message}")
        throw e
    }
}
