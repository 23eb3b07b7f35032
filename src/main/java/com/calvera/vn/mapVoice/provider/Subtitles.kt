/*
 * Jackson-mapped holder for optional uri and title strings.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped rather than failing, and absent keys leave fields null.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
data class Subtitles (
    @JsonProperty("uri") var uri: String? = null,
    @JsonProperty("title") var title: String? = null,
)
