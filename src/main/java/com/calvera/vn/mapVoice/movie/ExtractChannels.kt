package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.Channel

/** Lọc các kênh có tên khớp danh sách từ khóa */
fun extractChannels(channels: List<Channel>, onResult: (List<Channel>) -> Unit) {
    val keywords = listOf(
        "vĩnh long 1","vĩnh long 2","vĩnh long 3","vĩnh long 4",
        "antv","qpvn","hà nội 1","hà nội 2","phú thọ","hải phòng"
    ).map { norm(it) }

    // Channel names and keywords both pass through norm, so matching is a substring test on
    // normalized text. An empty channel list gives an empty result.
    val filtered = channels.filter { c ->
        val n = norm(c.name)
        keywords.any { k ->
            if (k == "hbo") n == "hbo" else n.contains(k)
        }
    }
    // The callback runs synchronously and exactly once, even when nothing matches.
    onResult(filtered)
}
