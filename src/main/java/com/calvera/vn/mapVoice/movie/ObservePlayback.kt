package com.calvera.vn.mapVoice.movie

import android.util.Log
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/* ---------------- Observe VM ---------------- */
internal fun CoroutineScope.observePlayback(activity: PlaybackActivity) {
    launch { ClientManager.queryUser.collectLatest { id -> Log.d("WsServer", "queryUser id=$id"); if (id != null) activity.showProfileNotify(activity.profileIds) } }

    // kết hợp kết quả tìm kiếm + playlist pending + playlist đang phát + state phát
    launch {
        // Re-runs whenever any of the four sources emits; collectLatest drops a pending UI update
        // when newer data arrives.
        combine(
            activity.vmKara.karaSearchList,
            activity.vmKara.playlistPendingLocal,
            activity.vmKara.playlist,
            ClientManager.playlistState
        ) { searchRaw, pending, playlist, isPlayingState ->
            ClientManager._playlistPhone.value=pending+playlist
            // In playlist mode the list shows the playing playlist first, then pending items;
            // otherwise it shows the raw search results.
            val finalSearchList = if (isPlayingState.isPlaylist) playlist+pending else searchRaw
            finalSearchList to isPlayingState
        }.collectLatest { (searchList, playingState) ->
                val (isPlaylist, currentId) = playingState
                val q = activity.vmKara.queryKara.value
                activity.resultsKara.text = if (isPlaylist) "Danh sách phát" else  q?.toTitleCase() ?: ""
                activity.karaAdapter.submitList(searchList)
                // đánh dấu bài đang phát trong danh sách
                activity.karaAdapter.setCurrentPlayingId(currentId, isPlaylist)


            // tìm kết thúc bật player
            if (searchList.isNotEmpty()) activity.fadeOutSplash()

            // The song that ended is the last one unless songs were added behind it; it is not
            // played again.
            if (activity.player.playbackState == Player.STATE_ENDED && pendingSync &&
                activity.player.currentMediaItemIndex < activity.player.mediaItemCount - 1) {
                // If playback has ended and pendingSync is set, jump to the last media item (count
                // 5 gives index 4) and resume.
                val last = activity.player.mediaItemCount - 1
                activity.player.seekToDefaultPosition(last)
                activity.player.play()
            }
        }
    }
}
