/*
 * Wraps a ListDataResponse under the JSON key "data", so items sit one level down.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

data class ListResponse(
    @JsonProperty("data") val data: ListDataResponse
)
