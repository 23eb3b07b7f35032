/*
 * Holds a "data" string and a "msg" string read from JSON, each null when the key is missing.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class HoLiResponse(
    @param:JsonProperty("data") var data: String? = null,
    @param:JsonProperty("msg") var msg: String? = null
)
