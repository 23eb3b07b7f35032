package com.calvera.vn.mapVoice.provider

/**
 * Unknown values are null, while genres and actors are always lists.
 */
data class HoLiMeta(
    val durationMinutes: Int?,
    val year: Int?,
    val country: String?,
    val genres: List<String>,
    val actors: List<String>
)
