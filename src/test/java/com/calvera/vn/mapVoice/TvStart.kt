package com.calvera.vn.mapVoice

import android.content.Intent
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * README "Start (TV)": the TV program from its launcher, with the stand-ins, for start.seconds
 * (default 30); prints what the screen shows. Not a test: run it by name (-Dtest=TvStart).
 */
@RunWith(RobolectricTestRunner::class)
class TvStart {
    @Test
    fun run() {
        val server = StandInServer().start()
        Device.tv()
        val activity = Device.launch<PlaybackActivity>(Intent.CATEGORY_LEANBACK_LAUNCHER) {
            listOf("ch", "movie", "kara").forEach { k -> System.getProperty("start.$k")?.let { putExtra(k, it) } }
        }.get()
        Device.runStartedServices()
        Device.show(activity, "screen")
        server.stop()
    }
}
