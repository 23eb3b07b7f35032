/*
 * Keeps only the channels whose normalized name matches a fixed keyword set.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.ChannelHelper

/** Lọc các kênh có tên khớp danh sách từ khóa */
fun ChannelHelper.extractChannels(channels: List<Channel>): List<Channel> {
    // Keywords go through the same norm as channel names, so both sides compare alike.
    val keywords = listOf(
        "vĩnh long 1","vĩnh long 2","vĩnh long 3","vĩnh long 4",
        "antv","qpvn","hà nội 1","hà nội 2","phú thọ","hải phòng"
    ).map { norm(it) }

    return channels.filter { c ->
        val n = norm(c.name)
        // Keywords match as substrings; a keyword equal to hbo would need an exact name match.
        keywords.any { k ->
            if (k == "hbo") n == "hbo" else n.contains(k)
        }
    }
}
