/*
 * Loads the first two pages of a film list chosen by tag and retries failed attempts. fetch runs
 * loadTag under a per-attempt timeout inside a retry loop. loadTag maps the tag to an endpoint,
 * requests pages 1 and 2 at the same time, parses each response and joins their items in page
 * order. A failed attempt waits 300 ms times its attempt number before the next one, while a
 * timed-out attempt is retried at once; when every attempt fails, the last error is thrown.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.app
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class NguonCLoadMainPageFetch(
     private val retries:Int,
     private val timeoutSec:Long,
     private val tag:String
) {

    /**
     * Uses the same retry and timeout scheme as the link fetch; loadTag passes its failures on, so
     * they are retried.
     */
    suspend fun fetch():List<MoviesResponseC> {
        var lastErr: Throwable? = null
        // Runs retries + 1 attempts: with retries = 2, the first two failures wait 300 ms and then
        // 600 ms, and no delay follows the third.
        repeat(retries + 1) { attempt ->
            try {
                // Returning from inside repeat leaves fetch at the first success.
                return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                    loadTag(tag)
                }
            } catch (e: CancellationException) {
                // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
                if (e is TimeoutCancellationException) lastErr = e else throw e
            } catch (t: Throwable) {
                lastErr = t
                if (attempt < retries) delay(300L * (attempt + 1))
            }
        }
        throw lastErr ?: IllegalStateException("ioFetch failed")
    }

    private suspend fun loadTag(tag: String): List<MoviesResponseC> {
        // An unknown tag yields an empty list without a request; that counts as success and is not
        // retried.
        val url = when (tag) {
            "mới"-> "https://phim.nguonc.com/api/films/danh-sach/phim-dang-chieu"
            "hành động" -> "https://phim.nguonc.com/api/films/the-loai/hanh-dong"
            "hài" -> "https://phim.nguonc.com/api/films/the-loai/phim-hai"
            "kinh dị" -> "https://phim.nguonc.com/api/films/the-loai/kinh-di"
            "hàn quốc" -> "https://phim.nguonc.com/api/films/quoc-gia/han-quoc"
            "trung quốc" -> "https://phim.nguonc.com/api/films/quoc-gia/trung-quoc"
            "việt nam" -> "https://phim.nguonc.com/api/films/quoc-gia/viet-nam"
            "anime" -> "https://phim.nguonc.com/api/films/the-loai/hoat-hinh"
            "hoạt hình" -> "https://phim.nguonc.com/api/films/the-loai/hoat-hinh"
             else -> return emptyList()
        }

        return try {
            // coroutineScope ties both page requests together, so if one fails the other is
            // cancelled and the exception reaches the catch below.
            coroutineScope {
                (1..2)
                    .map { page ->
                        async {
                            val pagedUrl = "$url?page=$page"
                            val res = AppUtils.tryParseJson<ListResponseC>(
                                app.get(pagedUrl).text
                            )

                            // A response that fails to parse or has no items adds nothing for that
                            // page.
                            res?.items ?: emptyList()
                        }
                    }
                    .awaitAll()
                    .flatten()
            }
        } catch (e: Exception) {
            // Any failure on either page discards both pages' results and fails the attempt.
            println("❌ Lỗi khi load $url: ${e.message}")
            throw e
        }
    }



}
