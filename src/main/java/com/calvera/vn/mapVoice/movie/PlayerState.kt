/*
 * Holds a player snapshot of playlist, current id, play flag and position; Jackson skips unknown
 * JSON fields when reading it.
 */
package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PlayerState(
    val playlist: List<YoutubeSearch>,
    val currentId: String?,
    val isPlaying: Boolean,
    val positionMs: Long,
) {
    companion object {
        val empty = PlayerState(emptyList(), null, false, 0L)
    }
}
