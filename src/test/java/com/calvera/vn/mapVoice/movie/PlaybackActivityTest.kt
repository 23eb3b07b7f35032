/*
 * Opens the TV's PlaybackActivity from home and checks that its PlayerView uses the shared player.
 * It then starts the services and checks that a local HTTP server on port 8080 answers /map/ping
 * with the karaoke-tv type and the built service name.
 */
package com.calvera.vn.mapVoice.movie

import androidx.media3.ui.PlayerView
import com.calvera.vn.mapVoice.Device
import com.calvera.vn.mapVoice.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PlaybackActivityTest {
    private val server = StandInServer().start()

    @After
    fun stop() {
        Device.close()
        server.stop()
    }

    @Test
    fun launcherBringsUpThePlayerAndThePhoneServerAnswers() {
        Device.tv()
        val activity = Device.fromHome<PlaybackActivity>(R.id.television).get()
        assertTrue(activity.findViewById<PlayerView>(R.id.playerView).player === PlayerManager.player())
        // Services the activity started are run here; only after that can the ping server answer.
        Device.runStartedServices()
        var ping: JSONObject? = null
        // Polls for up to 15 s; any failure to connect or parse leaves ping null and the loop
        // tries again.
        Device.pump(15_000) {
            ping = runCatching {
                OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:8080/map/ping").build()).execute()
                    .use { JSONObject(it.body.string()) }
            }.getOrNull()
            ping != null
        }
        assertEquals("karaoke-tv", ping!!.getString("type"))
        // The name must match the first value of buildServiceName().
        assertEquals(buildServiceName().first, ping!!.getString("name"))
    }
}
