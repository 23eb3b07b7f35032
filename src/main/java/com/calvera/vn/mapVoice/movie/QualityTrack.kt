/*
 * Identifies one track by its media3 TrackGroup and index, plus optional size, bitrate and a
 * label.
 */
package com.calvera.vn.mapVoice.movie

import androidx.media3.common.TrackGroup

data class QualityTrack(
    val group: TrackGroup,
    val trackIndex: Int,
    val width: Int?,
    val height: Int?,
    val bitrate: Int?,
    val label: String
)
