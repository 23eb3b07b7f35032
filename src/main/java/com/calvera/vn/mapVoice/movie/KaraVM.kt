/*
 * Holds the karaoke queue for a shared ExoPlayer and turns searches and remote commands into
 * playable media sources. A song enters through addPlaylist, which stores it in tagYoutube and
 * emits it on _playSing. A collector started in init then extracts its qualities off the main
 * thread, builds a source (a cached MPD for video-only streams, the stream URL otherwise) and
 * passes it to addMediaPlaylist on the main thread. _sourceKara and the player's item list change
 * together on every add, remove, move, trim and clear, and playlist is derived from the
 * YoutubeSearch tags in _sourceKara. Other collectors run the search for queryKara, apply
 * ClientManager.karaCommand and rebuild the quality menu when qualityNow changes.
 */
package com.calvera.vn.mapVoice.movie

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The player is not owned here: each use goes back to PlayerManager, and all collectors start from
 * init and run in viewModelScope.
 */
class KaraVM(
    app: Application
) : AndroidViewModel(app) {

    private val context = app
    private val player: ExoPlayer
        get() = PlayerManager.player()

    private val _queryKara = MutableStateFlow<String?>(null)
    val queryKara: StateFlow<String?> = _queryKara

    val karaSearchList = MutableStateFlow<List<YoutubeSearch>>(emptyList())

    private val _qualityKara = MutableStateFlow<List<QualityItem>>(emptyList())
    val qualityKara: StateFlow<List<QualityItem>> = _qualityKara

    // Every add reaches the collector, the same song again too; as before, the newest one wins.
    val _playSing = MutableSharedFlow<YoutubeSearch?>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val playSing: SharedFlow<YoutubeSearch?> = _playSing
    /**
     * playQuality sets this before any track lookup, so it changes even when the selection is
     * deferred or no matching track is found.
     */
    val currentQualityHeight = MutableStateFlow<Int?>(null)

    /**
     * asQuality builds its media item from this value, so it must hold the song whose qualities
     * are being turned into a source.
     */
    val tagYoutube = MutableStateFlow<YoutubeSearch?>(null)

    /**
     * Only addAtPlaylist takes this lock.
     */
    private val playlistMutex = Mutex()

    val _qualityNow = MutableStateFlow<YoutubeSearch?>(null)
    val qualityNow: StateFlow<YoutubeSearch?> = _qualityNow
    /**
     * The queue itself, kept in the same order as the player's media items so that an index means
     * the same song in both.
     */
    private val _sourceKara = MutableStateFlow<List<MediaSource>>(emptyList())


    /**
     * Returns null when no song is tagged, the quality URL is empty or the stream is audio-only;
     * addMediaPlaylist ignores a null source, so such a song never enters the queue.
     */
    fun asQuality(
        q: QualityItem,
        uri: Uri,
    ): MediaSource? {
        val tagYou = tagYoutube.value ?: return null
        if (q.url.isEmpty()) return null
        val item = tagYou.toMediaItem(q, uri)
        val type = q.type
        return when (type) {
            StreamKara.MIXED, StreamKara.HLS, StreamKara.DASH ->
                PlayerManager.createMediaSource(context, item, type)

            StreamKara.VIDEO_ONLY -> PlayerManager.createMediaSource(context, item, type)

            StreamKara.AUDIO_ONLY -> null
        }
    }

    /**
     * The cast requires every source in _sourceKara to carry a YoutubeSearch tag in its local
     * configuration; otherwise the mapping throws.
     */
    val playlist: StateFlow<List<YoutubeSearch>> =
        _sourceKara.map { sourceList ->
            sourceList.map {
                (it.mediaItem.localConfiguration?.tag as YoutubeSearch)
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())


    /**
     * Holds songs accepted by addPlaylist whose source is not ready yet, each marked pending =
     * true; addMediaPlaylist empties the whole list as soon as any source lands.
     */
    val playlistPendingLocal =
        MutableStateFlow<List<YoutubeSearch>>(emptyList())

    /** A new search shows its results in place of the queue, until a song is added again. */
    fun setQueryKara(q: String?) {
        _queryKara.value = q
        ClientManager._playlistState.update { it.copy(isPlaylist = false) }
    }

    fun addSongToPlaylistPending(search: YoutubeSearch) {
        val list = playlistPendingLocal.value.toMutableList()
        list.add(search.copy(pending = true))
        playlistPendingLocal.value = list
    }

    fun addPlaylist(item: YoutubeSearch?) {
        if (item == null) return
        // Duplicates are judged by videoId against the sourced queue first, and a song already
        // there is ignored entirely.
        if (playlist.value.any { it.videoId == item.videoId }) {
            Log.d("DebugLog Playlist", "addPlaylist Item đã tồn tại")
            return
        }
        // A song that is only pending is still emitted again, so its qualities are extracted
        // again, but it is not listed twice as pending; resetting cleanedOnceKara lets the quality
        // collector trim the queue once more.
        tagYoutube.value = item
        _playSing.tryEmit(item)
        cleanedOnceKara = false

        if (playlistPendingLocal.value.any { it.videoId == item.videoId }) {
            Log.d("DebugLog Playlist", "playlistPendingLocal Item đã tồn tại")
            return
        }
        addSongToPlaylistPending(item)
        // Switches the view from search results back to the queue, undoing what setQueryKara set.
        ClientManager._playlistState.update { it.copy(isPlaylist = true) }
    }

    fun addMediaPlaylist(source: MediaSource?) {
        // Existence is tested by MediaSource equality; repeated songs by videoId are filtered
        // earlier, in addPlaylist.
        val isExisting = _sourceKara.value.any { it == source }
        if (source == null || isExisting) {
            Log.d("DebugLog Playlist", "addMediaPlaylist Source đã tồn tại")
            return
        }

        player.addMediaSource(source)

        _sourceKara.value = _sourceKara.value + source

        // clear pending local list
        playlistPendingLocal.value = emptyList()
        pendingSync = true
        // The first song replaces what the player held (a channel or a movie); a song added while
        // the player was idle or had ended starts where addMediaSource appended it, so the player
        // keeps the whole queue that _sourceKara holds.
        if (playlist.value.size == 1 || playerIdle) {
            playerIdle = false
            // With three songs queued and the player idle, mediaItemCount - 1 = 2 seeks to the
            // song just appended.
            if (playlist.value.size == 1) player.setMediaSource(source)
            else player.seekToDefaultPosition(player.mediaItemCount - 1)
            player.prepare()
            player.playWhenReady = true
        }

    }


    /**
     * Applies q by overriding the video renderer's selection with the first track whose format
     * matches it; while the player has no mapped track info yet, q is parked in deferredQuality
     * and nothing else happens.
     */
    fun playQuality(q: QualityItem) {
        currentQualityHeight.value = q.height
        // 1️⃣ Lấy TrackSelector
        val trackSelector = player.trackSelector as DefaultTrackSelector
        val mappedTracks = trackSelector.currentMappedTrackInfo
        if (mappedTracks == null) {
            deferredQuality = q
            return
        }
        // A quality taken now drops one still waiting, so the next tracks change can't undo it.
        deferredQuality = null
        // 2️⃣ Tìm đúng video renderer
        var videoRendererIndex: Int? = null
        // Only the first renderer of video type is used; with none, the call returns with the
        // height already recorded.
        for (i in 0 until mappedTracks.rendererCount) {
            if (mappedTracks.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                videoRendererIndex = i
                break
            }
        }
        videoRendererIndex ?: return

        val trackGroups = mappedTracks.getTrackGroups(videoRendererIndex)
        // 4️⃣ Tìm track group khớp quality
        var targetGroupIndex: Int? = null
        // The search stops at the first group holding any matching format; the next loop rescans
        // that group to recover the track index.
        for (g in 0 until trackGroups.length) {
            val group = trackGroups[g]
            for (t in 0 until group.length) {
                val format = group.getFormat(t)

                if (
                    formatMatchesQuality(format, q)
                ) {
                    targetGroupIndex = g
                    break
                }
            }
            if (targetGroupIndex != null) break
        }

        targetGroupIndex ?: return
        // 5️⃣ Lấy trackIndex trong group
        val group = trackGroups[targetGroupIndex]
        var targetTrackIndex: Int? = null
        for (t in 0 until group.length) {
            if (formatMatchesQuality(group.getFormat(t), q)) {
                targetTrackIndex = t; break
            }
        }
        targetTrackIndex ?: return
        // 6️⃣ Override selection
        val override = DefaultTrackSelector.SelectionOverride(targetGroupIndex, targetTrackIndex)
        // 7️⃣ Apply override
        val parameters =
            trackSelector.buildUponParameters()
                .clearSelectionOverrides(videoRendererIndex)
                .setSelectionOverride(
                    videoRendererIndex,
                    trackGroups,
                    override
                )
                .setRendererDisabled(videoRendererIndex, false)
                .build()
        trackSelector.setParameters(parameters)
        // When the player is not playing (paused, buffering or idle), the switch also starts
        // playback.
        if (!player.isPlaying) {
            // Bắt đầu phát nếu chưa chạy
            player.playWhenReady = true
            player.prepare()
            player.play()
        }
    }

    suspend fun addAtPlaylist(index: Int, item: YoutubeSearch) {
        // Under playlistMutex, a videoId already in the queue makes the call return at once.
        playlistMutex.withLock {
            if (playlist.value.any { it.videoId == item.videoId }) {
                Log.d("DebugLog Playlist", "Item đã tồn tại")
                return
            }
            playlist.value.toMutableList()
        }
    }

    /**
     * Finds the song's position in _sourceKara by videoId and plays that same index in the player;
     * the check against mediaItemCount skips an index the player does not hold.
     */
    fun playIdPlaylist(videoId: String?) {
        if (videoId.isNullOrBlank()) return
        val index = _sourceKara.value.indexOfFirst {
            (it.mediaItem.localConfiguration?.tag as YoutubeSearch).videoId == videoId
        }
        if (index == -1) return
        if (index in 0..<player.mediaItemCount) {
            player.seekToDefaultPosition(index)
            // An idle or ended player has to be prepared again before play has any effect, and
            // playerIdle marks that state.
            if (playerIdle) {
                playerIdle = false
                player.prepare()
                player.playWhenReady = true
            }
            player.play()
        }

    }

    /**
     * Removes the same index from _sourceKara and from the player so their positions stay aligned;
     * a blank or unknown videoId changes nothing.
     */
    fun removePlaylistId(videoId: String?) {
        if (videoId.isNullOrBlank()) return
        val index = _sourceKara.value.indexOfFirst {
            (it.mediaItem.localConfiguration?.tag as YoutubeSearch).videoId == videoId
        }
        if (index == -1) return
        val list = _sourceKara.value.toMutableList()
        list.removeAt(index)
        _sourceKara.value = list
        player.removeMediaItem(index)
    }

    fun removePlaylist(index: Int?) {
        if (index == null) return
        // The index is checked against _sourceKara only and then used for the player as well,
        // which relies on the two lists matching.
        if (index !in _sourceKara.value.indices) return
        val list = _sourceKara.value.toMutableList()
        list.removeAt(index)
        _sourceKara.value = list
        player.removeMediaItem(index)
    }

    /**
     * Removing and then inserting matches moveMediaItem: with [A, B, C], moving from 0 to 2 gives
     * [B, C, A] in both lists.
     */
    fun movePlaylist(from: Int?, to: Int?) {
        if (from == null || to == null) return
        if (from !in _sourceKara.value.indices) return
        if (to !in _sourceKara.value.indices) return
        val list = _sourceKara.value.toMutableList()
        val item = list.removeAt(from)
        list.add(to, item)
        _sourceKara.value = list
        player.moveMediaItem(from, to)
    }

    /**
     * Shared by the index, next and previous actions; a null index or one outside the player's
     * items, such as -1, is ignored.
     */
    fun playIndexPlaylist(index: Int?) {
        Log.d("DebugLog KaraokeServer", "playIndexPlaylist = $index")
        if (index == null) return
        if (index in 0..<player.mediaItemCount) {
            player.seekToDefaultPosition(index)
            if (playerIdle) {
                playerIdle = false
                player.prepare()
                player.playWhenReady = true
            }
            player.play()
        }

    }

    /**
     * With 4 songs and the last one playing (index 3), 4 is capped at 3 and the current song
     * restarts; on an empty queue the index becomes -1 and is ignored.
     */
    fun playNextPlaylist() {
        val nextIndex = (player.currentMediaItemIndex + 1)
            .coerceAtMost(playlist.value.size - 1)
        playIndexPlaylist(nextIndex)
    }

    /**
     * At the first song the index stays 0, so previous restarts it.
     */
    fun playPreviousPlaylist() {
        val prevIndex = (player.currentMediaItemIndex - 1)
            .coerceAtLeast(0)
        playIndexPlaylist(prevIndex)
    }

    /**
     * Empties both lists together; the pending list and tagYoutube are left as they are.
     */
    fun clearPlaylist() {
        _sourceKara.value = emptyList()
        player.clearMediaItems()
    }

    // Home
    private fun launchHomeKara() {
        viewModelScope.launch {
            // collectLatest would cancel an older command, but no handler here suspends, so each
            // one runs to the end.
            ClientManager.karaCommand.filterNotNull().collectLatest { cmd ->
                when (cmd.command) {
                    "playIndex" -> playIdPlaylist(videoId = cmd.videoId)
                    "remove" -> removePlaylistId(videoId = cmd.videoId)
                    "add" -> {
                        addPlaylist(cmd.item)
                        // Set even when addPlaylist rejects the song as a duplicate.
                        ClientManager._queryUser.value = cmd.item?.videoId
                    }
                    "move" -> movePlaylist(from = cmd.from, to = cmd.to)
                    "clear" -> clearPlaylist()
                }
            }
        }

        viewModelScope.launch {
            // A new query cancels the search still running for the old one, so only the latest
            // results reach karaSearchList; a failure in cleanMpdCache is ignored and the search
            // goes on.
            queryKara.filterNotNull().collectLatest { q ->
                val list = withContext(Dispatchers.IO) {
                    try {
                        cleanMpdCache(context)
                    } catch (e: Exception) {}
                    fetchYoutubeKaraList(q)
                }
                karaSearchList.value = list
            }
        }
        viewModelScope.launch {
            // Video-only streams offer the first four qualities, MIXED, HLS and DASH only the
            // first; any other first type, or an empty list, leaves the menu as it was.
            qualityNow.collectLatest { qualityNow ->
                val qualityList = withContext(Dispatchers.IO) { extractQualitiesList(qualityNow) }

                val stream = qualityList.bestQuality.map { it.type }.firstOrNull()
                val playNew = stream == StreamKara.MIXED || stream == StreamKara.HLS || stream == StreamKara.DASH

                if (stream == StreamKara.VIDEO_ONLY)
                    _qualityKara.value = qualityList.bestQuality.take(4)
                if (playNew)
                    _qualityKara.value = qualityList.bestQuality.take(1)


                // The result of pickBestStream replaces any quality still waiting for mapped
                // tracks.
                deferredQuality = pickBestStream(qualityList.bestQuality)
                // Trims the head of the queue at most once per addPlaylist call: with the player
                // at index 6 and 10 songs, the first 3 leave both lists and the current song moves
                // to index 3.
                if (player.currentMediaItemIndex > 5 && !cleanedOnceKara) {
                    cleanedOnceKara = true
                    val removeCount = 3
                    val toRemove = minOf(removeCount, _sourceKara.value.size)
                    val newList = _sourceKara.value.drop(toRemove)
                    _sourceKara.value = newList
                    repeat(toRemove) { player.removeMediaItem(0) }
                }
            }
        }
        viewModelScope.launch {
            // For video-only streams, the separate video qualities and the best audio are joined
            // into an MPD saved in the cache, and its URI becomes the source; MIXED, HLS and DASH
            // play from the first quality's own URL.
            playSing.collectLatest { sing ->
                withContext(Dispatchers.IO) {
                    // A null emission or a song without a videoId adds nothing.
                    if (sing == null || sing.videoId == null) return@withContext
                    val qualityList = extractQualitiesList(sing)
                    val stream = qualityList.bestQuality.map { it.type }.firstOrNull()
                    val playNew =
                        stream == StreamKara.MIXED || stream == StreamKara.HLS || stream == StreamKara.DASH

                    if (stream == StreamKara.VIDEO_ONLY) {
                        val mpdString = buildMpdFromQualityList(
                            qualityList.bestQuality,
                            qualityList.bestAudio,
                            sing.duration.toDouble()
                        )
                        val uri = saveMpdToCache(context, mpdString)
                        val q = qualityList.bestQuality.firstOrNull() ?: return@withContext
                        val source = asQuality(q, uri)
                        // addMediaPlaylist works on the player, so it is called on the main
                        // thread.
                        withContext(Dispatchers.Main) { addMediaPlaylist(source) }
                    }
                    if (playNew) {
                        val q = qualityList.bestQuality.firstOrNull() ?: return@withContext
                        val source = asQuality(q, Uri.parse(q.url))
                        withContext(Dispatchers.Main) { addMediaPlaylist(source) }
                    }
                }
            }
        }
    }

    init {
        launchHomeKara()
    }



}
