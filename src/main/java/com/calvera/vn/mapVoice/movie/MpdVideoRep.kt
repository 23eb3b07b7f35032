/*
 * One MPD video representation: stream URL, width and height, bitrate, codec, MIME type and init
 * and index byte ranges.
 */
package com.calvera.vn.mapVoice.movie

data class MpdVideoRep(
    val url: String,
    val width: Int,
    val height: Int,
    val bandwidth: Int,
    val codecs: String,
    val initRange: String,
    val indexRange: String,
    val mimeType: String
)
