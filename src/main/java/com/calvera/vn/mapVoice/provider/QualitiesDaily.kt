/*
 * Maps a JSON object's auto list, which stays null when the key is absent.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class QualitiesDaily (

  @JsonProperty("auto" ) var auto : ArrayList<Auto>? = null

)
