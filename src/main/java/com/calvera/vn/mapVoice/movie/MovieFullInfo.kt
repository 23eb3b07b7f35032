package com.calvera.vn.mapVoice.movie

/**
 * Immutable pair of optional text values, both defaulting to null.
 */
data class MovieFullInfo(
        val infoLeft: String? = null,
        val description: String? = null)
