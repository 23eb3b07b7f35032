/*
 * Jackson maps the JSON keys versionCode, versionName and apkUrl onto the properties code, name
 * and file.
 */
package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.annotation.JsonProperty

data class Update(
    @JsonProperty("confirm")
    val confirm: Boolean,

    @JsonProperty("versionCode")
    val code: Long,

    @JsonProperty("versionName")
    val name: String,

    @JsonProperty("apkUrl")
    val file: String
)
