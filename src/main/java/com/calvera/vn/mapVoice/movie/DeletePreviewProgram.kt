package com.calvera.vn.mapVoice.movie

import android.content.Context

import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.ChannelHelper

/**
 * Deletes from the launcher channel [channelId] the program named after the channel. Failures are printed and
 * returned as false instead of being thrown.
 */
suspend fun ChannelHelper.deletePreviewProgram(context: Context, channelId: Long, tv: Channel): Boolean {
    return try {
        deleteChannelProgram(
            context = context,
            channelId = channelId,
            title = tv.name
        )
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
