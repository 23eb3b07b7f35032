/*
 * Jackson maps snake_case JSON keys onto these season fields; each defaults to null, so absent
 * keys stay null.
 */
package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.annotation.JsonProperty

data class SeasonsImdb(
    @JsonProperty("air_date")
    var airDate: String? = null,

    @JsonProperty("poster_path")
    var posterPath: String? = null,

    @JsonProperty("season_number")
    var seasonNumber: Int? = null,

    @JsonProperty("vote_average")
    var voteAverage: Double? = null
)
