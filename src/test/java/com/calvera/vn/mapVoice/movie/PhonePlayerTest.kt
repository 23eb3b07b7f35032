/*
 * Tests phone-side karaoke in ControllerActivity with no TV attached. A searched song plays inline
 * in its row, moves to a fullscreen overlay and back, and switches video quality from a popup.
 * Touch gestures on the overlay seek and set brightness. playInline() releases the shared player,
 * searches and taps the first result. It then waits until the 312 s video-only song is loaded with
 * a quality override. overrideHeight() reads that override from the track selector. Tests then act
 * on the inline or overlay PlayerView.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.media3.common.C
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.Device
import com.calvera.vn.mapVoice.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Karaoke on the phone alone: a searched song plays in its row, in fullscreen, in a chosen quality. */
@RunWith(RobolectricTestRunner::class)
class PhonePlayerTest {
    private val server = StandInServer().start()
    private lateinit var activity: ControllerActivity
    /**
     * A getter, so each read returns PlayerManager's current player, including a new one after
     * release().
     */
    private val player get() = PlayerManager.player()
    private val overlay get() = activity.findViewById<PlayerView>(R.id.playerOverlay)

    @After
    fun stop() {
        Device.close()
        server.stop()
    }

    /** Searches the video-only song (two qualities, 312 s) and taps its thumbnail; returns the row's player. */
    private fun playInline(): PlayerView {
        // Releasing first makes each test start from a fresh shared player.
        PlayerManager.release()
        activity = Device.launch<ControllerActivity>(Intent.CATEGORY_LAUNCHER).get()
        activity.findViewById<EditText>(R.id.edtSearch).run { setText("Diễm Xưa"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val list = activity.findViewById<RecyclerView>(R.id.rvYoutube)
        assertTrue(Device.pump(10_000) { list.childCount > 0 })
        list.getChildAt(0).findViewById<View>(R.id.imgThumbnail).performClick()
        // Waits for the full duration and a selection override, so quality checks have a track to
        // read.
        assertTrue(Device.pump(20_000) { player.duration == 312_000L && overrideHeight() != null })
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith(".mpd"))
        player.pause()
        // The row's container holds the inline PlayerView as its first child.
        return list.getChildAt(0).findViewById<ViewGroup>(R.id.playerContainer).getChildAt(0) as PlayerView
    }

    /**
     * Returns the height of the track forced by the video renderer's selection override, or null
     * while tracks are unmapped or no override is set.
     */
    private fun overrideHeight(): Int? {
        val selector = player.trackSelector as DefaultTrackSelector
        val info = selector.currentMappedTrackInfo ?: return null
        // first() throws if no renderer handles video.
        val video = (0 until info.rendererCount).first { info.getRendererType(it) == C.TRACK_TYPE_VIDEO }
        val groups = info.getTrackGroups(video)
        val o = selector.parameters.getSelectionOverride(video, groups) ?: return null
        // Only the override's first track is read, taken as the chosen quality.
        return groups[o.groupIndex].getFormat(o.tracks[0]).height
    }

    @Test
    fun fullscreenAndBackMoveThePictureAndKeepThePosition() {
        val inline = playInline()
        assertSame(player, inline.player)
        // An ordinary Back first (it closes the connect screen), as a user does.
        activity.findViewById<View>(R.id.btnConnect).performClick()
        Device.pump(300)
        activity.onBackPressedDispatcher.onBackPressed()
        player.seekTo(100_000)
        Device.pump(300)
        inline.findViewById<View>(R.id.btn_fullscreen).performClick()
        // Fullscreen hands the same player to the overlay and detaches it from the inline view.
        assertTrue(overlay.isShown && overlay.player === player && inline.player == null)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        activity.onBackPressedDispatcher.onBackPressed()
        // Back leaves fullscreen instead of finishing the activity.
        assertFalse(overlay.isShown || activity.isFinishing)
        assertSame(player, inline.player)
        // The position set before fullscreen survives the round trip.
        assertEquals(100_000L, player.currentPosition)
    }

    @Test
    fun theQualityPopupSwitchesTheVideoTrack() {
        val inline = playInline()
        // The inline player starts with the 720p track forced.
        assertEquals(720, overrideHeight())
        inline.findViewById<View>(R.id.btn_fullscreen).performClick()
        overlay.findViewById<View>(R.id.btn_quality).performClick()
        Device.pump(300)
        val popup = shadowOf(Device.app).latestPopupWindow.contentView
        (Device.find(popup, "360p")!!.parent.parent as View).performClick()
        assertEquals(360, overrideHeight())
    }

    @Test
    fun beforeTheDurationIsKnownASwipeLeavesThePlayerAndALeftDragStepsBrightnessFromTheSystemLevel() {
        Settings.System.putInt(Device.app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 102) // 0.4
        PlayerManager.release()
        activity = Device.launch<ControllerActivity>(Intent.CATEGORY_LAUNCHER).get()
        val root = activity.findViewById<View>(android.R.id.content)
        // Each drag moves t on by 1 s, so every gesture has its own down time; events within a
        // drag are 30 ms apart.
        var t = SystemClock.uptimeMillis()
        fun drag(vararg points: Pair<Float, Float>) {
            points.forEachIndexed { i, (x, y) ->
                val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                // Points are fractions of the content view's size, turned into pixels.
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30L, action, x * root.width, y * root.height, 0))
            }
            t += 1_000
        }
        // A horizontal swipe with no media loaded must leave the position at 0.
        drag(0.2f to 0.5f, 0.45f to 0.5f, 0.7f to 0.5f, 0.7f to 0.5f)
        assertEquals(0L, player.currentPosition)
        // Up the left half by a tenth of the height, in two moves: 0.4 + 0.03.
        drag(0.2f to 0.5f, 0.2f to 0.45f, 0.2f to 0.4f, 0.2f to 0.4f)
        // The window brightness starts from the system level, not from an unset value, and ends
        // near 0.43.
        assertEquals(0.43f, activity.window.attributes.screenBrightness, 0.005f)
    }

    @Test
    fun aHorizontalSwipeSeeksByItsShareOfFifteenPercent() {
        val inline = playInline()
        // Gestures are sent to the overlay, so the player goes fullscreen first.
        inline.findViewById<View>(R.id.btn_fullscreen).performClick()
        player.seekTo(60_000)
        Device.pump(300)
        val width = activity.findViewById<View>(android.R.id.content).width
        val t = SystemClock.uptimeMillis()
        // All events share y = 100 and x runs from 0.2 to 0.7 of the width, a purely horizontal
        // half-width drag.
        listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.45f, MotionEvent.ACTION_MOVE to 0.7f,
            MotionEvent.ACTION_UP to 0.7f).forEachIndexed { i, (action, x) ->
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30L, action, x * width, 100f, 0))
        }
        // Half the width: 7.5 % of 312 s.
        assertEquals(60_000 + 23_400.0, player.currentPosition.toDouble(), 1.0)
    }
}
