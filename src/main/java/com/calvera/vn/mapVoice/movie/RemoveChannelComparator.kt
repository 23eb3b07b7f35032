package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.Channel

class RemoveChannelComparator : Comparator<Channel> {
    /**
     * Orders channels by index ascending, restoring their original list position.
     */
    override fun compare(first: Channel, second: Channel): Int = compareValues(first.index, second.index)
}
