package com.calvera.vn.mapVoice.movie

import android.content.Context

import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.ChannelHelper

/**
 * Deletes using the view model's channelId and the channel's name. Failures are printed and
 * returned as false instead of being thrown.
 */
suspend fun PlayVM.deletePreviewChannel(context: Context, tv: Channel): Boolean {
    return try {
        ChannelHelper.deleteChannelProgram(
            context = context,
            channelId = channelId,
            movieTitle = tv.name
        )
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
