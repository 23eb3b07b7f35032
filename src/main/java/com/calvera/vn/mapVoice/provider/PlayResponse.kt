/*
 * Maps a playback payload's subtitle and audio arrays and its play_links object; unknown keys are
 * skipped and any absent one stays null.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PlayResponse (
    @JsonProperty("subtitles") var subtitles: ArrayList<Subtitles>? = null,
    @JsonProperty("audios") var audios: ArrayList<Audios>? = null,
    @JsonProperty("play_links") var playLinks: PlayLinks? = null
)
