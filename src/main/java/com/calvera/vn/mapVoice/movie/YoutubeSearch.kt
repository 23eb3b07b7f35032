/*
 * Holds one video's display data plus playing, added and pending flags, which default to false and
 * drive the playlist row.
 */
package com.calvera.vn.mapVoice.movie

data class YoutubeSearch(
    val title: String,
    val url: String,
    val poster: String,         // ảnh nhỏ
    val duration: Long,
    val uploaderName: String,
    val videoId: String,
    val channelUrl: String,
    val avatar: String,         // ảnh avatar
    val viewCount: Long,
    val playing: Boolean = false,
    val added: Boolean = false,
    val pending: Boolean = false
)
