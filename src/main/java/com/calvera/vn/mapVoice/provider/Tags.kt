/*
 * Jackson-mapped holder for optional name and type strings.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra JSON keys are ignored, and missing ones keep their null defaults.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
data class Tags (
    @JsonProperty("name") var name: String? = null,
    @JsonProperty("type") var type: String? = null
)
