/*
 * Builds a movie's info panel from its content JSON: the description plus a framed block of
 * release year, country, and either running time or genres. A null from the content fetch gives
 * null, and any exception is logged and rethrown.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FilmViet.fetchInfo(url: String): MovieFullInfo? {
    return try {
        val content = withContext(Dispatchers.IO) { fetchJsonContent(url) } ?: return null

        // An empty description becomes the placeholder text; a null one stays null.
        val description = content.longDescription?.ifEmpty { "Đang cập nhật" }
        // Only the first country tag is used.
        val country = content.tags?.firstOrNull { it.type == "country" }?.name
        val duration = content.runtime
        // Genre tags without a name are dropped; missing tags give an empty list.
        val genreList = content.tags?.filter { it.type == "genre" }?.mapNotNull { it.name }.orEmpty()
        val categoryStr = splitCategoriesWithPrefix(formatCategoriesWithEmoji(genreList))
        val durationStr = formatDurationMinutes(duration)
        // Genres appear only when the formatted duration is empty.
        val safeCategory = if (durationStr
                .isNotEmpty()
        ) durationStr else categoryStr

        val infoText = """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${formatYear(content.releaseYear)}
        ${formatCountryWithEmoji(country)}
        $safeCategory
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent()
        MovieFullInfo(infoLeft = infoText, description = description)
    } catch (e: Exception) {
        // Rethrown, so fetchInfoWithRetry retries the request.
        Log.e("DebugLog FilmViet", "loadInfo failed: ${e.message}")
        throw e
    }
}
