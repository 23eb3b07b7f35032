package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.ImdbPro
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.countWords
import com.calvera.vn.mapVoice.movie.extractMovieName
import com.calvera.vn.mapVoice.movie.formatCategoriesWithEmoji
import com.calvera.vn.mapVoice.movie.formatCountryWithEmoji
import com.calvera.vn.mapVoice.movie.formatDurationMinutes
import com.calvera.vn.mapVoice.movie.formatImdb
import com.calvera.vn.mapVoice.movie.formatYear
import com.calvera.vn.mapVoice.movie.setRecommendList
import com.calvera.vn.mapVoice.movie.splitCategoriesWithPrefix
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

object YanHH3D {
    /**
     * Loads the page's dubbed and subtitled episode lists concurrently and returns them as one
     * list, dubbed first. Any exception from the page fetch or an episode load yields null instead
     * of a partial list.
     */
    suspend fun load(url: String): List<Episode>? = coroutineScope {
        try {
            val doc = app.get(url, referer = mainUrl).document.select("div.container")
            val title = doc.select("div.anis-content h2.film-name").text().trim()
            // Empty when no dub button matches, since attr on an empty selection returns an empty
            // string; the empty link is still passed to loadEpisodes.
            val linkDub = doc.select("div.anis-content .film-buttons a:contains(thuy\u1ebft minh)").attr("href")
            val linkSub = doc.select("div.anis-content .film-buttons a:contains(vietsub)").attr("href")

            val recommendDeferred = async {
                doc.select("div#main-content .tab-content .film_list-wrap .flw-item").map { item ->
                    // Items that fail to parse are skipped.
                    async { runCatching { toSearchResult(item) }.getOrNull() }
                }.awaitAll().filterNotNull()
            }
            val epDubDeferred = async { loadEpisodes(linkDub, title) }
            val epSubDeferred = async { loadEpisodes(linkSub, title) }

            // Both episode lists are awaited before the recommend list is set, so a failed episode
            // load leaves the recommend list unchanged.
            val epDub = epDubDeferred.await()
            val epSub = epSubDeferred.await()
            setRecommendList(recommendDeferred.await())
            epDub + epSub
        } catch (e: Exception) {
            Log.e("DebugLog YanHH3D fun load", "Request failed: ${e.message}")
            null
        }
    }

    /**
     * Builds the info header and description, preferring IMDb genres and filling runtime, vote and
     * country from IMDb. Returns null if the page fetch or IMDb lookup throws.
     */
    suspend fun loadInfo(url: String): MovieFullInfo? = coroutineScope {
        try {
            val doc = app.get(url, referer = mainUrl).document.select("div.container")
            val title = doc.select("div.anis-content h2.film-name").text()
            // Spaces become "+" so the name can go into a query, e.g. "Tien Nghich" gives
            // "Tien+Nghich".
            val nameEnum = extractMovieName(title.trim()).replace(" ", "+")
            val yearText = doc.select("div.anis-content .item-title span.name").text()
            // Takes the first digit run only; a year text of "2023 (Full)" gives 2023, and no
            // digits gives null.
            val year = Regex("\\d+").find(yearText)?.value?.toIntOrNull()
            val latestEpisode = doc.select("div.anis-content .item-list:contains(t\u1eadp m\u1edbi nh\u1ea5t) a").text()
            // A "Full" latest episode marks a single movie rather than a series.
            val type = if (latestEpisode.contains("Full")) "movie" else "tv"
            val imdbDeferred = async { ImdbPro.readLink(nameEnum, type, year) }

            var content = doc.select("div.anis-content .film-description .text").text().trim()
            var genres = doc.select("div.anis-content .item-title a.name.genre").map { it.text() }

            val imdb = imdbDeferred.await()
            imdb?.genres?.let { genres = it }
            val vote = imdb?.vote
            val runtime = imdb?.runtime
            // Short site descriptions are replaced by the IMDb summary.
            if (countWords(content) <= 15) {
                content = imdb?.content ?: "\u0110ang c\u1eadp nh\u1eadt"
            }
            val country = imdb?.country

            val categories = splitCategoriesWithPrefix(formatCategoriesWithEmoji(genres))
            // Falls back from runtime to IMDb vote, then to categories, so the header holds one
            // extra line at most.
            val duration = formatDurationMinutes(runtime).ifEmpty { formatImdb(vote) }
            val extra = duration.ifEmpty { categories }
            // Strips only bare opening and closing p tags; other markup is kept.
            val description = Regex("</?p>").replace(content, "")
            val header = """
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
        ${formatYear(year)}
        ${formatCountryWithEmoji(country)}
        $extra
        🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹 🔹
    """.trimIndent()
            MovieFullInfo(header, description)
        } catch (e: Exception) {
            Log.e("DebugLog YanHH3D", "loadInfo failed: ${e.message}")
            null
        }
    }
}
