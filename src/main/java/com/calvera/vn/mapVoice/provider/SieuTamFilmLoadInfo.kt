/*
 * Builds a MovieFullInfo from a movie page by fetching it, reading title, year and description,
 * and filling gaps from an IMDb lookup started in this scope. The header stacks year, country and
 * one fallback line between separator rows, and the body is the description with p tags removed.
 * Any exception is logged and gives null.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.countWords
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatImdb
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadInfo(url: String): MovieFullInfo? =

    try {

        // The url packs "link@@@name@@@status", as toSearchResult builds it; all three parts must be present.
        val list = url.split("@@@")
        val link = list[0]
        val name = list[1]
        val namevi = list[2]


        val doc = app.get(link).document

        val (mtitle, myear, mcontent) = extractMovieDescription(doc)

        with(SieuTamFilm) {


            // Kept local: SieuTamFilm.dataEps holds the loaded movie's episodes that loadLink reads.
            val dataEps = getEpisodeServer(doc)
            // More than two episode embeds marks the title as a series, so three episodes give
            // "tv". This type steers the IMDb lookup.
            val typeDownload: String =
                if (dataEps.map { it.linkEmbed }.size > 2) "tv" else "movie"
            val imdb = async { loadImdb(mtitle, typeDownload, myear) }

            val durationA = imdb.await()?.runtime
            val rating = imdb.await()?.vote
            val genres = imdb.await()?.genres ?: emptyList<String>()
            val countrys = imdb.await()?.country

            // A description of 15 words or fewer is replaced by the IMDb text, or by the
            // placeholder if IMDb has none.
            val desc = if (countWords(mcontent) <= 15) {
                imdb.await()?.content ?: "Đang cập nhật"
            } else {
                mcontent
            }


            // Fix categories trước, rồi fix mytime
            val mgenres = splitCategoriesWithPrefix(formatCategoriesWithEmoji(genres))
            // Uses the runtime first, then the IMDb rating, then the genre line. Each later value
            // is used only if the one before it formats to empty.
            val mmytime = formatDurationMinutes(durationA)
                .ifEmpty { formatImdb(rating) }
                .ifEmpty { mgenres }

            val mmyear = formatYear(myear)
            val mcountrys = formatCountryWithEmoji(countrys)
            val mmcontent = desc.replace("</?p>".toRegex(), "")

            MovieFullInfo(
                """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${mmyear}
        ${mcountrys}
        ${mmytime}
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent(), mmcontent
            )


        }

    } catch (e: Exception) {
        Log.e("DebugLog SieuTamFilm", "Request failed: ${e.message}")
        null
    }
