/*
 * Models playlist channels and their groups, with helpers for a cached playlist. groupChannels
 * buckets channels by group-title and gives each group a running offset. isFilePlaylistExpired
 * checks a cached file's age. syncChannelUrlByLogo refreshes channel URLs from a reference list by
 * matching logos.
 */
package com.calvera.vn.mapVoice

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val vietplayUrl = "https://stream.example/playlist.m3u"

val m3uCalvera = "https://playlist.example/channels.m3u"

/** One channel of an M3U playlist; [index] is its place in the server list. */
data class Channel(
    val name: String,
    val url: String,
    val logo: String? = null,
    val group: String? = null,
    val tvgId: String? = null,
    val tvgName: String? = null,
    val index: Int = 0
)

/** The channels of one group-title; [startIndex] is the offset of its first channel. */
data class ChannelGroup(
    val name: String,
    val channels: List<Channel>,
    val startIndex: Int
)


fun groupChannels(channels: List<Channel>): List<ChannelGroup> {

    /**
     * groupBy keeps keys in order of first appearance, and channels with a null group land under
     * the empty-string key.
     */
    val map = channels.groupBy { it.group ?: "" }

    var start = 0

    return map.map { (name, list) ->

        val group = ChannelGroup(
            name = name,
            channels = list.toList(),
            startIndex = start
        )

        // Offsets count in grouped order, so they are already ascending. For groups of sizes 3 and
        // 2, the startIndex values are 0 and 3.
        start += list.size

        group

    }.sortedBy { it.startIndex }

}

fun isFilePlaylistExpired(file: File, hours: Int = 6): Boolean {

    // A missing file counts as not expired.
    if (!file.exists()) return false

    val now = System.currentTimeMillis()

    val diff = now - file.lastModified()

    // With the default of 6 hours, the threshold is 21,600,000 ms.
    return diff >= hours * 60 * 60 * 1000L

}

suspend fun syncChannelUrlByLogo(
    original: List<Channel>,
    reference: List<Channel>
): List<Channel> = withContext(Dispatchers.IO) {

    // Blank logos are skipped. When several reference channels share a logo, the last one's URL
    // wins.
    val logoToUrl = reference
        .filter { !it.logo.isNullOrBlank() }
        .associateBy({ it.logo!! }, { it.url })

    original.map { ch ->
        val logo = ch.logo ?: return@map ch

        val newUrl = logoToUrl[logo] ?: return@map ch

        if (newUrl != ch.url) {
            // Channels with no logo, no match or the same URL are returned as the same instance.
            ch.copy(url = newUrl)
        } else ch
    }
}
