/*
 * Carries a row's Int type and title, optionally a StreamSource or QualityTrack, plus isPlaying.
 */
package com.calvera.vn.mapVoice.movie

data class Row(
    val type: Int,
    val title: String,
    val server: StreamSource? = null,
    val quality: QualityTrack? = null,
    val isPlaying: Boolean = false
)
