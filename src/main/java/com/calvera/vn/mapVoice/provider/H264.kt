/*
 * Holds the DASH and HLS addresses read from JSON by Jackson. Unknown keys are skipped and missing
 * ones stay null.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class H264(
    @JsonProperty("dash") var dash: String? = null,
    @JsonProperty("hls") var hls: String? = null,
)
