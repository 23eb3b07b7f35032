/*
 * Private suspend wrapper that returns MotChill.getRealMainUrl's base URL.
 */
package com.calvera.vn.mapVoice.provider

private suspend fun fetchMainUrl(): String {
    return MotChill.getRealMainUrl()
}
