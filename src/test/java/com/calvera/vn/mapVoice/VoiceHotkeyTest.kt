/*
 * Checks both ends of the voice feature. A key that matches the saved config/hotkey makes
 * VoiceAccessibilityService consume it and start VoiceOverlayService with ACTION_SHOW, while other
 * keys, or no saved hotkey, start nothing. The overlay passes a recognised phrase whole, as the
 * "ch" extra, to PlaybackActivity and then stops itself.
 */
package com.calvera.vn.mapVoice

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class VoiceHotkeyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each read takes the next started service off Robolectric's queue, so two reads in a row can
     * differ, and null means none is left.
     */
    private val started get() = shadowOf(app).nextStartedService

    // onKeyEvent is protected (the system calls it); the test calls it as the system does.
    private fun press(key: Int) = VoiceAccessibilityService::class.java
        .getDeclaredMethod("onKeyEvent", KeyEvent::class.java).apply { isAccessible = true }
        .invoke(Robolectric.setupService(VoiceAccessibilityService::class.java), KeyEvent(KeyEvent.ACTION_DOWN, key)) as Boolean

    @Test
    fun savedHotkeyShowsTheOverlay() {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
            .putInt("hotkey", KeyEvent.KEYCODE_PROG_RED).commit()
        // true means the key was consumed.
        assertTrue(press(KeyEvent.KEYCODE_PROG_RED))
        val i = started
        assertEquals(VoiceOverlayService::class.java.name, i.component?.className)
        assertEquals("ACTION_SHOW", i.action)
        // Other keys pass through.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The overlay intent was taken by the earlier read, so null here shows the D-pad key
        // started nothing.
        assertNull(started)
    }

    @Test
    fun noSavedHotkeyKeepsQuiet() {
        // With no config/hotkey saved, even PROG_RED starts nothing. The return value is not
        // checked.
        press(KeyEvent.KEYCODE_PROG_RED)
        assertNull(started)
    }

    @Test
    fun spokenWordsOpenTheChannel() {
        // Starting with ACTION_SHOW makes the service create a SpeechRecognizer, which the shadow
        // then reports as the latest one.
        val service = Robolectric.buildService(VoiceOverlayService::class.java,
            android.content.Intent().setAction("ACTION_SHOW")).create().startCommand(0, 1).get()
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        // Runs what the start posted to the main thread before the results are fed in.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(recognizer).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("mở kênh VTV3"))
        })
        val open = shadowOf(app).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, open.component?.className)
        // The phrase is passed unparsed, and PlaybackActivity does the matching.
        assertEquals("mở kênh VTV3", open.getStringExtra("ch"))
        // After handing the phrase on, the overlay stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
