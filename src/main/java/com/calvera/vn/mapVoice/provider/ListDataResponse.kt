/*
 * Jackson maps the JSON "items" array to MoviesResponse entries; ListResponse holds this under
 * "data".
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class ListDataResponse(
    @JsonProperty("items") val items: List<MoviesResponse>
)
