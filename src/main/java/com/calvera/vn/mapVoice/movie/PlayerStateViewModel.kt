/*
 * Holds the state behind a remote-control screen for a karaoke TV on the local network. It finds
 * the TV from a saved host or a LAN scan, keeps a websocket open for the TV's player state, and
 * sends commands to it over HTTP. It also runs phone-side search with paging, uploads a profile,
 * and saves local playback progress. After a connection succeeds, onConnected restarts the socket
 * through stop and start and only then publishes Connected. requireHost and sendCommand use that
 * state and wsStatus to decide whether commands go out.
 */
package com.calvera.vn.mapVoice.movie

import android.app.Application
import android.content.Context

import androidx.core.content.edit
import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

import io.ktor.http.HttpHeaders

import java.io.EOFException
import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.schabi.newpipe.extractor.NewPipe

class PlayerStateViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext = application.applicationContext
    val _phoneSing = MutableStateFlow<YoutubeSearch?>(null)
    val phoneSing: StateFlow<YoutubeSearch?> = _phoneSing
    /**
     * The argument 0 is passed to NewPipe exactly as shown, and the paging controller below
     * searches through this service.
     */
    private val servicePhone = NewPipe.getService(0)
    private val pagingController = SearchPagingController(servicePhone)
    val _resultList = MutableStateFlow<List<YoutubeSearch>>(emptyList())
    val resultList = _resultList.asStateFlow()
    val _deviceList = MutableStateFlow<List<KaraokeDevice>>(emptyList())
    val deviceList = _deviceList.asStateFlow()
    private var scanJob: Job? = null

    private val _connection =
        MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    val connection = _connection.asStateFlow()

    private var currentDevice: KaraokeDevice? = null

    /**
     * Returns null in every state except Connected, so HTTP calls that need a host do nothing
     * until a connection has been published.
     */
    fun requireHost(): String? {
        return (connection.value as? ConnectionState.Connected)?.device?.host
    }

    fun currentDevice(): KaraokeDevice? {
        return (connection.value as? ConnectionState.Connected)?.device
    }

    /**
     * The controller is cleared first, so a new query starts from its first page and old results
     * are not kept.
     */
    fun searchPhone(query: String) {
        viewModelScope.launch {
            pagingController.clear()
            // A copy: the controller keeps adding to its own list, which the flow would not see change.
            _resultList.value = pagingController.search(query).toList()

        }
    }

    fun loadMorePhone() {
        viewModelScope.launch {
            // An empty answer (no next page, or one already on its way) keeps the list shown.
            _resultList.value = pagingController.loadMore().ifEmpty { return@launch }.toList()
        }
    }

    /**
     * The file path is fixed before the coroutine starts, and the avatar part is added only if the
     * file exists at send time. The username field is always sent.
     */
    fun uploadProfile(host: String, username: String) {

        val file = File(appContext.filesDir, "avatar.png")

        viewModelScope.launch(Dispatchers.IO) {

            val multipart = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)

            if (file.exists()) {
                multipart.addFormDataPart(
                    "avatar",
                    "avatar.png",
                    file.asRequestBody("image/png".toMediaType())
                )
            }

            app.post(
                url = "http://$host:8080/map/profile",
                requestBody = multipart.build()
            )
        }
    }

    /**
     * Only one scan runs at a time. The saved host is tried first, and the LAN search is used only
     * when there is no saved host or it does not answer. A host found by scanning is saved for
     * next time.
     */
    fun connectAuto() {
        if (scanJob != null) return

        scanJob = viewModelScope.launch {
            _connection.value = ConnectionState.Scanning
            val savedHost = prefs.getString(KEY_LAST_HOST, null)
            if (!savedHost.isNullOrBlank()) {
                val device = connectManualIp(savedHost)
                if (device != null) {
                    onConnected(device)
                    scanJob = null
                    return@launch
                }
            }
            val device = findTvWithRetry(appContext)

            if (device != null) {
                saveHost(device.host)
                onConnected(device)
            } else {
                onFailed("Không tìm thấy TV")
            }

            scanJob = null
        }
    }

    /**
     * Unlike connectAuto, this cancels any scan in progress, so an IP typed by the user takes
     * priority over automatic discovery.
     */
    fun connectManual(ip: String) {
        scanJob?.cancel()
        scanJob = viewModelScope.launch {
            _connection.value = ConnectionState.Scanning

            val device = connectManualIp(ip)

            if (device != null) {
                saveHost(device.host)
                onConnected(device)
            } else {
                onFailed("Không kết nối được")
            }

            scanJob = null
        }
    }

    private var connectedJob: Job? = null

    private fun onConnected(device: KaraokeDevice) {
        // A newer connection replaces one still in its pause, so the socket goes to the newest host.
        connectedJob?.cancel()
        connectedJob = viewModelScope.launch {
            // The old socket is closed and its job cleared before start, because start returns at
            // once while wsJob is set. The 300 ms pause comes between closing and reopening.
            stop()
            delay(300)
            start(device.host)
            currentDevice = device
            _connection.value =
                ConnectionState.Connected(device)
        }
    }

    /**
     * The socket status is also marked, so the screen can show that no device is available, not
     * just a dropped link.
     */
    private fun onFailed(msg: String) {
        _connection.value = ConnectionState.Failed(msg)
        _wsStatus.value = WsStatus.NotDevice
    }

    private val prefs by lazy {
        appContext.getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE)
    }

    private val KEY_LAST_HOST = "last_host"

    private fun saveHost(host: String) {
        prefs.edit {
            putString(KEY_LAST_HOST, host)
        }
    }

    /**
     * This uses the same scanJob guard as connectAuto, so a device list scan and an automatic
     * connect never run together. The range 2..20 is passed to scanLanForTv as is.
     */
    fun scanAllDevice() {
        if (scanJob != null) return

        scanJob = viewModelScope.launch {
            _connection.value = ConnectionState.Scanning
            _deviceList.value = scanLanForTv(appContext, range = 2..20)
            scanJob = null
        }
    }

    private val _state = MutableStateFlow<PlayerState?>(null)
    val state = _state.asStateFlow()

    private val player: ExoPlayer get() = PlayerManager.player()


    /**
     * With a conflated channel only the newest unsent command is kept, so taps made faster than
     * the consumer reads them replace older ones.
     */
    private val commandChannel = Channel<KaraokeCommand>(Channel.CONFLATED)

    private var progressJob: Job? = null


    private val _wsStatus =
        MutableStateFlow<WsStatus>(WsStatus.Idle)
    val wsStatus = _wsStatus.asStateFlow()

    private val wsClient = KaraokeWsClient()
    private var wsJob: Job? = null
    private var cmdJob: Job? = null
    private var observeJob: Job? = null

    init {
        connectAuto()
        observeCommand()
    }

    fun start(host: String) {

        // A second call is ignored while a socket loop exists, even for a different host. Call
        // stop first to switch hosts.
        if (wsJob != null) return  // đã chạy thì bỏ

        wsJob = viewModelScope.launch {

            // Each pass calls connect again. If connect throws, the error is mapped to a status
            // and the loop waits 3 s before the next pass.
            while (isActive) {
                try {
                    _wsStatus.value = WsStatus.Connecting

                    wsClient.connect(
                        host,
                        onState = {
                            _wsStatus.value = WsStatus.Connected
                            _state.value = it
                        },
                        onDisconnect = { reason ->
                            _wsStatus.value = WsStatus.Disconnected(reason)
                        }
                    )

                } catch (e: Throwable) {

                    // Cancellation from stop or a cleared scope must end the loop and must not
                    // count as a network error, or the loop would keep trying to reconnect.
                    if (e is CancellationException) break

                    _wsStatus.value = WsStatus.Disconnected(
                        when (e) {
                            is EOFException -> WsStatus.Reason.NETWORK_LOST
                            else -> WsStatus.Reason.TIMEOUT
                        }
                    )

                    delay(3000)
                }
            }
        }
    }

    fun stop() {
        wsJob?.cancel()
        // The reference is cleared so that a later start call is not blocked by its guard.
        wsJob = null

        cmdJob?.cancel()
        wsClient.close()
    }

    private fun observeCommand() {
        if (observeJob != null) return

        observeJob = viewModelScope.launch(Dispatchers.IO) {
            // This is the only consumer of the channel. It runs for the life of the ViewModel
            // because nothing cancels observeJob.
            for (cmd in commandChannel) {
                sendCommandInternal(cmd)
            }
        }
    }

    private fun sendCommandInternal(cmd: KaraokeCommand) {

        // Commands are dropped while no device is Connected.
        val host = requireHost() ?: return

        // Each command gets its own coroutine. The consumer loop does not wait for the POST, so
        // requests for commands sent close together can overlap.
        viewModelScope.launch(Dispatchers.IO) {

            // The "command" entry is added last, so it replaces any "command" key from toPayload.
            val payload = (
                cmd.toPayload() + mapOf("command" to cmd.command)
            ).toJson()

            try {

                app.post(
                    url = "http://$host:8080/map/command",
                    headers = mapOf(
                        "Content-Type" to "application/json",
                        HttpHeaders.Connection to "close"
                    ),
                    requestBody = payload.toRequestBody("application/json".toMediaType())
                )

            } catch (e: Exception) {
                // skip
            }
        }
    }

    fun sendCommand(cmd: KaraokeCommand) {
        // A command is queued only when the socket reports Connected, so commands sent while
        // connecting or after a drop are lost.
        if (wsStatus.value != WsStatus.Connected) return
        commandChannel.trySend(cmd)
    }

    /**
     * Any earlier saver is cancelled first, so only one loop writes progress. It waits 10 s, then
     * saves every 10 s while playing and the duration is known. For example, with a duration of
     * 200000 ms and a position of 191000, 191000 >= 190000, so the entry is saved and then
     * removed.
     */
    fun startAutoSaveProgress(id: String?) {

        progressJob?.cancel()

        progressJob = viewModelScope.launch {

            if (!isActive) return@launch

            delay(10_000)   // đợi 10s sau khi phát

            while (true) {

                if (player.isPlaying) {

                    val current = player.currentPosition
                    val duration = player.duration

                    if (duration > 0) {

                        id?.let {
                            val prefStore = PrefWatchStore(appContext)
                            prefStore.saveProgress(it, current, duration)
                        }

                        // Positions in the last 10 s count as finished, so the stored progress is
                        // removed and playback won't resume near the end.
                        if (duration != C.TIME_UNSET && player.currentPosition >= duration - 10_000) {
                            id?.let {
                                val prefStore = PrefWatchStore(appContext)
                                prefStore.remove(it)
                            }
                        }
                    }
                }

                if (!isActive) break

                delay(10_000)
            }
        }
    }

    /**
     * The job is cleared as well as cancelled, so a later start does not cancel a job that has
     * already stopped.
     */
    fun stopAutoSaveProgress() {
        progressJob?.cancel()
        progressJob = null
    }
}
