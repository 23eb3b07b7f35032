/*
 * Thin facade over PlaylistLocalDataSource in which every method forwards to it, and
 * preloadPlaylist also saves what it downloads.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.Channel

class ChannelRepository internal constructor(
    private val local: PlaylistLocalDataSource,
) {

    /**
     * savePlaylist runs only when the download is non-null, and the caller gets the same JSON or
     * null.
     */
    suspend fun preloadPlaylist(url: String): String? {
        val json = local.downloadPlaylist(url)
        if (json != null) local.savePlaylist(json)
        return json
    }

    suspend fun saveSelectedChannels(channels: List<Channel>) =
        local.saveSelectedChannels(channels)

    suspend fun loadSelectedChannels(): List<Channel> =
        local.loadSelectedChannels()

    suspend fun loadServerListChannels(): List<Channel> =
        local.loadServerList()

    suspend fun saveServerListChannels(channels: List<Channel>) =
        local.saveServerList(channels)

    fun setHomeList(url: String) = local.setHomeList(url)

    suspend fun syncGroupList() {
        local.syncGroupListSafe()
    }
}
