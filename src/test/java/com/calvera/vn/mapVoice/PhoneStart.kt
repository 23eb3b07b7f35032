package com.calvera.vn.mapVoice

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.calvera.vn.mapVoice.movie.ControllerActivity
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * README "Start (phone)": the TV program opened by its home screen (its server on 8080), then the phone
 * program from its launcher beside it in the same process. The phone opens its connect screen and
 * types 127.0.0.1 as the TV's IP (no network scan); with start.search, once connected it goes back
 * to the search tab and searches that; what the phone's screen shows is printed for start.seconds
 * (default 30). Not a test: run it by name (-Dtest=PhoneStart).
 */
@RunWith(RobolectricTestRunner::class)
class PhoneStart {
    @Test
    fun run() {
        // The TV program's services answer on 8080, so the phone can reach them at 127.0.0.1.
        val server = StandInServer().start()
        Device.tv()
        Device.fromHome<PlaybackActivity>(R.id.television)
        // Runs the services the TV program started. Without them, nothing listens for the phone.
        Device.runStartedServices()
        val phone = Device.launch<ControllerActivity>(Intent.CATEGORY_LAUNCHER).get()
        Device.pump(500)
        phone.findViewById<View>(R.id.btnConnect).performClick()
        Device.pump(500)
        phone.findViewById<EditText>(R.id.edtIp).run { setText("127.0.0.1"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        System.getProperty("start.search")?.let { query ->
            Device.pump(10_000) { phone.supportFragmentManager.findFragmentByTag("ConnectFragment")!!.view!!.findViewById<View>(R.id.edtIp).visibility == View.GONE }
            // Back closes the connect screen and returns to the search tab.
            phone.onBackPressedDispatcher.onBackPressed()
            phone.findViewById<EditText>(R.id.edtSearch).run { setText(query); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        }
        // Prints the phone's screen for start.seconds.
        Device.show(phone, "phone screen")
        server.stop()
    }
}
