/*
 * Stores a channel list and starts playback at a chosen channel.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.Channel

internal fun PlaybackActivity.applyChannelList(list: List<Channel>, index: Int?, url: String?) {
        channels = list
        if (channels.isEmpty()) return
        // Explicit index first, then pendingChannelQuery match, else 0.
        val startIdx = index
            ?: pendingChannelQuery?.let { findChannelIndex(it, channels) }
            ?: 0
        playChannel(startIdx, url, true)
}
