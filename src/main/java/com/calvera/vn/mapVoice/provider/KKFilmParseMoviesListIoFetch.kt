/*
 * Turns API list items into MovieSearch results under a per-attempt timeout, making retries + 1
 * attempts before giving up. Each attempt builds a fresh result list. The page URL comes from
 * KKFilm.mainUrl and the slug, the dub and sub flags come from the language text, and the episode
 * count comes from the episode text. A thrown error waits 300 ms times the attempt number before
 * the next try, while a timeout retries at once. After the last attempt, the latest error is
 * rethrown.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

// Maps the API items to search results, with a timeout and retries like ioFetchLoadMainPage().
internal suspend fun ioFetchParseMoviesList(
    retries: Int,
    timeoutSec: Long,
    items: List<MoviesResponse>?
): List<MovieSearch> {
    var lastError: Throwable? = null
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.seconds) {
                // A new list for each attempt keeps partial results from a timed-out attempt out
                // of the retry.
                val results = mutableListOf<MovieSearch>()
                items?.map { item ->
                    val href = "${KKFilm.mainUrl}/phim/${item.slug}"
                    // Lowercasing lets "Vietsub" match, and a null lang gives empty text, so both
                    // flags are false.
                    val l = item.lang?.lowercase().orEmpty()
                    val isDubVal = l.contains("thuyết minh") || l.contains("lồng tiếng")
                    val isSubVal = l.contains("vietsub")
                    // Prefer the current episode from "(current/total)", else the first number found
                    val epVal =
                        Regex("""\((\d+)/\d+\)""").find(item.episode.orEmpty())?.groupValues?.get(1)?.toIntOrNull() ?:
                        Regex("""\d+""").find(item.episode.orEmpty())?.value?.toIntOrNull()

                    // Episode text "(5/12)" gives 5, "Tập 8" gives 8, and text without digits
                    // gives null.
                    results.add(
                        MovieSearch(
                            title = item.name,
                            url = href,
                            poster = KKFilm.getImageUrl(item.thumbUrl),
                            episodes = epVal,
                            dubLabel = isDubVal,
                            subLabel = isSubVal,
                            provider = "KKFilm"
                        )
                    )
                }
                results
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (t: Throwable) {
            lastError = t
            if (attempt < retries) delay(300L * (attempt + 1)) else return@repeat
        }
    }
    // With negative retries no attempt runs, so the fallback exception is thrown.
    throw lastError ?: IllegalStateException("ioFetch failed")
}
