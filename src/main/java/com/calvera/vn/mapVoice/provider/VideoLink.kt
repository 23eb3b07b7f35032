/*
 * Immutable pair of type and url strings, both required and non-null.
 */
package com.calvera.vn.mapVoice.provider

data class VideoLink(
    val type: String,
    val url: String
)
