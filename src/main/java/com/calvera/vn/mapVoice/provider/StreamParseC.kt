package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * JSON keys use mixed case and are mapped explicitly to Kotlin names.
 */
data class StreamParseC(

    @JsonProperty("sUb") val sub: String?,    // có thể null
    @JsonProperty("hD") val hd: String?,        // có thể null
    @JsonProperty("tOk") val tok: String?   // có thể null

)
