package com.calvera.vn.mapVoice.movie

/** Chế độ phát video. */
enum class PlayerMode { TV, MOVIE, KARAOKE }
