/*
 * Fetches a movie's detail JSON through ioFetch with the caller's retry count and timeout, then
 * turns it into a MovieFullInfo. The first half is a text block with the release year, the country
 * and either the duration or the category line. The second half is the description with its
 * paragraph tags removed. Returns null when the response does not parse or holds no movie.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.parseDuration
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix

internal suspend fun ofilmLoadInfo(url: String, retries: Int, timeoutSec: Long): MovieFullInfo? {
    return ioFetch(retries, timeoutSec) {
        try {
            val res = app.get(url)
            // A failed parse or a missing movie ends the fetch with null instead of throwing.
            val movie =
                AppUtils.tryParseJson<MovieResponse>(res.text)?.movie
                    ?: return@ioFetch null
            // Removes only "<p>" and "</p>" tags, so "<p>Hi</p>" becomes "Hi". The placeholder is
            // used only for a strictly empty result, not for whitespace.
            val desc = movie.content.replace(Regex("</?p>"), "").ifEmpty { "Đang cập nhật" }
            // Only the first listed country is shown. An empty list gives null.
            val countryName = movie.country.firstOrNull()?.name
            // Stays null when the movie has no time, and that null is passed to
            // formatDurationMinutes.
            val duration = movie.time?.let { parseDuration(it) }
            val tags =
                splitCategoriesWithPrefix(formatCategoriesWithEmoji(movie.categories
                    .map { it.name }))
            // Fall back to the category line when no duration is known
            val durationText = formatDurationMinutes(duration).ifEmpty { tags }
            // trimIndent removes the common leading indentation, leaving the info lines between
            // two separator rows.
            val lines = """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${formatYear(movie.publishYear)}
        ${formatCountryWithEmoji(countryName)}
        $durationText
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent()
            MovieFullInfo(lines, desc)
        } catch (e: Exception) {
            // Any parse or network failure is logged and rethrown, so ioFetch retries it.
            Log.e("DebugLog OFilm", "loadInfo failed: ${e.message}")
            throw e
        }
    }
}
