/*
 * Holds the "windows" link read from JSON, which stays null when the key is absent.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class HoLiLink(
    @param:JsonProperty("windows") var windows: String? = null
)
