/*
 * A Jackson-mapped JSON object holding an optional title, and unknown properties are skipped when
 * it is read.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Audios(
    @JsonProperty("title"       ) var title : String? = null
)
