/*
 * Drives PlaybackActivity under Robolectric against StandInServer. Each test launches the activity
 * from the home screen on a device set up as a TV, picks FilmViet's first search hit for "Hành
 * Trình", and waits until the player reports STATE_READY. Tests then act through key presses and
 * clicks on visible text. They check the track selector's overrides, the current media item, the
 * PlayerView resize mode, saved progress and watch history. stop calls Device.close before
 * server.stop, so the activity is torn down while the server still answers; tests that relaunch
 * call Device.close themselves first.
 */
package com.calvera.vn.mapVoice.movie

import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.Device
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.provider.FilmViet
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class WatchingTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own started server, stopped
     * again in stop.
     */
    private val server = StandInServer().start()

    @After
    fun stop() {
        Device.close()
        server.stop()
    }

    private fun launch(): PlaybackActivity {
        Device.tv()
        return Device.fromHome<PlaybackActivity>(R.id.watch_movie).get()
    }

    /** FilmViet's first episode of a catalogue series: a DASH stream (360p and 720p) and an HLS one. */
    private fun watch(activity: PlaybackActivity = launch()): PlaybackActivity {
        activity.onSearchPicked(runBlocking { FilmViet.search("Hành Trình", true) }.first())
        // The assert passes only if the player reaches STATE_READY within the 15 000 ms given to
        // Device.pump.
        assertTrue(Device.pump(15_000) { activity.player.playbackState == Player.STATE_READY })
        return activity
    }

    private fun press(activity: PlaybackActivity, key: Int) {
        activity.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))
        activity.window.decorView.requestLayout() // the frame a device draws anyway
        Device.pump(1_000)
    }

    /**
     * Finds the view showing the text, then walks up its parents to the first one with a click
     * listener, because the label can sit inside a clickable row. The !! fails the test when the
     * text is not on screen, and first throws when no ancestor is clickable.
     */
    private fun click(activity: PlaybackActivity, text: String) =
        generateSequence(Device.find(activity.window.decorView, text)!!) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    @Test
    fun serverAndQualityPicksPlayThem() {
        val activity = watch()
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        click(activity, "640x360 (unsupported)") // Robolectric has no video decoder
        // The pick in the quality list lands in DefaultTrackSelector's parameters. The assert maps
        // each video override to the height of its single chosen track, so [360] means the 640x360
        // row was applied.
        val overrides = (activity.player.trackSelector as DefaultTrackSelector).parameters.overrides.values
        assertEquals(listOf(360), overrides.filter { it.type == C.TRACK_TYPE_VIDEO }.map { it.mediaTrackGroup.getFormat(it.trackIndices.single()).height })
        click(activity, "H264")
        // Picking a server swaps the media item, whose mediaId must equal the files.url of the one
        // variant named H264.
        assertEquals(activity.vm.variants.value.single { it.serverName == "H264" }.files.url, activity.player.currentMediaItem!!.mediaId)
    }

    @Test
    fun zoomModeIsSavedAndAppliedAtTheNextStart() {
        // Item 0 of the zoom dialog is picked, then the activity is closed and launched again, so
        // the mode checked below must come from what was saved and not from the live view.
        launch().showZoomControl()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        Device.close()
        val again = launch()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, again.findViewById<PlayerView>(R.id.playerView).resizeMode)
        // A fixed ratio picked after Fill shows in FIT, where the ratio holds.
        for (option in listOf(1, 3)) {
            // Each pass opens a fresh dialog and clicks in the latest one, so option 3 is applied
            // on top of option 1's mode.
            again.showZoomControl()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, 0)
        }
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, again.findViewById<PlayerView>(R.id.playerView).resizeMode)
    }

    @Test
    fun anEpisodeWatchedPastTenSecondsStartsWhereItWasLeftWhenOpenedAgain() {
        val first = watch()
        // The first episode's data is the key PrefWatchStore reads the progress by.
        val episode = first.vm.episodes.value.first().data
        // Set inside the pump condition, so the stored position is still at hand after the
        // relaunch.
        var saved: Long? = null
        // The program's autosave keeps the position from 10 s on.
        assertTrue(Device.pump(60_000) { saved = PrefWatchStore(first).loadProgress(episode); saved != null })
        Device.close()
        val again = watch()
        // The relaunched player must resume at or past the stored position, and the title must
        // have entered WatchHistoryManager's list.
        assertTrue(again.player.currentPosition >= saved!!)
        assertTrue(WatchHistoryManager.getMovies(again).any { it.title == "Hành Trình Phương Nam" })
    }

    @Test
    fun aRecommendedMoviePlays() {
        val activity = watch()
        // DPAD_DOWN brings up the recommendation row; its children can appear only after later
        // frames, hence the wait below.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        val row = activity.findViewById<RecyclerView>(R.id.recommendRecycler)
        assertTrue(Device.pump(3_000) { row.childCount > 0 })
        row.getChildAt(0).performClick()
        // Clicking the first recommendation loads another title, matched by its slug in the
        // mediaId within 15 s.
        assertTrue(Device.pump(15_000) { activity.player.currentMediaItem?.mediaId?.contains("bong-ma-thanh-pho") == true })
    }
}
