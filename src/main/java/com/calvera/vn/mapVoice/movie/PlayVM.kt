/*
 * Holds the player screen's state as flows: the TV channel picker's left, right and server lists,
 * movie search sections, episode and stream data, focus requests and splash messages. Two
 * collectors started in init drive most work. Non-null search text goes to MovieSearchRunner, and
 * the change flag combined with a non-null channel query goes to applyHomePlaylist, each through
 * collectLatest so that newer input cancels a run still in progress. preloadPlaylist fills the
 * server list from the cache or a downloaded M3U playlist, then loadInitialLists splits it into
 * selected and unselected channels. addChannel and removeChannel move one channel between those
 * lists, mirror the move on the launcher and persist the selection.
 */
package com.calvera.vn.mapVoice.movie

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.ChannelHelper
import com.calvera.vn.mapVoice.M3uParser
import com.calvera.vn.mapVoice.m3uCalvera
import com.calvera.vn.mapVoice.provider.KKFilm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import okhttp3.Interceptor

class PlayVM(
    app: Application,
    private val repo: ChannelRepository,
    internal val providers: List<MovieProvider>
) : AndroidViewModel(app) {

    internal val context = app
    internal val sharedPref = app.getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE)

    /**
     * Read on each use, so the ids that preloadPlaylist writes on first run are seen at once;
     * 0 means no launcher channel yet.
     */
    internal val channelId get() = sharedPref.getLong("channelId", 0L)
    internal val movieId get() = sharedPref.getLong("movieId", 0L)
    /**
     * Read once when the view model is built, unlike the ids above, so a later change to this
     * preference is seen only by a new instance.
     */
    private val saveProgramTv = sharedPref.getBoolean("saveProgramTv", false)
    val saveProgramMovie = sharedPref.getBoolean("saveProgramMovie", false )


    val _playingChannelUrl = MutableStateFlow<String?>(null)
    val playingChannelUrl: StateFlow<String?> = _playingChannelUrl.asStateFlow()
    val playingAbsIdx = MutableStateFlow<Int?>(null)
    val playingLang = MutableStateFlow<EpisodesPanelFragment.Lang?>(null)
    val playingUrl  = MutableStateFlow<String?>(null)
    val episodes = MutableStateFlow<List<Episode>>(emptyList())
    val currentLabel = MutableStateFlow<String?>(null)
    val currentPage = MutableStateFlow<Int>(0)            // 0-based index
    val linkWebsite = MutableStateFlow<String>("")
    val isHorizontal = MutableStateFlow<Boolean>(false)
    val savedZoomMode = MutableStateFlow<String>("Zoom")


    // tv
    private val _leftChannelList = MutableStateFlow<List<Channel>>(emptyList())
    internal val _rightChannelList = MutableStateFlow<List<Channel>>(emptyList())
    private val _serverList = MutableStateFlow<List<Channel>>(emptyList())
    val serverList: StateFlow<List<Channel>> = _serverList
    val leftChannelList: StateFlow<List<Channel>> = _leftChannelList
    val rightChannelList: StateFlow<List<Channel>> = _rightChannelList
    private val userChangeList = MutableStateFlow(false)
    private val _queryChannel = MutableStateFlow<String?>(null)
    private val queryChannel: StateFlow<String?> = _queryChannel

    fun setQueryChannel(q: String?) {
        _queryChannel.value = q
    }
    /**
     * Both the flag and the query writes can trigger the combined collector, and collectLatest
     * drops a run for the old query once the new query arrives. The left and server lists are
     * emptied so the picker shows nothing stale while it reloads.
     */
    fun resetChannelList(q: String) {
        userChangeList.value = true
        _leftChannelList.value = emptyList() // reset view m3u
        _serverList.value = emptyList()
        _queryChannel.value = q
    }


    // movie
    val _searchRequest = MutableStateFlow<String?>(null)
    internal val _sections = MutableStateFlow<List<MovieSection>>(emptyList())
    val sections: StateFlow<List<MovieSection>> = _sections

    fun setQueryMovie(q: String) {
        _searchRequest.value = q
    }


    init {
        launchMovieSearchEngine()
        launchHomePlaylistEngine()
    }

    private fun launchMovieSearchEngine() {
        viewModelScope.launch {
            _searchRequest
                .filterNotNull()
                .collectLatest(MovieSearchRunner(this@PlayVM)::invoke)
        }
    }

    private fun launchHomePlaylistEngine() {
        viewModelScope.launch {
            // combine waits until both inputs have a value, so nothing runs before a non-null
            // query is set. After that, a change to either input reruns homePlaylistPair with the
            // latest of both, and an unfinished applyHomePlaylist is cancelled.
            combine(
                userChangeList,
                queryChannel.filterNotNull(),
                ::homePlaylistPair,
            ).collectLatest(this@PlayVM::applyHomePlaylist)
        }
    }

    suspend fun syncGroupList() {
        repo.syncGroupList()
    }



    // load m3u home
    internal fun preloadPlaylist(change: Boolean, q: String) = viewModelScope.launch(Dispatchers.IO) {
        repo.setHomeList(q)

        // Đọc URL gốc
        val originUrl = sharedPref.getString("m3u_value", m3uCalvera).orEmpty().ifBlank { m3uCalvera }
        // Playlist filtering applies only to the built-in default URL or to URLs containing
        // "calvera" or "leeshin"; any other user URL is parsed unfiltered.
        val shouldFilter = originUrl == m3uCalvera || "calvera" in originUrl || "leeshin" in originUrl

        // init channel
        if (channelId == 0L) {
            // A null id is stored as 0, so the channelId check above tries again on the next
            // preload.
            val id = ChannelHelper.ensureAppChannel(context, "Kênh yêu thích" ) ?: 0L
            sharedPref.edit().putLong("channelId", id)
                .apply()
        }
        if (movieId == 0L) {
            // Same retry rule as above, for the movie launcher channel that deleteMovieProgram
            // uses.
            val id = ChannelHelper.ensureAppChannel(context, "Xem tiếp" ) ?: 0L
            sharedPref.edit().putLong("movieId", id)
                .apply()
        }

        // Lấy từ server
        // [change] = true thì bắt preload lại playlist
        val sList = repo.loadServerListChannels()
        // For example, a cache of 120 channels with change = false is published as is and the
        // download is skipped. An empty cache or change = true falls through to downloading
        // originUrl.
        if (sList.isNotEmpty() && !change) {
            _serverList.value = sList
            loadInitialLists()
            return@launch
        }

        // Nếu ko có preload m3u
        val text = repo.preloadPlaylist(originUrl)
        // A failed or blank download publishes no new server list; loadInitialLists still runs, so
        // the change flag and the query are cleared and the same list can be asked for again.
        if (text.isNullOrBlank()) {
            loadInitialLists()
            return@launch
        }

        // Parse m3u playlist trong background
        val list = try {
            // A parse error yields an empty list, which still replaces both the published and the
            // cached server list below.
            M3uParser.parse(text, shouldFilter).channels
        } catch (e: Exception) {
            emptyList()
        }
        // luu caches
        _serverList.value =
            list.mapIndexed { i, ch -> ch.copy(index = i) }
        // The cache is written from the re-indexed list, where each channel's index equals its
        // position, starting at 0.
        repo.saveServerListChannels(_serverList.value)

        // Launcher programs are written only when this setting is off and the playlist was
        // filtered. extractChannels runs on its own coroutine, so loadInitialLists below does not
        // wait for it.
        if (!saveProgramTv && shouldFilter) {
            extractChannels(_serverList.value) { list ->
                Log.d("DebugLog CH", "Có ${list.size} kênh lọc được:")
                saveBatch(list)
            }
        }
        loadInitialLists()
    }

    /**
     * Selection is matched by URL, so a server channel whose URL is already on the right is hidden
     * from the left even if its other fields differ. Example: server A, B, C with B selected gives
     * right [B] and left [A, C]. Clearing the query and the flag ends a reload started by
     * resetChannelList.
     */
    private suspend fun loadInitialLists() {
        // load kenh da chon
        val sel = repo.loadSelectedChannels()
        val keys = sel.map { it.url }.toSet()
        _rightChannelList.value = sel
        _leftChannelList.value = _serverList.value.filter { it.url !in keys }
        _queryChannel.value = null
        userChangeList.value = false
    }

    /**
     * minus removes only the first equal channel, and plus does not check for duplicates, so
     * adding a channel already on the right lists it twice. saveState launches its own coroutine
     * and returns without waiting for the write.
     */
    suspend fun addChannel(c: Channel) { // tags di chuyen
        _rightChannelList.value = _rightChannelList.value + c
        _leftChannelList.value  = _leftChannelList.value  - c
        savePreviewChannel(context, c)

        saveState()
    }

    /**
     * The left list is re-sorted with RemoveChannelComparator, while the right list keeps its
     * order minus the first channel equal to c. The launcher program is removed from the channel
     * stored as channelId.
     */
    suspend fun removeChannel(c: Channel) { // tags di chuyen
        _leftChannelList.value = (_leftChannelList.value + c).sortedWith(RemoveChannelComparator())
        _rightChannelList.value = _rightChannelList.value - c
        deletePreviewChannel(context, c)

        saveState()
    }

    /**
     * The right list is read when the IO coroutine runs, not when saveState is called.
     */
    internal fun saveState() = viewModelScope.launch(Dispatchers.IO) {
        repo.saveSelectedChannels(rightChannelList.value)
    }




    /**
     * One replayed value lets a screen that starts collecting late still get the last requested
     * index. DROP_OLDEST means the buffer never suspends, so tryEmit in requestFocus always
     * succeeds.
     */
    private val _focusRequests = MutableSharedFlow<Int>(
        replay = 1,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val focusRequests: SharedFlow<Int> = _focusRequests

    /**
     * Eager sharing starts the filters at once in viewModelScope, so tmList and subList follow
     * episodes even without a collector and begin as empty lists.
     */
    val tmList = TmFilter(episodes)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val subList =
        SubFilter(episodes)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())



    val variants = MutableStateFlow<List<StreamSource>>(emptyList())
    val currentServerName = MutableStateFlow<String>("server ?")
        fun requestFocus(absIdx: Int) {
            _focusRequests.tryEmit(absIdx)
        }


    data class SplashState(val message: String?, val isVisible: Boolean)
    private val _splashMsg = MutableStateFlow<SplashState?>(null)
    val splashMsg: StateFlow<SplashState?> = _splashMsg

    fun setSplash(message: String?, visible: Boolean = true) {
        _splashMsg.value = SplashState(message, visible)
    }

    val providerObj = MutableStateFlow<MovieProvider>(KKFilm)

    /**
     * Keeps one interceptor per provider, so switching providerObj back returns the interceptor
     * set earlier for that provider. A provider that was never set gives null.
     */
    private val providerInterceptors = mutableMapOf<MovieProvider, Interceptor?>()

     val providerInterceptor: Interceptor?
        get() = providerInterceptors[providerObj.value]

     /**
      * Stores the interceptor under whichever provider is current at call time.
      */
     fun setProviderInterceptor(file: StreamFile) {
        providerInterceptors[providerObj.value] = providerObj.value.getVideoInterceptor(file)
    }

    // Xoa kenh khoi launcher
    suspend fun deletePreviewChannel(context: Context, tv: Channel): Boolean = withContext(Dispatchers.IO) {
        // Uses channelId, which stays 0 until preloadPlaylist has created the launcher channel.
        ChannelHelper.deletePreviewProgram(context, channelId, tv)
    }

    // Them kenh vao launcher
    suspend fun savePreviewChannel(context: Context, tv: Channel): Boolean = withContext(Dispatchers.IO) {
        ChannelHelper.savePreviewProgram(context, tv)
    }

    /**
     * Delegates on the IO dispatcher to the two-argument saveBatch with this view model; the
     * returned Job lets a caller wait for or cancel it.
     */
    fun saveBatch(list: List<Channel>): Job = viewModelScope.launch(Dispatchers.IO) {
        saveBatch(list, this@PlayVM)
    }

    fun extractChannels(channels: List<Channel>, onResult: (List<Channel>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // onResult is invoked on the IO dispatcher, not on the main thread.
            onResult(ChannelHelper.extractChannels(channels))
        }
    }

    suspend fun deleteMovieProgram(context: Context, movie: MovieSearch): Boolean = withContext(Dispatchers.IO) {
        // Uses movieId, the launcher channel created in preloadPlaylist for continuing movies.
        ChannelHelper.deleteMovieProgram(context, movieId, movie)
    }

}
