/*
 * Hosts one shared ExoPlayer for live channels, movies and karaoke, switching between them through
 * the top-level playerMode and routing launch intents, remote keys, button clicks and panel picks
 * into it. Each intent goes through handleRequest, which sets the mode and then either plays at
 * once or asks a view model for a list; the vm.serverList collector plays the wanted channel once
 * that list arrives. A movie goes provider → episodes (onSearchPicked) → sources (onEpisodePicked)
 * → file (onVariantPicked) → play, which resumes the saved position. The player listener moves to
 * the next source after a recoverable error, publishes the current karaoke song and applies a
 * deferred quality once tracks are known.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.ChannelListFragment
import com.calvera.vn.mapVoice.KaraPresenter
import com.calvera.vn.mapVoice.KtorGuardianService
import com.calvera.vn.mapVoice.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Tiêu đề karaoke đang phát. */
var titleKaraoke = "Đang phát"

/**
 * True while the player is in STATE_IDLE or STATE_ENDED; it is written only by
 * playerListener.onPlaybackStateChanged and stays false until the first state change.
 */
var playerIdle = false

/** Mode phát hiện tại; null khi chưa set. */
var playerMode: PlayerMode? = null

/** Từ khoá tìm kiếm gần nhất. */
var searchOnIntent: String? = null

/** Ngưỡng 5 phút (ms). */
private const val REMOVE_THRESHOLD_MS = 5 * 60 * 1000

/** User-Agent giả làm Android TV. */
const val UA_ANDROID_TV =
    "Mozilla/5.0 (Linux; Android 10; Android TV) " +
    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 mapVoice/1.0"

/**
 * The TV program: live channels, movies and karaoke in one player, with its panels (channels,
 * search, episodes, servers) and the karaoke queue that the phone fills through the server.
 */
