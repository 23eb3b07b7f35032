package com.calvera.vn.mapVoice.movie

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

class ControllerUiViewModel(app: Application) : AndroidViewModel(app) {
    private val context = app
    private val player: ExoPlayer get() = PlayerManager.player()

    // region---Phát sự kiện mở---
    /** Phát sự kiện mở */
    private val _openConnect = MutableLiveData<Unit?>()
    val openConnect: LiveData<Unit?> get() = _openConnect

    /** Phát sự kiện mở */
    fun requestOpenConnect() {
        _openConnect.value = Unit
    }

    /** Marks the request handled, so a recreated screen doesn't get it again. */
    fun openConnectDone() {
        _openConnect.value = null
    }
    // endregion

    // region--- Phân giải chất lượng link lung tung-----------
    /** Danh sách chất lượng có thể chọn */
    private val _qualityKara = MutableStateFlow<List<QualityItem>>(emptyList())
    val qualityKara: StateFlow<List<QualityItem>> = _qualityKara

    /** Video youtube đang chọn */
    val _qualityNow = MutableStateFlow<YoutubeSearch?>(null)
    val qualityNow: StateFlow<YoutubeSearch?> = _qualityNow

    /** Chiều cao (độ phân giải) của chất lượng đang phát */
    val currentQualityHeight = MutableStateFlow<Int?>(null)
    // endregion

    // region--- Sửa bitRate--------
    /**
     * Nguồn phát đang chờ, được áp dụng ở lần chọn chất lượng kế tiếp
     */
    private val _sourceKara = MutableStateFlow<MediaSource?>(null)
    val sourceKara: StateFlow<MediaSource?> = _sourceKara

    /**
     * Hàm sửa bitRate
     *
     * Hàm để chọn chất lượng, có 2 trường hợp: chỉ cần thay renderer
     * hoặc cần thay cả nguồn phát
     */
    fun playQuality(q: QualityItem) {
        currentQualityHeight.value = q.height // luôn cập nhật UI

        // A pending source swaps the whole media item first, keeping the playback position; it is
        // cleared so the next quality pick only changes the track override.
        if (_sourceKara.value != null) {
            val pos = player.currentPosition
            player.setMediaSource(_sourceKara.value!!)
            player.prepare()
            player.seekTo(pos)
            player.playWhenReady = true
            _sourceKara.value = null
        }

        // The cast throws if the player was built with a different track selector type.
        val selector = player.trackSelector as DefaultTrackSelector
        val mappedTracks = selector.currentMappedTrackInfo
        if (mappedTracks == null) {
            // Before tracks are mapped there is nothing to override, so the choice is deferred and
            // this method returns.
            deferredQuality = q // chưa có track info thì hoãn lại
            return
        }

        var videoRendererIndex: Int? = null
        // Only the first video renderer is used; streams without one leave the override untouched.
        for (rendererIndex in 0 until mappedTracks.rendererCount) {
            if (mappedTracks.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                videoRendererIndex = rendererIndex
                break
            }
        }
        if (videoRendererIndex == null) return // không phải stream có video

        val groups = mappedTracks.getTrackGroups(videoRendererIndex)

        // The first group holding any matching format wins; the track index is then searched only
        // within that group.
        var groupIndex: Int? = null
        for (i in 0 until groups.length) {
            val g = groups[i]

            var hasMatch = false
            for (t in 0 until g.length) {
                if (formatMatchesQuality(g.getFormat(t), q)) {
                    hasMatch = true
                    break
                }
            }

            if (hasMatch) {
                groupIndex = i
                break
            }
        }
        if (groupIndex == null) return

        val group = groups[groupIndex]

        var trackIndex: Int? = null
        for (t in 0 until group.length) {
            if (formatMatchesQuality(group.getFormat(t), q)) {
                trackIndex = t
                break
            }
        }
        if (trackIndex == null) return

        val override = DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex)

        // Earlier overrides are cleared so they do not stack, and the renderer is re-enabled in
        // case an earlier selection disabled it.
        val params = selector.buildUponParameters()
            .clearSelectionOverrides(videoRendererIndex)          // bỏ override cũ
            .setSelectionOverride(videoRendererIndex, groups, override)
            .setRendererDisabled(videoRendererIndex, false)       // bật lại renderer
            .build()

        selector.setParameters(params)

        // Preparing again here lets a stopped or idle player start playback after the new override
        // is applied.
        if (!player.isPlaying) {
            player.playWhenReady = true
            player.prepare()
            player.play()
        }
    }

    fun asQuality(tag: YoutubeSearch, q: QualityItem, uri: Uri): MediaSource?{
        // An empty URL yields no source; audio-only streams also yield none, so callers must
        // handle null.
        if (q.url.isEmpty()) return null
        val item = tag.toMediaItem(q, uri)
        return when(q.type){
            StreamKara.MIXED -> PlayerManager.createMediaSource(context, item, q.type)
            StreamKara.HLS -> PlayerManager.createMediaSource(context, item, q.type)
            StreamKara.DASH -> PlayerManager.createMediaSource(context, item, q.type)
            StreamKara.VIDEO_ONLY ->  PlayerManager.createMediaSource(context, item, q.type)
            StreamKara.AUDIO_ONLY -> null
        }
    }

    /** Mỗi khi đổi video, phân giải danh sách chất lượng và chuẩn bị nguồn phát */
    private fun launchHomeKara(){
        viewModelScope.launch {
            // collectLatest cancels the work for the previous video when a new one is picked, so a
            // stale quality list or source is not published.
            qualityNow.filterNotNull().collectLatest {
                withContext(Dispatchers.IO) {
                    val qualityList = extractQualitiesList(it)
                    val firstType = qualityList.bestQuality.map { it.type }.firstOrNull()
                    // Video-only qualities are combined with the best audio into a generated MPD
                    // in the cache, and the first quality becomes the pending source. Up to four
                    // qualities are offered.
                    if (firstType == StreamKara.VIDEO_ONLY) {
                        _qualityKara.value = qualityList.bestQuality.take(4)
                        val mpd = buildMpdFromQualityList(qualityList.bestQuality, qualityList.bestAudio, it.duration.toDouble())
                        val uri = saveMpdToCache(context, mpd)
                        val itemQ = qualityList.bestQuality.firstOrNull() ?: return@withContext
                        _sourceKara.value = asQuality(it, itemQ, uri)
                    }
                    // Muxed, HLS and DASH streams adapt on their own, so only the top quality is
                    // listed and played from its own URL.
                    if (firstType == StreamKara.MIXED || firstType == StreamKara.HLS || firstType == StreamKara.DASH){
                        _qualityKara.value = qualityList.bestQuality.take(1)
                        val itemQ = qualityList.bestQuality.firstOrNull() ?: return@withContext
                        _sourceKara.value = asQuality(it, itemQ, Uri.parse(itemQ.url))
                    }

                    // Cache cleanup failures are ignored so they never cancel the collector.
                    try {cleanMpdCache(context)} catch (e: Exception) {}
                }
            }
        }
    }

    init {
        launchHomeKara()
    }
}
