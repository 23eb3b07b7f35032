package com.calvera.vn.mapVoice.movie

/** Model tập phim. */
data class Episode(
    val provider: String,
    val title: String,
    val data: String,
    val name: String,
    val index: Int,
    val label: String,
)
