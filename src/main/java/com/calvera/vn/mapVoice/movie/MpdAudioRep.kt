/*
 * One MPD audio representation: stream URL, bitrate, codec, MIME type and init and index byte
 * ranges.
 */
package com.calvera.vn.mapVoice.movie

data class MpdAudioRep(
    val url: String,
    val bandwidth: Int,
    val codecs: String,
    val initRange: String,
    val indexRange: String,
    val mimeType: String
)
