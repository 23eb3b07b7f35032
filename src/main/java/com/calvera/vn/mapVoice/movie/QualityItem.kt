/*
 * Describes one stream choice by label, StreamKara type and URL, with optional media details
 * defaulting to null or false.
 */
package com.calvera.vn.mapVoice.movie

/**
 * Only live is a var, so it can change after construction.
 */
data class QualityItem(
    val label: String,
    val type: StreamKara,
    val url: String,
    val audioUrl: String? = null,
    val height: Int? = null,
    val width: Int? = null,
    val fps: Int? = null,
    val bitrate: Int? = null,
    val codec: String? = null,
    val isVideoOnly: Boolean = false,
    val isAudioOnly: Boolean = false,
    val initStart: Int? = null,
    val initEnd: Int? = null,
    val indexStart: Int? = null,
    val indexEnd: Int? = null,
    var live: Boolean = false
)
