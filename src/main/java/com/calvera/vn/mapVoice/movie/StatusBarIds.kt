package com.calvera.vn.mapVoice.movie

/**
 * contentId is optional and defaults to null when no content view is given.
 */
data class StatusBarIds(
    val statusBarId: Int, // Layout chứa status view
    val line1Id: Int,     // Dòng trên
    val line2Id: Int,     // Dòng dưới
    val contentId: Int? = null // ID view nội dung
)
