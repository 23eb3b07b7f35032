/*
 * Holds three optional image string values read from JSON, each null when its key is absent.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Images(
    @JsonProperty("thumbnail_v4") var thumbnailV4: String? = null,
    @JsonProperty("poster_v4") var posterV4: String? = null,
    @JsonProperty("livetv_logo_light_11")  var logo: String? = null,
)
