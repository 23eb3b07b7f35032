package com.calvera.vn.mapVoice.movie

import android.util.Log
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Title details from TMDB for the info panels: the first hit of a search by name, type ("movie" or
 * "tv") and year, then its details. Null when nothing is found or the lookup fails.
 */
object ImdbPro {
    private const val API = "https://api.themoviedb.org/3"

    data class SearchImdb(@param:JsonProperty("results") val results: List<ResultImdb> = emptyList())

    data class ResultImdb(@param:JsonProperty("id") val id: Long? = null)

    data class DetailsImdb(
        @param:JsonProperty("overview") val overview: String? = null,
        @param:JsonProperty("genres") val genres: List<GenresImdb>? = null,
        @param:JsonProperty("vote_average") val voteAverage: Double? = null,
        @param:JsonProperty("runtime") val runtime: Int? = null,
        @param:JsonProperty("last_episode_to_air") val lastEpisodeToAir: LastEpisodeToAirImdb? = null,
        @param:JsonProperty("origin_country") val originCountry: List<String>? = null,
    )

    suspend fun readLink(name: String, type: String, year: Int?): LazyImdb? {
        return try {
            val yearKey = if (type == "tv") "first_air_date_year" else "year"
            val search = app.get("$API/search/$type?query=$name&language=vi-VN" + (year?.let { "&$yearKey=$it" } ?: ""))
                .parsed<SearchImdb>()
            val id = search.results.firstOrNull()?.id ?: return null
            val details = app.get("$API/$type/$id?language=vi-VN").parsed<DetailsImdb>()
            LazyImdb(
                content = details.overview?.ifBlank { null },
                genres = details.genres?.mapNotNull { it.name },
                vote = details.voteAverage?.toString(),
                runtime = details.runtime ?: details.lastEpisodeToAir?.runtime,
                country = details.originCountry?.firstOrNull()
            )
        } catch (e: Exception) {
            Log.e("DebugLog ImdbPro", "readLink failed: ${e.message}")
            null
        }
    }
}
