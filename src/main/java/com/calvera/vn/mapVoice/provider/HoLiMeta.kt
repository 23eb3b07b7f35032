package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.parseDuration
import org.jsoup.nodes.Document

/**
 * Unknown values are null, while genres and actors are always lists.
 */
data class HoLiMeta(
    val durationMinutes: Int?,
    val year: Int?,
    val country: String?,
    val genres: List<String>,
    val actors: List<String>
)

/** Reads the detail page's "dt label / dd value" list (div.dinfo dl.col) into a HoLiMeta. */
internal fun Document.extractMovieMeta(): HoLiMeta {
    val year = Regex("""\d+""").find(HoLiTV.findDd(this, "Năm", "Nàm")?.text() ?: "")?.value?.toIntOrNull()

    val tags =
        HoLiTV.findDd(this, "Thể Loại", "Loại")?.select("a")?.map { it.text().trim() }
            ?: emptyList()

    val realDuration =
        HoLiTV.findDd(this, "Thời lượng", "Duration")?.text()?.trim() ?: ""

    val actors =
        HoLiTV.findDd(this, "Diễn viên", "Dien vien")?.select("a")?.map { it.text().trim() }
            ?: emptyList()

    val country = HoLiTV.findDd(this, "Quốc gia")?.text()?.trim()

    // "1 giờ 45 phút" gives 105; a missing or unreadable duration stays unknown
    return HoLiMeta(parseDuration(realDuration).takeIf { it > 0 }, year, country, tags, actors)
}

/** The plot text of the detail page, empty when the page has none. */
internal fun Document.extractPlot(): String = selectFirst("#film-content")?.text()?.trim() ?: ""
