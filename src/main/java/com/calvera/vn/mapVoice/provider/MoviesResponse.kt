package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One movie of a phimapi.com or ophim1.com list; thumbUrl may be a path under the site's image host,
 * and lang and episode may be missing.
 */
data class MoviesResponse(
    @JsonProperty("name") val name: String,
    @JsonProperty("slug") val slug: String,
    @JsonProperty("thumb_url") val thumbUrl: String,
    @JsonProperty("lang") val lang: String? = null,
    @JsonProperty("episode_current") val episode: String? = null,
)
