/*
 * Loads a movie page and builds its detail info, retrying failed or timed-out attempts. Each
 * attempt fetches the document under a timeout, extracts metadata and plot, and formats year,
 * country and duration into a framed summary. Only the last failure reaches the caller.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log

import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Any Exception inside the block is logged and rethrown, so a failed page load is retried.
 */
internal suspend fun loadInfoWithRetries(retries: Int, timeoutSec: Long, url: String): MovieFullInfo? {
    var last: Throwable? = null
    // Runs retries + 1 attempts; a successful attempt leaves the whole function at once through
    // the non-local return.
    repeat(retries + 1) { attempt ->
        try {
            return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                try {
                    val document = app.get(url).document
                    val meta = document.extractMovieMeta()
                    // An empty plot is replaced by a fixed placeholder text, so the description is
                    // never blank.
                    val plot = document.extractPlot().ifEmpty { "Đang cập nhật" }
                    val type = 
                        splitCategoriesWithPrefix(formatCategoriesWithEmoji(meta.genres))
                    // When the duration formats to an empty string, the genre text fills its line
                    // instead.
                    val duration = formatDurationMinutes(meta.durationMinutes).ifEmpty { type }
                    val movieShort = """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${formatYear(meta.year)}
        ${formatCountryWithEmoji(meta.country)}
        $duration
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent()
                        return@withTimeout MovieFullInfo(
                            infoLeft = movieShort,
                            description = plot
                        )
                } catch (e: Exception) {
                    Log.e("DebugLog HoLiTV", "loadInfo failed: ${e.message}")
                    throw e
                }
            }
        } catch (e: CancellationException) {
            // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
            if (e is TimeoutCancellationException) last = e else throw e
        } catch (t: Throwable) {
            last = t
            // Back-off grows linearly: with retries = 2 it waits 300 ms, then 600 ms, and not
            // after the final attempt; timeouts skip this wait.
            if (attempt < retries) delay(300L * (attempt + 1))
        }
    }
    // last is still null only when retries is negative, so no attempt ran.
    throw last ?: IllegalStateException("ioFetch failed")
}
