/*
 * Holds the slug read from a JSON object.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Other JSON keys are skipped during parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Seo (

  @JsonProperty("slug" ) var slug : String? = null

)
