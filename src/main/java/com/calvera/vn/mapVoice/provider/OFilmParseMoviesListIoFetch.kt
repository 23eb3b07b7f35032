/*
 * Converts listing items into MovieSearch results for the OFilm provider, with each link under
 * OFilm.mainUrl and each poster from OFilm.getImageUrl. Each attempt builds a fresh list under its
 * own timeout, so a partial list from a failed attempt is never returned.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

// Tries up to retries + 1 times, waiting 300 ms more after each failure; cancellation is passed on.
suspend fun parseMoviesListIoFetch(retries: Int, timeoutSec: Long, items: List<MoviesResponse>): List<MovieSearch> {
    var lastError: Throwable? = null
    for (attempt in 0..retries) {
        try {
            return withTimeout(timeoutSec.seconds) {
                ArrayList<MovieSearch>().apply {
                    for (item in items) {
                        val link = "${OFilm.mainUrl}/phim/${item.slug}"
                        // A null lang counts as empty, which leaves both labels false; lowercasing
                        // lets "Vietsub" match.
                        val langStr = (item.lang ?: "").lowercase()
                        val dubExist = langStr.contains("thuyết minh") || langStr.contains("lồng tiếng")
                        val subExist = langStr.contains("vietsub")
                        // "(3/12)" gives 3; otherwise the first run of digits is used, so "Tập 5"
                        // gives 5, and text without digits gives null.
                        val episodeNum = Regex("\\((\\d+)/\\d+\\)").find(item.episode ?: "")
                            ?.groupValues?.get(1)?.toIntOrNull()
                            ?: Regex("""\d+""").find(item.episode ?: "")?.value?.toIntOrNull()
                        add(
                            MovieSearch(
                                title = item.name,
                                url = link,
                                poster = OFilm.getImageUrl(item.thumbUrl),
                                episodes = episodeNum,
                                dubLabel = dubExist,
                                subLabel = subExist,
                                provider = "OFilm"
                            )
                        )
                    }
                }
            }
        } catch (t: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (t is TimeoutCancellationException) lastError = t else throw t
        } catch (t: Throwable) {
            lastError = t
            // After the last attempt there is no wait, and the loop ends.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // lastError stays null only when retries is negative, because the range 0..retries is then
    // empty.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
