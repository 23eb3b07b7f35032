/*
 * Exposes Xem14Net's resolved main URL as a top-level suspend function.
 */
package com.calvera.vn.mapVoice.provider

internal suspend fun xem14NetLoadMainUrl(): String = Xem14Net.getRealMainUrl()
