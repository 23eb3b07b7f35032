/*
 * Pairs a HoLiLink under "data" with a "name" string, each null when absent from the JSON.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class HoLiLinkResponse(
    @param:JsonProperty("data") var data: HoLiLink? = null,
    @param:JsonProperty("name") var name: String? = null
)
