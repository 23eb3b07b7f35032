/*
 * Serves the map endpoints for a phone client: HTTP routes for discovery, commands and profile
 * upload, and a WebSocket that pushes playback state. Commands and profiles go to ClientManager.
 * The socket builds state snapshots from ClientManager's playlist flows and the player. Each
 * socket session runs three coroutines: one produces JSON snapshots into a conflated channel, one
 * sends them, and one sends keep-alive text. All three stop when the incoming loop ends.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.os.Build
import android.util.Log
import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import com.fasterxml.jackson.module.kotlin.readValue
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.send
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.combine

var deferredQuality: QualityItem? = null

var pendingSync: Boolean = false

var cleanedOnceKara: Boolean = false

// Helper function để build service name
fun buildServiceName(): Pair<String, String> {
    // Only the first character is uppercased, so "samsung" becomes "Samsung" while the rest is
    // left as reported.
    val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
    val model = Build.MODEL
    return Pair(manufacturer, model)
}

fun Route.httpRoutes(appContext: Context) {

    get("/map/ping") {
        val (manufacturer, model) = buildServiceName()
        // Lets a client identify the device: the type is fixed, and the name and model come from
        // buildServiceName.
        call.respond(
            mapOf(
                "type" to "karaoke-tv",
                "name" to manufacturer,
                "model" to model
            )
        )
    }

    post("/map/command") {
        // This check only logs; the command is accepted whether or not the activity is open.
        if (!ClientManager.activityOpen.value) {
            Log.i("WsServer", "katniss_interactor_StreamingTextView: setFinalRecognizedText(karaoke client)")
        }

        val bodyText = call.receiveText()

        // Any parse failure, from malformed JSON or from fields that don't fit KaraokeCommand,
        // becomes null and so leads to a 400 reply.
        val cmd = try {
            mapper.readValue<KaraokeCommand>(bodyText)
        } catch (e: Exception) {
            null
        }

        if (cmd == null) {
            call.respond(HttpStatusCode.BadRequest)
            return@post
        }

        // Each accepted command replaces the previous value held there.
        ClientManager._karaCommand.value = cmd
        call.respond(HttpStatusCode.OK)
    }

    post("/map/profile") {
        val multipart = call.receiveMultipart()

        // Because of this default, a request without a username field still passes the blank check
        // below; only a sent value that trims to empty is rejected.
        var username: String = "Super-Karaoke"
        var avatarSaved = false

        val profileDir = File(appContext.filesDir, "profile")

        if (!profileDir.exists()) {
            profileDir.mkdirs()
        }

        multipart.forEachPart { part ->
            when (part) {

                is PartData.FormItem -> {
                    if (part.name == "username") {
                        username = part.value.trim()
                    }
                }

                is PartData.FileItem -> {
                    if (part.name == "avatar") {
                        // The fixed file name means each upload overwrites the previous avatar.
                        val avatarFile = File(profileDir, "avatar.png")
                        part.streamProvider().use { input ->
                            FileOutputStream(avatarFile).use { output ->
                                input.copyTo(output)
                            }
                        }
                        avatarSaved = true
                    }
                }

                else -> {}
            }
            // Each part is disposed after it is handled, so its resources are released before the
            // next part is read.
            part.dispose()
        }

        // The avatar has already been written by this point, so a rejected request still replaces
        // the stored file.
        if (username.isBlank()) {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond("Username is required")
            return@post
        }
        File(profileDir, "username.txt").writeText(username)

        // Without a new avatar in this request the profile gets a null path, even if an older
        // avatar.png is still on disk.
        val avatarPath: String? = if (avatarSaved) {
            File(appContext.filesDir, "profile/avatar.png")
                .absolutePath
        } else {
            null
        }

        ClientManager.updateProfile(
            ClientProfile(
                username = username,
                avatarPath = avatarPath
            )
        )

        call.response.status(HttpStatusCode.OK)
        call.respondText(
            mapOf(
                "status" to "ok",
                "username" to username,
                "hasAvatar" to avatarSaved
            ).toJson(), ContentType.Application.Json
        )
    }
}

fun Route.wsRoutes() {

    webSocket("/map/ws/state") {

        Log.d("WsServer", "WS connected")

        // CONFLATED keeps only the newest snapshot, so a slow client skips stale states instead of
        // building a backlog, and trySend below never has to wait.
        val queue = Channel<String>(Channel.CONFLATED)

        // Sends the text "ping" right away and then every 10 seconds while the session lives.
        val pingJob = launch {
            while (isActive) {
                send("ping")
                delay(10_000)
            }
        }

        val stateJob = launch {
            // A new snapshot is built whenever either flow emits, once both have emitted at least
            // once. With no player, isPlaying is false and positionMs is 0.
            ClientManager.playlistPhone.combine(ClientManager.playlistState) { playlist, state ->
                // The player is read on its own (main) thread.
                val player = withContext(Dispatchers.Main) { PlayerManager.playerOrNull()?.let { it.isPlaying to it.currentPosition } }
                PlayerState(
                    playlist = playlist,
                    currentId = state.currentId,
                    isPlaying = player?.first ?: false,
                    positionMs = player?.second ?: 0L
                )
            }.collect { state ->
                queue.trySend(state.toJson())
            }
        }

        // Sends snapshots in order until the channel is closed or this coroutine is cancelled.
        val sendJob = launch {
            try {
                for (jsonState in queue) {
                    send(jsonState)
                }
            } catch (e: Throwable) {
                // Sending stops quietly once the session can no longer be written to.
            }
        }

        try {
            // Suspend để giữ kết nối cho tới khi client gửi frame Close.
            for (frame in incoming) {
                if (frame is Frame.Close) break
            }
        } finally {
            // Chạy khi client ngắt kết nối
            Log.d("WsServer", "WS closed")
            // Runs whether the client sent Close or the incoming loop ended with an error, so all
            // three coroutines stop and the channel is closed in both cases.
            pingJob.cancel()
            stateJob.cancel()
            sendJob.cancel()
            queue.close()
        }
    }
}
