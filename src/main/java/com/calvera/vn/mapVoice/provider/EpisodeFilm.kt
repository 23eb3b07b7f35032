package com.calvera.vn.mapVoice.provider

/**
 * One episode of one SieuTamFilm server: the server name, the episode label, the site's link data
 * and the embed parameter built from it (see buildEmbedUrl).
 */
data class EpisodeFilm(
    val server: String,
    val epNum: String,
    val linkEp: String,
    val linkEmbed: String
)
