package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.parseDuration
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix

/**
 * The info panel of a Xem14Net title, from its page: year, country and duration (else the genres)
 * in the header, the plot as the description. Null when the page has no info block.
 */
internal suspend fun xem14NetLoadInfo(url: String): MovieFullInfo? {
    // This is the only null return; missing parts inside the block fall back instead.
    val info = app.get(url).document.selectFirst(".main-left .info") ?: return null
    // Null when the year label is missing or not a whole number.
    val year = info.selectFirst(".labels span.year")?.text()?.trim()?.toIntOrNull()
    val country = info.select(".meta li:contains(Quốc gia) a").text()
    val genres = info.select(".meta li:contains(Thể loại) a").map { it.text() }
    // An empty duration line is replaced by the genres, so the header never has a blank middle
    // line.
    val duration = formatDurationMinutes(parseDuration(info.select(".labels span.time").text()))
        .ifEmpty { splitCategoriesWithPrefix(formatCategoriesWithEmoji(genres)) }
    // A page with no plot shows a fixed placeholder instead.
    val plot = info.select(".desc").text().trim().ifEmpty { "Đang cập nhật" }
    return MovieFullInfo(
        """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${formatYear(year)}
        ${formatCountryWithEmoji(country)}
        $duration
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent(), plot
    )
}
