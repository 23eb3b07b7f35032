package com.calvera.vn.mapVoice.movie

/**
 * Yêu cầu phát: phim, kênh live hoặc karaoke.
 */
sealed class PlaybackRequest {
    /**
     * Each subtype carries exactly one identifier, so a `when` over the sealed class covers all
     * three kinds.
     */
    data class Movie(val movieId: String) : PlaybackRequest()
    data class Live(val channelId: String) : PlaybackRequest()
    data class Kara(val karaId: String) : PlaybackRequest()
}
