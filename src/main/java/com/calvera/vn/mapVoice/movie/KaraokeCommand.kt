/*
 * Holds a karaoke command decoded from JSON, ignoring unknown fields, and turns its optional
 * values into a payload map.
 */
package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class KaraokeCommand (
    val command: String,
    val videoId: String? = null,
    val item: YoutubeSearch? = null,
    val index: Int? = null,
    val from: Int? = null,
    val to: Int? = null
) {
    /**
     * Skips null fields and the command itself, so a command with every optional field null gives
     * an empty map.
     */
    fun toPayload(): Map<String, Any> {
        return buildMap {
            videoId?.let { put("videoId", it) }
            index?.let { put("index", it) }
            item?.let { put("item", it) }
            from?.let { put("from", it) }
            to?.let { put("to", it) }
        }
    }
}
