/*
 * A Jackson-mapped JSON object with optional type and url strings, both null by default.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class Auto (
    @JsonProperty("type" ) var type : String? = null,
    @JsonProperty("url"  ) var url  : String? = null
)
