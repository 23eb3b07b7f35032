package com.calvera.vn.mapVoice

/**
 * Returns the first match in group, then channel order; null or empty url gives null.
 */
fun findChannelByUrl(
    groups: List<ChannelGroup>,
    playingUrl: String?
): ChannelPos? {

    if (playingUrl.isNullOrEmpty())
        return null

    groups.forEachIndexed { gIndex, group ->

        group.channels.forEachIndexed { cIndex, channel ->

            if (channel.url == playingUrl) {

                return ChannelPos(gIndex, cIndex)

            }

        }

    }

    return null
}
