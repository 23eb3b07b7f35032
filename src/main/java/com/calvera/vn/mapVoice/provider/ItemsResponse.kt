/*
 * Wraps a JSON "items" array, ignoring unknown keys; if "items" is absent, the empty-list default
 * remains.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ItemsResponse (
    @JsonProperty("items") var items: ArrayList<Items> = arrayListOf()
)
