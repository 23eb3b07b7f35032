package com.calvera.vn.mapVoice.movie

/**
 * Yêu cầu phát: phim, kênh live hoặc karaoke.
 */
sealed class PlaybackRequest {
    /**
     * Movie, Live and Kara carry one identifier each; Link is a launcher program's
     * map://play?url&provider&index: a channel (provider "TV") or a movie's episode.
     */
    data class Movie(val movieId: String) : PlaybackRequest()
    data class Live(val channelId: String) : PlaybackRequest()
    data class Kara(val karaId: String) : PlaybackRequest()
    data class Link(val url: String, val provider: String, val index: Int) : PlaybackRequest()
}
