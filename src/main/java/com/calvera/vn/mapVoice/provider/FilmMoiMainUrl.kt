/*
 * Resolves and returns the FilmMoi main URL through FilmMoi.getRealMainUrl.
 */
package com.calvera.vn.mapVoice.provider

suspend fun filmMoiLoadMainUrl(): String {
    val mainUrl = FilmMoi.getRealMainUrl()
    return mainUrl
}
