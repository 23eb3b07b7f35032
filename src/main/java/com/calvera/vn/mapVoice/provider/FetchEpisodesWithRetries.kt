/*
 * Scrapes a film page into a list of Episode entries and retries the whole scrape after a failure
 * or timeout. Each attempt loads the page, collects recommendations and the title, follows the
 * watch link to its server list and turns each episode link into an Episode. On success the
 * recommendations are also written to the shared recommendList. A watch link that fails URL
 * validation ends the call at once with null, without a retry.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import android.webkit.URLUtil
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.recommendList
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

suspend fun fetchEpisodesWithRetries(retries: Int, timeoutSec: Long, url: String): ArrayList<Episode>? {
    var lastError: Throwable? = null
    // With retries = 2 this runs three attempts, each under its own timeout, and the first
    // successful attempt returns.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                val episodes = ArrayList<Episode>()
                try {
                    val req = app.get(url)

                    // Extract recommendations
                    val castDocs = req.document.select(".heading:contains(xem) + ul.list-film .item")
                    val recommendations = castDocs.parallelMap { with(FilmMoi) { it.toSearchResult() } }.filterNotNull()

                    // Get title
                    val title = req.document.select(".film-info .text h1").text().trim()

                    // Get watch page URL
                    var watchUrl = req.document.select(".list-button .btn.btn-see").attr("href")
                    // Returning null from withTimeout makes the outer return yield null, so an
                    // invalid watch link is final and is not retried.
                    if (!URLUtil.isValidUrl(watchUrl)) return@withTimeout null

                    // Fetch watch page server list
                    val serverList = runCatching { app.get(watchUrl).document.select(".list-server") }.getOrNull()

                    // Get server groups
                    val serverGroups = serverList?.select("div.server-group")

                    // Fallback if no server groups found
                    if (serverGroups.isNullOrEmpty()) {
                        episodes.add(Episode("FilmMoi", title, watchUrl, "Tập 01", 1, "OTHER"))
                    }

                    // Dubbed / voice-over groups come first
                    serverGroups?.sortedBy {
                        val lang = it.selectFirst("span")?.text()?.lowercase() ?: ""
                        if (lang.contains("thuyết minh") || lang.contains("lồng tiếng")) 0 else 1
                    }?.forEach { groupElement ->
                        val serverName = groupElement.selectFirst("span")?.text() ?: ""
                        val epDivs = groupElement.select("ul.episodes a")

                        // Numbering restarts at 1 for each server group.
                        epDivs.forEachIndexed { index, element ->
                            val epNum = Regex("\\d+").find(element.text())?.value?.toIntOrNull()
                            val epName = if (epNum != null) "Tập %02d".format(epNum) else "Tập " + element.text()
                            // A server name such as "Vietsub #HD" gives "HD"; without a '#' the
                            // type is "Unknown".
                            val subType = Regex("#\\s?(.*)").find(serverName)?.groupValues?.get(1)?.trim() ?: "Unknown"
                            watchUrl = element.attr("href")

                            episodes.add(Episode(
                                "FilmMoi",
                                title,
                                watchUrl,
                                epName,
                                index + 1,
                                subType
                            ))
                        }
                    }

                    // This is written only after all parsing has succeeded, so a failed attempt
                    // leaves the previous list in place.
                    recommendList = recommendations
                    return@withTimeout episodes
                } catch (e: Exception) {
                    Log.e("DebugLog FilmMoi fun load", "Request failed: ${e.message}")
                    // Rethrown, so the failure reaches the retry path below.
                    throw e
                }
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (e: Throwable) {
            lastError = e
            // On the last attempt the loop ends here and skips the wait, since no attempt follows.
            if (attempt == retries) return@repeat
            // The wait grows linearly: 300 ms after the first failure and 600 ms after the second;
            // timed-out attempts skip it and retry at once.
            delay(300L * (attempt + 1))
        }
    }
    // lastError is null only when retries is negative, because repeat then runs zero times.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
