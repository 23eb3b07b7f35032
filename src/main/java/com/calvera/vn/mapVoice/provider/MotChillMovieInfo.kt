/*
 * Scrapes a movie page into a MovieFullInfo. The page is fetched through app.get, and CSS
 * selectors then read the year, status, IMDb rating, country and categories. These are formatted
 * into a text block framed by rows of diamonds, and status falls back to a placeholder. Errors are
 * logged and rethrown so that loadInfoWithRetry can retry.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatImdb
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix

internal suspend fun fetchMovieInfo(url: String): MovieFullInfo? {

    return try {
        val doc = app.get(url).document

        val yearText = doc.select(".movie-meta-info dt:contains(năm) + dd").text()
        // Empty or non-numeric year text gives null, which is passed on to formatYear.
        val year = yearText.toIntOrNull()

        val infoElements = doc.select(".movie-info #info-film")
        val rawStatus = findContent(infoElements)
        val status = if (!rawStatus.isNullOrEmpty()) rawStatus else "Đang cập nhật"

        val rawImdb = doc.select(".movie-meta-info .movie-dd.imdb").text()
        val countryText = doc.select(".movie-meta-info .dd-country").text()
        val categories = doc.select(".movie-meta-info .dd-cat").map { it.text().trim() }

        val categoriesText = splitCategoriesWithPrefix(formatCategoriesWithEmoji(categories))

        val imdb = formatImdb(rawImdb)
        // The categories line is shown only when formatImdb yields an empty string.
        val imdbOrCategoriesMetaInfo = if (imdb.isNotEmpty()) imdb else categoriesText

        val fullInfo = """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${formatYear(year)}
        ${formatCountryWithEmoji(countryText)}
        $imdbOrCategoriesMetaInfo
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent()


        return MovieFullInfo(fullInfo, status)

    } catch (e: Exception) {
        // Any exception, whether network or parsing, is logged and rethrown for the caller's retry.
        Log.e("DebugLog MotChill", "Request failed: ${e.message}")
        throw e
    }
}
