/*
 * Subtitle track reference: a URL, language defaulting to "vi" and WebVTT MIME type.
 */
package com.calvera.vn.mapVoice.movie

data class Subtitle(
    val url: String,
    val language: String = "vi",
    val mimeType: String = "text/vtt"
)
