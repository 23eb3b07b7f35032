package com.calvera.vn.mapVoice

import android.content.Intent
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * README "Start (TV)": the TV boots (BootReceiver starts KtorGuardianService, the phone's server on 8080) and its
 * launcher opens the home screen; start.ch, start.movie or start.kara then open the TV program from there with that
 * extra. Runs with the stand-ins for start.seconds (default 30) and prints what the screen shows. Not a test: run
 * it by name (-Dtest=TvStart).
 */
@RunWith(RobolectricTestRunner::class)
class TvStart {
    @Test
    fun run() {
        val server = StandInServer().start()
        Device.tv()
        // The boot broadcast is what starts KtorGuardianService. The pump lets the receiver run
        // before the started services are run.
        Device.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Device.pump(200)
        Device.runStartedServices()
        val home = Device.launch<MainActivity>(Intent.CATEGORY_LEANBACK_LAUNCHER).get()
        // When several start properties are set, the first of ch, movie, kara wins.
        val option = listOf("ch", "movie", "kara").firstNotNullOfOrNull { k -> System.getProperty("start.$k")?.let { k to it } }
        val screen = if (option == null) home else {
            // Prints the home screen before the TV program replaces it.
            println("---- home ----\n" + Device.screen(home.window.decorView))
            Device.start<PlaybackActivity>(Intent(home, PlaybackActivity::class.java).putExtra(option.first, option.second)).get()
        }
        Device.runStartedServices()
        Device.show(screen, "screen")
        server.stop()
    }
}
