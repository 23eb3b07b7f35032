/*
 * Jackson maps a top-level JSON "items" array straight to MoviesResponseC entries, with no "data"
 * wrapper.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class ListResponseC(
    @JsonProperty("items") val items: List<MoviesResponseC>
)
