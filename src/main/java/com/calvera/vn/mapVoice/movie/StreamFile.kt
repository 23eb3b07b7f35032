/*
 * Describes one playable stream URL with its format, optional quality label, subtitles, request
 * headers and DRM settings.
 */
package com.calvera.vn.mapVoice.movie

data class StreamFile(
    val url: String,
    val type: StreamType,
    val label: String? = null, // ex:720P
    val isPrimary: Boolean = false,
    val subtitles: List<Subtitle> = emptyList(),
    val headers: Map<String, String>? = null,
    val drm: DrmConfig? = null
)
