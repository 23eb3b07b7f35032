/*
 * Pairs two lists of QualityItem: bestQuality and bestAudio entries.
 */
package com.calvera.vn.mapVoice.movie

data class QualityResultList(
    val bestQuality: List<QualityItem>, val bestAudio: List<QualityItem>
)
