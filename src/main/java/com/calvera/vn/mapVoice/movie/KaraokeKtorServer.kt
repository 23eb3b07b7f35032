/*
 * Runs one embedded Netty server with HTTP and WebSocket routes and copies whether it is running
 * into ClientManager.ktorRunning. start returns early while an engine exists, so a different port
 * only takes effect after stop.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.os.Build
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.pingPeriod
import io.ktor.server.websocket.timeout
import java.net.BindException
import java.time.Duration
import kotlin.time.toKotlinDuration

object KaraokeKtorServer {

    /**
     * Null whenever no server runs; set by start and cleared by stop or by a failed bind.
     */
    private var engine: EmbeddedServer<*, *>? = null

    fun start(appContext: Context, port: Int = 8080) {
        if (engine != null) return
        try {
            engine = embeddedServer(Netty, port = port) {
                install(WebSockets) {
                    // Below API 26 the ping period and timeout stay at the plugin defaults.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pingPeriod = Duration.ofSeconds(15).toKotlinDuration()
                        timeout = Duration.ofSeconds(30).toKotlinDuration()
                    }
                }
                install(ContentNegotiation) { json() }
                routing {
                    httpRoutes(appContext)
                    wsRoutes()

                }
            }.start(wait = false)
            ClientManager.ktorRunning.value = true
        } catch (e: BindException) {
            // Ném ngược cho nơi gọi xử lý
            ClientManager.ktorRunning.value = false
            engine = null
            throw e
        }
    }

    fun stop() {
        // Allows a 1 s grace period and at most 3 s in total for shutdown, both in milliseconds.
        engine?.stop(1_000, 3_000)
        engine = null
        ClientManager.ktorRunning.value = false
    }
}
