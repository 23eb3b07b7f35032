/*
 * Runs the home screen, MainActivity, on Robolectric. The tests check that each setting lands in
 * the preferences file and key its reader uses, that the three buttons open PlaybackActivity with
 * their mode extra, that an update is offered against StandInServer, and how the message dialog
 * picks its text. app and prefs belong to the Robolectric application of the running test. Only
 * the update tests start a server, and stop stops it if one was started.
 */
package com.calvera.vn.mapVoice

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.calvera.vn.mapVoice.movie.ChannelHistoryManager
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.UpdateSite
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("switch_launcher_prefs", MODE_PRIVATE)
    /**
     * Stays null unless an update test starts a server, so stop has nothing to stop in the other
     * tests.
     */
    private var server: StandInServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs the main looper until [done]: work on IO threads posts its end back to it. */
    private fun idleUntil(done: () -> Boolean) {
        // Up to 1000 rounds of idling the main looper and then sleeping 10 ms, roughly 10 s plus
        // the idle time, before the test fails. The sleep gives the IO threads time to post their
        // results.
        repeat(1000) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
        fail("timed out")
    }

    @Test
    fun eachSettingIsWrittenWhereItsReaderLooks() {
        // Seeds the history with vtv1, so that the auto-open switch has a channel to save.
        // addChannel suspends, hence runBlocking.
        runBlocking { ChannelHistoryManager.addChannel(app, Channel("VTV1 HD", "http://tv/vtv1", tvgId = "vtv1")) }
        val a = open()
        // PlayVM.preloadPlaylist reads switch_launcher_prefs / m3u_value.
        a.findViewById<EditText>(R.id.m3u).setText(" https://lists.example/tv.m3u ")
        a.findViewById<View>(R.id.select_m3u).performClick()
        // The text is entered with spaces around it and saved trimmed.
        assertEquals("https://lists.example/tv.m3u", prefs.getString("m3u_value", null))
        // KtorGuardianService.runAutoLaunchIfNeeded opens the channel query saved under save_auto / save_sleep.
        val auto = a.findViewById<CompoundButton>(R.id.switchWidget)
        auto.isChecked = true
        // The switch saves on another thread, so the test waits for save_sleep and then checks
        // save_auto.
        idleUntil { prefs.getString("save_sleep", null) == "vtv1" }
        assertEquals("vtv1", prefs.getString("save_auto", null))
        auto.isChecked = false
        // Turning the switch off removes both keys rather than blanking them.
        idleUntil { !prefs.contains("save_auto") && !prefs.contains("save_sleep") }
        // VoiceAccessibilityService compares each key-down with config / hotkey (as the system calls it).
        a.findViewById<View>(R.id.btnSetKey).performClick()
        // btnSetKey starts capture, and the key-down on btnKey records PROG_RED as the hotkey.
        a.findViewById<View>(R.id.btnKey).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED))
        // onKeyEvent is not public, so it is called by reflection on a freshly set-up service, as
        // the system would call it.
        val onKey = VoiceAccessibilityService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java)
        onKey.isAccessible = true
        onKey.invoke(Robolectric.setupService(VoiceAccessibilityService::class.java),
            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED))
        // A match with the hotkey that was just saved starts the overlay service.
        assertEquals(VoiceOverlayService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun theThreeButtonsOpenTheTvProgramInTheirMode() {
        val a = open()
        // nextStartedActivity takes each intent off the queue, so each round sees only the intent
        // its own click started.
        for ((id, key) in listOf(R.id.television to "ch", R.id.watch_movie to "movie", R.id.watch_kara to "kara")) {
            a.findViewById<View>(id).performClick()
            var started: Intent? = null
            idleUntil { started = shadowOf(a).nextStartedActivity; started != null }
            assertEquals(PlaybackActivity::class.java.name, started!!.component!!.className)
            assertTrue(key, started!!.hasExtra(key))
        }
    }

    @Test
    fun aNewerUpdateIsDownloadedAndOfferedToTheInstaller() {
        server = StandInServer().start()
        val a = open()
        // checkUpdate suspends, and runBlocking waits for the check to finish before the
        // visibility is read.
        runBlocking { a.checkUpdate() }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.version_container).visibility)
        // Permission to request installs is granted before the click, so the click leads to the
        // installer intent checked below.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        a.findViewById<View>(R.id.button_update).performClick()
        var install: Intent? = null
        idleUntil { install = shadowOf(a).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The APK is handed over through a content URI of the app's own provider authority.
        assertEquals("com.calvera.vn.mapVoice.provider", install!!.data!!.authority)
        // The saved file must equal, byte for byte, what UpdateSite serves.
        assertArrayEquals(UpdateSite.apk(), File(a.getExternalFilesDir(null), "update.apk").readBytes())
    }

    @Test
    fun anOlderUpdateThanTheInstalledVersionIsNotOffered() {
        server = StandInServer().start()
        // Raising the installed version code to 5 makes the update on offer older than the
        // installed app.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 5
        val a = open()
        runBlocking { a.checkUpdate() }
        // The check still contacts the update host, and only the offer is withheld.
        assertTrue(server!!.requests.any { it.startsWith("update.example/") })
        assertEquals(View.GONE, a.findViewById<View>(R.id.version_container).visibility)
    }

    @Test
    fun theMessageDialogShowsItsTextArgumentElseItsResourceElseItsOwnText() {
        val a = open()
        fun shown(dialog: StartGameDialogFragment): String {
            // Idling the looper runs the fragment transaction, so the dialog exists when it is
            // read.
            dialog.show(a.supportFragmentManager, null)
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        }
        assertEquals("Đã lưu", shown(StartGameDialogFragment.newInstance("Đã lưu")))
        val byRes = StartGameDialogFragment().apply { arguments = bundleOf("arg_message_res" to R.string.update) }
        assertEquals(a.getString(R.string.update), shown(byRes))
        // Precedence: a text argument first, then a string resource argument, then the dialog's
        // own default text.
        assertEquals("Please enable usb debugging and try again", shown(StartGameDialogFragment()))
    }
}
