/*
 * Holds play links read from JSON under the h264 and h265 keys.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; absent ones stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PlayLinks (

  @JsonProperty("h264" ) var h264 : H264? = null,
  @JsonProperty("h265" ) var h265 : H265? = null

)