class PlaybackActivity : AppCompatActivity(), ChannelListFragment.Callback, SearchPickListener,
    EpisodePickListener, VariantPickListener, showZoomListener {

    /**
     * PlayVM needs the Application, so it is built through PlayVMFactory; viewModels keeps the
     * same instance across configuration changes.
     */
    internal val vm: PlayVM by viewModels { PlayVMFactory(application) }
    internal val vmKara: KaraVM by viewModels()
    /** Saves the position of the episode being played (PrefWatchStore), for the resume. */
    internal val vmState: PlayerStateViewModel by viewModels()
    /**
     * Read from PlayerManager on each access, so it can be used only after PlayerManager.init in
     * onCreate; the player outlives a recreated activity because onDestroy releases it only when
     * finishing.
     */
    internal val player: ExoPlayer get() = PlayerManager.player()

    /**
     * While this list is empty, stepChannel does nothing, playChannel returns early and
     * handleRequest asks vm for the list instead of playing.
     */
    internal var channels: List<Channel> = emptyList()
    /**
     * The channelId of a Live request, or null for a request with no extras; it is sent to
     * setQueryChannel as an empty string when null.
     */
    internal var pendingChannelQuery: String? = null
    internal val profileIds = ProfileIds(R.id.layoutNotify, R.id.imgAvatar, R.id.tvUserName)
    /**
     * View ids handed to the panel show/hide helpers, which open and close panels from them.
     */
    private val panelIds = PanelIds(
        groupPanelId = R.id.channelPanel,
        karaViewId = R.id.karaView,
        overlayViewId = R.id.overlayView,
        searchPanelId = R.id.fragmentContainer,
        leftPanelId = R.id.leftPanel,
        rightPanelId = R.id.rightPanel,
        bottomBarId = R.id.bottomBarContainer,
        recommendId = R.id.recommendLabel,
        playerViewId = R.id.playerView
    )
    private val statusIds = StatusBarIds(R.id.statusBar, R.id.statusLine1, R.id.statusLine2, R.id.statusContent)
    /**
     * Passed as a context element to every lifecycleScope.launch in this class.
     */
    private val errorHandler = PlaybackErrorHandler(this)

    internal lateinit var playerView: PlayerView
    internal lateinit var seekOverlayMin: View
    internal lateinit var splash: View
    internal lateinit var txtLoading: TextView
    internal lateinit var animLottie: View
    internal lateinit var animSearch: LottieAnimationView
    internal lateinit var txtAnim: TextView
    internal lateinit var resultsKara: TextView
    internal lateinit var karaAdapter: KaraPresenter
    private lateinit var recommendRecycler: RecyclerView

    /** A launcher program's channel (index, url), played once the list is loaded. */
    private var linkedChannel: Pair<Int, String>? = null

    /** Streams of the episode being played, tried in order until one plays. */
    private var fallback: List<StreamSource> = emptyList()
    /**
     * Position in fallback of the source now playing; playWithAutoFallback resets it to 0 and only
     * onPlayerError advances it.
     */
    private var fallbackIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before playerView.player is set, because the player getter reads from
        // PlayerManager.
        PlayerManager.init(application)
        setContentView(R.layout.activity_playback)
        playerView = findViewById(R.id.playerView)
        seekOverlayMin = findViewById(R.id.seekOverlay_min)
        splash = findViewById(R.id.splashOverlay)
        txtLoading = findViewById(R.id.txtLoading)
        animLottie = findViewById(R.id.animLottie)
        animSearch = findViewById(R.id.animSearch)
        txtAnim = findViewById(R.id.txtAnim)
        resultsKara = findViewById(R.id.resultsKara)
        recommendRecycler = findViewById(R.id.recommendRecycler)

        playerView.player = player
        playerView.applySavedZoomMode(this, vm)
        // A TV's screen is landscape: the movie search shows the focused card's info panel.
        vm.isHorizontal.value = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Registered before handleRequest starts any playback, so errors and transitions of the
        // first item are seen.
        player.addListener(playerListener)
        karaAdapter = KaraPresenter(vmKara) { playerMode = PlayerMode.KARAOKE }
        findViewById<RecyclerView>(R.id.karaRecycler).adapter = karaAdapter
        bindControls()
        // After a recreate the FragmentManager restores the tagged fragments itself, so adding
        // them again would duplicate the panels.
        if (savedInstanceState == null) addPanels()

        ContextCompat.startForegroundService(this, Intent(this, KtorGuardianService::class.java))
        ClientManager.activityOpen.value = true
        ClientManager.playbackExit.value = false

        lifecycleScope.launch(errorHandler) { vm.splashMsg.collect(SplashStateCollector(this@PlaybackActivity)) }
        lifecycleScope.launch(errorHandler) { observePlayback(this@PlaybackActivity) }
        lifecycleScope.launch(errorHandler) {
            // A new server list (first load, or the other playlist) plays the wanted channel.
            vm.serverList.collect { list ->
                if (list.isNotEmpty() && playerMode == PlayerMode.TV) {
                    // linkedChannel is consumed once, so a later list reload does not jump back to
                    // the launcher's channel.
                    applyChannelList(list, linkedChannel?.first, linkedChannel?.second)
                    linkedChannel = null
                }
            }
        }
        lifecycleScope.launch(errorHandler) { cleanMpdCache(this@PlaybackActivity) }
        // Runs last: the lifecycleScope collectors above have already started and subscribed, so a
        // list produced by the query below reaches the serverList collector.
        handleRequest(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one; the activity is reused, so
        // handleRequest runs without a new onCreate.
        setIntent(intent)
        handleRequest(intent)
    }

    override fun onDestroy() {
        player.removeListener(playerListener)
        ClientManager.activityOpen.value = false
        ClientManager.playbackExit.value = true
        // On a configuration change the activity is not finishing, so the player keeps its media
        // and position for the new instance.
        if (isFinishing) PlayerManager.release()
        super.onDestroy()
    }

    /** Extras ch, movie or kara (extractRequest) pick the mode; with none, the channels play. */
    private fun handleRequest(intent: Intent?) {
        when (val request = extractRequest(intent)) {
            is PlaybackRequest.Movie -> {
                playerMode = PlayerMode.MOVIE
                searchOnIntent = request.movieId
                // Asked once the screen is up, so the results land in a laid-out list.
                window.decorView.post { vm.setQueryMovie(request.movieId) }
                showSearchPanel(panelIds)
                fadeOutSplash()
            }
            is PlaybackRequest.Kara -> {
                playerMode = PlayerMode.KARAOKE
                vm.setSplash("Đang tìm: ${request.karaId}", true)
                vmKara.setQueryKara(request.karaId)
                showKaraView(panelIds)
            }
            is PlaybackRequest.Link -> if (request.provider == "TV") {
                // A launcher program of a channel: its index and url, in the list that holds the url.
                playerMode = PlayerMode.TV
                linkedChannel = request.index to request.url
                // With the list already loaded the channel plays at once; otherwise the url
                // becomes the query and the serverList collector plays linkedChannel when the list
                // arrives.
                if (channels.isNotEmpty()) applyChannelList(channels, request.index, request.url)
                else vm.setQueryChannel(request.url)
            } else {
                // A "continue watching" program: that movie's episode.
                val watched = WatchHistoryManager.getMovies(this).firstOrNull { it.url == request.url }
                // A url missing from the watch history still plays, with an empty title and
                // poster; request.index is the 1-based episode number that onSearchPicked
                // converts.
                onSearchPicked(MovieSearch(watched?.title.orEmpty(), request.url, watched?.poster.orEmpty(), request.index, provider = request.provider))
            }
            else -> {
                playerMode = PlayerMode.TV
                // Only a Live request carries a channel id; any other request leaves the query
                // null.
                pendingChannelQuery = (request as? PlaybackRequest.Live)?.channelId
                vm.setSplash("Đang tải danh sách kênh", false)
                // A playlist URL saved on the home screen: the list is fetched again, from it into the
                // user's list (Danh sách 2), or with a blank URL from the built-in playlist.
                if (vm.sharedPref.getBoolean("m3u_change", false)) {
                    // The flag is removed before the reset, so the refetch happens once and later
                    // intents take the cached or query path.
                    vm.sharedPref.edit { remove("m3u_change") }
                    vm.resetChannelList(if (vm.sharedPref.getString("m3u_value", "").isNullOrBlank()) "server" else "user")
                } else if (channels.isNotEmpty()) applyChannelList(channels, null, null)
                else vm.setQueryChannel(pendingChannelQuery.orEmpty())
            }
        }
    }

    private fun addPanels() {
        // commitNow adds the fragments synchronously, so findFragmentByTag below already finds
        // them; the tags are reused elsewhere, as "group_channel" is in playChannel.
        supportFragmentManager.beginTransaction()
            .add(R.id.channelPanel, ChannelListFragment(), "group_channel")
            .add(R.id.fragmentContainer, MovieSearchFragment(), "search")
            .add(R.id.leftPanel, EpisodesPanelFragment(), "left")
            .add(R.id.rightPanel, VariantsPanelFragment(), "right")
            .commitNow()
        // Every panel starts hidden; the show* helpers reveal them on demand.
        listOf("group_channel", "search", "left", "right").forEach { tag ->
            supportFragmentManager.findFragmentByTag(tag)?.let { supportFragmentManager.beginTransaction().hide(it).commitNow() }
        }
    }

    private fun bindControls() {
        // Each control acts by playerMode: karaoke opens its own view, while movies and TV use the
        // search, episode and variant panels.
        findViewById<View>(R.id.btnMore).setOnClickListener {
            if (playerMode == PlayerMode.KARAOKE) showKaraView(panelIds) else showSearchPanel(panelIds)
        }
        findViewById<View>(R.id.btnEpisodes).setOnClickListener {
            if (playerMode == PlayerMode.MOVIE) showEpisodesPanel(panelIds, vm) else showGroupPanel(panelIds)
        }
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btnPlay).setOnClickListener {
            // The clicked MaterialButton itself is passed along with the player.
            player.togglePlayPause(this, it as com.google.android.material.button.MaterialButton)
        }
        findViewById<View>(R.id.btnNext).setOnClickListener { goNext() }
        findViewById<View>(R.id.btnQuality).setOnClickListener {
            if (playerMode == PlayerMode.KARAOKE) showKaraQualities() else showVariantsPanel(panelIds)
        }
        findViewById<View>(R.id.popupBtnQuality).setOnClickListener { showKaraQualities() }
    }

    /** The qualities of the song being played (qualityKara); a pick switches the track. */
    private fun showKaraQualities() {
        val qualities = vmKara.qualityKara.value
        // With no qualities known for the song, no dialog opens.
        if (qualities.isEmpty()) return
        AlertDialog.Builder(this)
            .setTitle(R.string.quality)
            .setItems(qualities.map { it.label }.toTypedArray()) { _, which -> vmKara.playQuality(qualities[which]) }
            .show()
    }

    /** Songs of the same channel while singing, else the movies that the source recommends. */
    private fun showRecommendations() {
        // A new adapter is built on each open, so the list reflects the mode and the
        // recommendations at that moment.
        recommendRecycler.adapter = if (playerMode == PlayerMode.KARAOKE) {
            KaraPresenter(vmKara) { hideRecommendPanel(panelIds, recommendRecycler) }.apply { submitList(recommendKara) }
        } else {
            MovieAdapter(
                onMovieClick = { movie -> hideRecommendPanel(panelIds, recommendRecycler); onSearchPicked(movie) },
                onMovieFocus = { }
            ).apply { submitList(recommendList) }
        }
        showRecommendPanel(panelIds, recommendRecycler)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While an overlay or panel is visible, keys go to the default handling so the focused
        // views inside it navigate.
        if (anyPanelOpen()) return super.onKeyDown(keyCode, event)
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> showOverlayView(panelIds)
            KeyEvent.KEYCODE_DPAD_LEFT -> if (playerMode == PlayerMode.TV) showGroupPanel(panelIds) else showEpisodesPanel(panelIds, vm)
            KeyEvent.KEYCODE_DPAD_RIGHT -> showVariantsPanel(panelIds)
            // Up always calls stepChannel, which does nothing outside TV mode.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> stepChannel(1)
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> if (playerMode == PlayerMode.TV) stepChannel(-1) else showRecommendations()
            else -> return super.onKeyDown(keyCode, event)
        }
        // Every mapped key is consumed; unmapped keys fall through to super above.
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // One press closes one layer, checked in a fixed order: recommendations, channels, search,
        // episodes, variants, overlay; only with all closed does the activity go back.
        when {
            isRecommendVisible -> hideRecommendPanel(panelIds, recommendRecycler)
            findViewById<View>(R.id.channelPanel).visibility == View.VISIBLE -> hideGroupPanel(panelIds)
            findViewById<View>(R.id.fragmentContainer).visibility == View.VISIBLE -> hideSearchPanel(panelIds)
            findViewById<View>(R.id.leftPanel).visibility == View.VISIBLE -> hideEpisodesPanel(panelIds)
            findViewById<View>(R.id.rightPanel).visibility == View.VISIBLE -> hideVariantsPanel(panelIds)
            isOverlayVisible -> hideOverlayView(panelIds)
            else -> @Suppress("DEPRECATION") super.onBackPressed()
        }
    }

    /**
     * Checks the same four containers that onBackPressed checks, plus the overlay and
     * recommendation flags.
     */
    private fun anyPanelOpen() = isOverlayVisible || isRecommendVisible ||
        listOf(R.id.channelPanel, R.id.fragmentContainer, R.id.leftPanel, R.id.rightPanel)
            .any { findViewById<View>(it).visibility == View.VISIBLE }

    private fun stepChannel(step: Int) {
        if (playerMode != PlayerMode.TV || channels.isEmpty()) return
        // indexOfFirst gives -1 when the playing URL is not in the list.
        val current = channels.indexOfFirst { it.url == vm.playingChannelUrl.value }
        // floorMod wraps both ways: with 10 channels, 9 + 1 gives 0 and 0 - 1 gives 9; a missing
        // current (-1) gives 0 going up and floorMod(-2, 10) = 8 going down.
        playChannel(Math.floorMod(current + step, channels.size), null, false)
    }

    // ---------------- Live TV ----------------

    override fun onChannelPicked(position: Int) {
        playChannel(position, null, false)
    }

    /** Plays channel [index] (or [url] for it); [isAuto] is set when no one picked it. */
    internal fun playChannel(index: Int, url: String?, isAuto: Boolean) {
        // The sentinel is checked before the list lookup, so it works even while channels is
        // empty.
        if (index == EDIT_CHANNELS) {
            // ch=edit, the favourites row's link: the channel list with its editor open.
            showGroupPanel(panelIds)
            (supportFragmentManager.findFragmentByTag("group_channel") as? ChannelListFragment)?.openPanelEditFragment()
            return
        }
        // An out-of-range index returns without changing the mode or the player.
        val channel = channels.getOrNull(index) ?: return
        playerMode = PlayerMode.TV
        // url, when given, overrides the channel's own URL for this play only; channel.url in the
        // list is left as it is.
        val playUrl = url ?: channel.url
        watchChannelHome = channel
        vm._playingChannelUrl.value = playUrl
        // No progressId is passed, so play stops any episode autosave.
        play(StreamFile(playUrl, streamTypeOf(playUrl)))
        showStatusBarFor(statusIds, channel.name, channel.group.orEmpty())
        // Automatic plays leave the panels as they are; a user's pick closes the channel panel.
        if (!isAuto) hideGroupPanel(panelIds)
        lifecycleScope.launch(errorHandler) { recordChannelHistory() }
    }

    /**
     * Substring tests ignore case and run in order, so "a.mpd?x=.mp4" is DASH; a URL with neither
     * gives HLS.
     */
    private fun streamTypeOf(url: String): StreamType = when {
        url.contains(".mpd", true) -> StreamType.DASH
        url.contains(".mp4", true) -> StreamType.MP4
        else -> StreamType.HLS
    }

    private fun play(file: StreamFile, progressId: String? = null) {
        // The seek below is applied to this new source, before prepare, so playback starts at the
        // saved position rather than jumping there.
        player.setMediaSource(buildMediaSource(file, vm))
        // The same episode played again starts where it was left.
        progressId?.let { id -> PrefWatchStore(this).loadProgress(id)?.let { player.seekTo(it) } }
        player.prepare()
        player.playWhenReady = true
        // Autosave follows progressId: episodes save under their id, and channel plays stop any
        // earlier save.
        if (progressId != null) vmState.startAutoSaveProgress(progressId) else vmState.stopAutoSaveProgress()
        fadeOutSplash()
    }

    internal fun fadeOutSplash() {
        // Only visible views are faded; alpha is reset to 1 once gone so the next show is opaque.
        listOf(splash, animLottie).filter { it.visibility == View.VISIBLE }.forEach { v ->
            v.animate().alpha(0f).setDuration(150).withEndAction { v.visibility = View.GONE; v.alpha = 1f }.start()
        }
        if (animSearch.isAnimating) animSearch.cancelAnimation()
    }

    // ---------------- Movies ----------------

    override fun onSearchPicked(movie: MovieSearch) {
        // An unknown provider name returns before anything changes.
        val provider = providers[movie.provider] ?: return
        playerMode = PlayerMode.MOVIE
        vm.providerObj.value = provider
        watchMovieHome = movie
        indexSearch = movie.index
        vm.setSplash("Đang tải: ${movie.title}", false)
        lifecycleScope.launch(errorHandler) {
            val episodes = provider.load(movie.url)
            vm.episodes.value = episodes
            hideSearchPanel(panelIds)
            // movie.index is 1-based: index 3 with 10 episodes gives 2, index 0 gives 0, and 15
            // gives 9; with no episodes the upper bound is held at 0 and the getOrNull below is
            // null.
            val start = (movie.index - 1).coerceIn(0, (episodes.size - 1).coerceAtLeast(0))
            // No episode at start leaves nothing to play, so only the splash is cleared.
            episodes.getOrNull(start)?.let { onEpisodePicked(start, it) } ?: fadeOutSplash()
        }
    }

    override fun onEpisodePicked(newIndex: Int, episode: Episode) {
        vm.playingAbsIdx.value = newIndex
        // newIndex is 0-based; indexSearch keeps the 1-based number.
        indexSearch = newIndex + 1
        hideEpisodesPanel(panelIds)
        lifecycleScope.launch(errorHandler) {
            // Uses the provider that onSearchPicked stored, so a movie must have been picked
            // first.
            val sources = vm.providerObj.value.loadLink(episode.data)
            vm.variants.value = sources
            // With no sources, the status bar says so and the splash is cleared instead of
            // playing.
            if (sources.isEmpty()) {
                showStatusBarFor(statusIds, episode.title, "Không có nguồn phát")
                fadeOutSplash()
                return@launch
            }
            playFileFallback(sources)
            showStatusBarFor5sFromEpisodes(statusIds, vm, player)
            recordWatchInBackground()
        }
    }

    /** Plays the first source; a recoverable player error moves on to the next one. */
    internal fun playWithAutoFallback(list: List<StreamSource>) {
        fallback = list
        fallbackIndex = 0
        playSource(list.first())
    }

    private fun playSource(source: StreamSource) {
        // The server name is recorded before the file plays, so it shows the source being tried.
        vm.currentServerName.value = source.serverName
        onVariantPicked(source.files)
    }

    override fun onVariantPicked(file: StreamFile) {
        vm.playingUrl.value = file.url
        vm.setProviderInterceptor(file)
        // The resume key is the current episode's data; with playingAbsIdx null the index -1 finds
        // no episode, so nothing is resumed or saved.
        play(file, vm.episodes.value.getOrNull(vm.playingAbsIdx.value ?: -1)?.data)
        hideVariantsPanel(panelIds)
    }

    /** The next episode of the movie, or the next channel. */
    internal fun goNext() {
        if (playerMode == PlayerMode.TV) return stepChannel(1)
        if (playerMode == PlayerMode.KARAOKE) return vmKara.playNextPlaylist()
        // A null index gives 0, the first episode; past the last episode getOrNull is null and
        // nothing happens.
        val next = (vm.playingAbsIdx.value ?: -1) + 1
        vm.episodes.value.getOrNull(next)?.let { onEpisodePicked(next, it) }
    }

    override fun showZoomControl() {
        playerView.showZoomControlDialog(this, vm)
    }

    private companion object {
        /** What findChannelIndex answers for "edit". */
        const val EDIT_CHANNELS = 1000
    }

    /**
     * Created with the activity, added in onCreate and removed in onDestroy, so a released or
     * shared player keeps no reference to a dead activity.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            // Only movies fall back, and only while a next source exists: with 3 sources, errors
            // at 0 and 1 move on, and an error at 2 stops.
            if (playerMode == PlayerMode.MOVIE && isRecoverableError(error) && fallbackIndex + 1 < fallback.size) {
                playSource(fallback[++fallbackIndex])
            }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Only items tagged with a YoutubeSearch, the karaoke songs, go further; other items
            // return here.
            val song = mediaItem?.localConfiguration?.tag as? YoutubeSearch ?: return
            titleKaraoke = song.title
            vmKara._qualityNow.value = song
            // The shared playlist state follows the song now playing, by its videoId.
            ClientManager._playlistState.update { it.copy(currentId = song.videoId) }
            lifecycleScope.launch(errorHandler) { loadKaraokeRecommend(song) }
        }

        override fun onTracksChanged(tracks: Tracks) {
            // A quality chosen before the tracks were known applies once they are.
            deferredQuality?.takeIf { playerMode == PlayerMode.KARAOKE }?.let {
                // Cleared before playQuality, so a track change that it causes does not apply it
                // again.
                deferredQuality = null
                vmKara.playQuality(it)
            }
        }

        override fun onPlaybackStateChanged(state: Int) {
            playerIdle = state == Player.STATE_IDLE || state == Player.STATE_ENDED
        }
    }
}
