/*
 * Keeps one WebSocket open to the state endpoint on port 8080 of a host, passes each parsed
 * PlayerState to onState and reports through onDisconnect why the link ended. connect suspends
 * until the socket ends. A watchdog cancels the session after 30 s without text frames, and close
 * marks the end as manual before it cancels.
 */
package com.calvera.vn.mapVoice.movie

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class KaraokeWsClient {
    private var session: DefaultClientWebSocketSession? = null
    /**
     * Time in ms of the last text frame, pings included, which the watchdog compares against.
     */
    private val lastHeartbeat = AtomicLong(0)
    @Volatile private var manualClose = false

    suspend fun connect(host: String,
                        onState: (PlayerState) -> Unit,
                        onDisconnect: (WsStatus.Reason) -> Unit) {

        httpClient.webSocket(host = host, port = 8080, path = "/map/ws/state") {
            session = this
            manualClose = false
            lastHeartbeat.set(System.currentTimeMillis())

            // Watchdog: kiểm tra “treo mạng” bằng heartbeat
            val monitor = launch {
                while (isActive) {
                    delay(10_000)
                    // The check runs every 10 s. If the last frame arrived at 0 s, the 30 s check
                    // passes because 30_000 is not over 30_000, so the timeout fires at the 40 s
                    // check.
                    if (System.currentTimeMillis() - lastHeartbeat.get() > 30_000) {
                        onDisconnect(WsStatus.Reason.SERVER_DEAD)
                        // The whole session is cancelled, so the receive loop below ends too.
                        this@webSocket.cancel("Heartbeat timeout")
                    }
                }
            }
            try {
                for (frame in incoming) {
                    if (frame is Frame.Text) {
                        val text = frame.readText()
                        lastHeartbeat.set(System.currentTimeMillis())
                        // Pings only refresh the heartbeat. Other text is parsed as PlayerState
                        // and dropped when parsing yields null.
                        if (text == "ping") continue // nhận heartbeat
                        AppUtils.tryParseJson<PlayerState>(text)?.let(onState)
                    }
                }
            } catch (t: Throwable) {
                // The reason is reported first, then the error is rethrown, so the caller's
                // connect fails as well.
                when (t) {
                    is CancellationException -> {
                        // coroutine bị cancel; cờ manualClose phân biệt đóng chủ động
                        if (manualClose) onDisconnect(WsStatus.Reason.MANUAL_CLOSE)
                        else onDisconnect(WsStatus.Reason.SERVER_DEAD)
                    }

                    is SocketTimeoutException ->
                        onDisconnect(WsStatus.Reason.TIMEOUT)

                    is EOFException, is IOException ->
                        // server restart, rút cáp, wifi, mobile data…
                        onDisconnect(WsStatus.Reason.NETWORK_LOST)

                    else ->
                        // lỗi khác: coi như server chết/ngắt server
                        onDisconnect(WsStatus.Reason.SERVER_DEAD)
                }
                // ném lại cho caller
                throw t
            } finally {
                manualClose = true // đảm bảo đánh dấu kết thúc
                // Cancelling the watchdog on every exit stops it from reporting a dead server
                // after the session has ended.
                monitor.cancel()
            }

        }
    }

    /**
     * Setting the flag before cancelling makes a connect that is still receiving report
     * MANUAL_CLOSE instead of SERVER_DEAD.
     */
    fun close() {
        manualClose = true
        session?.cancel()
        session = null
    }
}
