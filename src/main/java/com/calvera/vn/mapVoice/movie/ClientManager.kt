package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ClientManager {
    /**
     * Trạng thái của phiên Playlist trên điện thoại
     */
    data class PlaylistState(
        val isPlaylist: Boolean = false,
        val currentId: String? = null
    )

    // StateFlow để quản lý trạng thái và thông báo thay đổi
    val _playlistState = MutableStateFlow(PlaylistState())
    /**
     * Read-only views are exposed, but the backing _ fields are public too, so any caller can
     * still write state directly.
     */
    val playlistState = _playlistState.asStateFlow()

    val activityOpen = MutableStateFlow(false)
    // State trạng thái màn hình
    val playbackExit = MutableStateFlow(true)
    // State trạng thái Ktor
    val ktorRunning = MutableStateFlow(false)
    // State playlist
    val _playlistPhone = MutableStateFlow<List<YoutubeSearch>>(emptyList())
    val playlistPhone: StateFlow<List<YoutubeSearch>> = _playlistPhone
    // State lệnh karaoke
    val _karaCommand = MutableStateFlow<KaraokeCommand?>(null)
    val karaCommand: StateFlow<KaraokeCommand?> = _karaCommand
    // State lệnh get user type
    val _queryUser = MutableStateFlow<String?>(null)
    val queryUser: StateFlow<String?> = _queryUser

    /**
     * Holds null until updateProfile is first called.
     */
    val profilePhone = MutableStateFlow<ClientProfile?>(null)

    fun updateProfile(p: ClientProfile) {
        profilePhone.value = p
    }
}
