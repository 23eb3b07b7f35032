package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieSearch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Makes retries + 1 attempts, each capped at timeoutSec; with retries 2 the waits are 300 ms then
 * 600 ms. Throws the last failure once all attempts fail.
 */
internal suspend fun loadMainPageFetch(
    retries: Int,
    timeoutSec: Long,
    tag: String,
    page: Int
): List<MovieSearch>? {
    var lastError: Throwable? = null
    // Retry with a growing delay; cancellation is passed through unchanged.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.seconds) {
                loadMainPageOnce(tag, page)
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) lastError = e else throw e
        } catch (t: Throwable) {
            lastError = t
            // No delay after the final attempt; the loop ends and the error is thrown.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    throw lastError ?: IllegalStateException("ioFetch failed")
}

/**
 * One list page of a main-page tag; getMainPageUrl turns the list path and page into the site's
 * paging form. An unknown tag yields null.
 */
private suspend fun loadMainPageOnce(tag: String, page: Int): List<MovieSearch>? {
    val path = mapOf(
        "mới" to "phim-moi",
        "chiếu rạp" to "phim-le",
        "hành động" to "the-loai/hanh-dong",
        "hài" to "the-loai/hai-huoc",
        "kinh dị" to "the-loai/kinh-di",
        "hoạt hình" to "the-loai/hoat-hinh",
        "anime" to "the-loai/hoat-hinh",
        "hàn quốc" to "quoc-gia/han-quoc",
        "trung quốc" to "quoc-gia/trung-quoc",
        "việt nam" to "quoc-gia/viet-nam"
    )[tag] ?: return null
    val document = MotChill.getCachedDocument(MotChill.getMainPageUrl("${MotChill.getMainUrl()}/$path", page))
    return document.select("ul.list-film .inner").parallelMap { with(MotChill) { it.toSearchResult() } }
}
