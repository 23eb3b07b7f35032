package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One movie of a phim.nguonc.com list.
 */
data class MoviesResponseC(
    @JsonProperty("name") val name: String,
    @JsonProperty("slug") val slug: String,
    @JsonProperty("poster_url") val posterUrl: String,
)
