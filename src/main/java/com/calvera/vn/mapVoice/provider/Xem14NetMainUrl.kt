package com.calvera.vn.mapVoice.provider

/**
 * Resolves the current main address on demand rather than using a fixed value.
 */
internal suspend fun loadMainUrl(): String = Xem14Net.getRealMainUrl()
