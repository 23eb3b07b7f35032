/*
 * Wraps setupChannelApp for a single channel with no EPG data. Success returns true, and any
 * Exception prints its stack trace and returns false.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context

import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.ChannelHelper
import com.calvera.vn.mapVoice.setupChannelApp

suspend fun ChannelHelper.savePreviewProgram(
    context: Context,
    tv: Channel
): Boolean {
    return try {
        setupChannelApp(
            context = context,
            epg = null,
            listChannel = tv
        )
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
