/*
 * Holds a payload's "qualities" object; a missing key leaves qualities null.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class DailyMetadata (
    @JsonProperty("qualities") var qualities: QualitiesDaily? = null

)
