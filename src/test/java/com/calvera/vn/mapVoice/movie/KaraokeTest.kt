/*
 * Drives the TV's PlaybackActivity through karaoke: search results, queueing songs, playback order
 * across new searches, failed streams and queue edits, and a quality picked in a dialog. Each test
 * opens the activity through sing(), which waits for results. It then acts on the KaraVM and
 * checks the shared player's media items. Songs come from the StandInServer's Catalogue. Some are
 * muxed mp4 and some video-only, so the tests can check both stream kinds.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Player
import com.calvera.vn.mapVoice.Device
import com.calvera.vn.mapVoice.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.Catalogue
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class KaraokeTest {
    /**
     * A new server starts for each test instance and is stopped in stop(), so no test sees another
     * test's requests or catalogue state.
     */
    private val server = StandInServer().start()

    @After
    fun stop() {
        Device.close()
        server.stop()
    }

    /** The home screen's karaoke button (its query "karaoke"), else the extra kara = [query]. */
    private fun sing(query: String? = null): ActivityController<PlaybackActivity> {
        // TV mode is set before either launch path, so the activity always opens in that mode.
        Device.tv()
        val tv = if (query == null) Device.fromHome<PlaybackActivity>(R.id.watch_kara)
            else Device.start<PlaybackActivity>(Intent(Device.app, PlaybackActivity::class.java).putExtra("kara", query))
        // Blocks for up to 15 s until results fill the adapter; every later lookup in
        // karaSearchList relies on this.
        assertTrue(Device.pump(15_000) { tv.get().karaAdapter.itemCount > 0 })
        return tv
    }

    /** Adds [songs] one after the other, each once the one before is in the queue. */
    private fun queue(vm: KaraVM, songs: List<YoutubeSearch>) =
        songs.forEach { vm.addPlaylist(it); assertTrue(Device.pump(15_000) { vm.playlist.value.any { p -> p.videoId == it.videoId } }) }

    /**
     * The !! makes the test fail outright if the item at index i has no local configuration.
     */
    private fun uri(activity: PlaybackActivity, i: Int) = activity.player.getMediaItemAt(i).localConfiguration!!.uri.toString()

    @Test
    fun pickedSongsQueueAndPlayAVideoOnlySongFromItsManifest() {
        val activity = sing().get()
        val titles = activity.karaAdapter.currentList.map { it.title }
        // Each title shown must belong to the catalogue's "karaoke" search, so the home button's
        // search is the one that ran.
        assertTrue(titles.isNotEmpty() && titles.all { t -> Catalogue.data.searchSongs("karaoke").any { it.title == t } })
        // The short pump lets the list lay out its cards before Device.find looks them up by text.
        Device.pump(500)
        val card = Device.find(activity.window.decorView, "Nối Vòng Tay Lớn Karaoke")!!
        // The title view has no click listener itself, so the walk goes up its parents to the
        // first ancestor that has one.
        generateSequence(card) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertTrue(Device.pump(15_000) { activity.player.mediaItemCount == 1 })
        // The list now shows the queue; the next song comes from the same search.
        activity.vmKara.addPlaylist(activity.vmKara.karaSearchList.value.first { it.videoId == "kara00002bb" })
        assertTrue(Device.pump(15_000) { activity.player.mediaItemCount == 2 })
        // The muxed song plays straight from the server's mp4 URL.
        assertTrue(uri(activity, 0).startsWith(server.base + "/media/mp4/kara00001aa-"))
        // The video-only song plays from a local file: an .mpd manifest built for it.
        assertTrue(uri(activity, 1).startsWith("file:") && uri(activity, 1).endsWith(".mpd"))
        // The queue keeps the order in which songs were added, not the order of the search.
        assertEquals(listOf("kara00001aa", "kara00002bb"), activity.vmKara.playlist.value.map { it.videoId })
    }

    @Test
    fun aNewSearchShowsItsResultsASongThatEndsHandsOnAndOneAddedAfterTheEndStarts() {
        val tv = sing("chúc tết")
        val activity = tv.get()
        val vm = activity.vmKara
        val player = activity.player
        // This song's 5 s length lets the player reach the next queued song within the 30 s wait
        // below.
        vm.addPlaylist(vm.karaSearchList.value.first { it.videoId == "kara00005ee" }) // 5 s long
        // The heading changes to the queue title once a song is added, which shows that the list
        // now holds the queue.
        assertTrue(Device.pump(15_000) { player.mediaItemCount == 1 && activity.resultsKara.text.toString() == "Danh sách phát" })
        // A new intent with a "kara" extra runs a fresh search in the same activity; the heading
        // shows the query text.
        tv.newIntent(Intent(Device.app, PlaybackActivity::class.java).putExtra("kara", "nối vòng"))
        assertTrue(Device.pump(15_000) { activity.karaAdapter.currentList.map { it.videoId } == listOf("kara00001aa") })
        assertEquals("Nối Vòng", activity.resultsKara.text.toString())
        vm.addPlaylist(activity.karaAdapter.currentList.single())
        // Two items and the queue heading mean that adding from the search switched the list back
        // to the queue.
        assertTrue(Device.pump(15_000) { activity.karaAdapter.itemCount == 2 && activity.resultsKara.text.toString() == "Danh sách phát" })
        // The 5 s first song must play out so that the player moves on to index 1 by itself.
        assertTrue(Device.pump(30_000) { player.currentMediaItemIndex == 1 && player.isPlaying })
        assertEquals(listOf("kara00005ee", "kara00001aa"), vm.playlist.value.map { it.videoId })
        // The queue ends: a new search leaves the last song ended, and a song added then starts behind it.
        player.seekTo(244_000)
        assertTrue(Device.pump(15_000) { player.playbackState == Player.STATE_ENDED })
        tv.newIntent(Intent(Device.app, PlaybackActivity::class.java).putExtra("kara", "về quê"))
        assertTrue(Device.pump(15_000) { activity.karaAdapter.currentList.map { it.videoId } == listOf("kara00004dd") })
        // A search alone does not restart the ended queue.
        assertEquals(Player.STATE_ENDED, player.playbackState)
        vm.addPlaylist(activity.karaAdapter.currentList.single())
        // A song added after the end starts at once, at index 2, behind the ended one.
        assertTrue(Device.pump(15_000) { player.mediaItemCount == 3 && player.isPlaying })
        assertEquals(2, player.currentMediaItemIndex)
    }

    @Test
    fun aSongAddedAfterAStreamFailedStartsBehindItAndTheQueueStaysWhole() {
        val vm = sing("beat chuẩn").get().vmKara
        // Sorting by the boolean puts kara00003cc first (true sorts above false), so the pair
        // splits into the video-only and the muxed song; the search needs at least two results.
        val (videoOnly, muxed) = vm.karaSearchList.value.sortedByDescending { it.videoId == "kara00003cc" }
        // Both songs' streams are known once queued; then the stand-in goes away, so the muxed one fails.
        queue(vm, listOf(muxed, videoOnly))
        vm.clearPlaylist()
        server.stop()
        // PlayerManager.player() returns the same player the activity uses, so its error and index
        // reflect the queue.
        val player = PlayerManager.player()
        vm.addPlaylist(muxed)
        // With the server gone, the muxed song's stream cannot load and the player reports an
        // error.
        assertTrue(Device.pump(15_000) { player.playerError != null })
        vm.addPlaylist(videoOnly)
        // The next song added still becomes a second item and starts, rather than the failed one
        // being dropped.
        assertTrue(Device.pump(15_000) { player.mediaItemCount == 2 && player.currentMediaItemIndex == 1 })
        // Playing the failed song by id seeks back to index 0, so the failed entry stayed in the
        // queue.
        vm.playIdPlaylist(muxed.videoId)
        assertEquals(0, player.currentMediaItemIndex)
    }

    @Test
    fun queueCommandsPlayMoveRemoveAndAddAgain() {
        val activity = sing("beat chuẩn").get()
        val vm = activity.vmKara
        queue(vm, activity.karaAdapter.currentList)
        val ids = vm.playlist.value.map { it.videoId }
        // The "beat chuẩn" search gives exactly two songs, so ids has two entries.
        assertEquals(2, ids.size)
        vm.playIdPlaylist(ids[1])
        assertEquals(1, activity.player.currentMediaItemIndex)
        // Moving index 0 to 1 in a two-song queue swaps them.
        vm.movePlaylist(0, 1)
        assertEquals(ids.reversed(), vm.playlist.value.map { it.videoId })
        vm.removePlaylistId(ids[0])
        assertEquals(listOf(ids[1]), vm.playlist.value.map { it.videoId })
        // Removing from the playlist also removes the player's media item.
        assertEquals(1, activity.player.mediaItemCount)
        // The last song added, once removed, is queued and plays when it is added again.
        vm.removePlaylistId(ids[1])
        vm.addPlaylist(vm.karaSearchList.value.first { it.videoId == ids[1] })
        // A song removed and added again is queued anew and plays.
        assertTrue(Device.pump(15_000) { vm.playlist.value.map { it.videoId } == listOf(ids[1]) && activity.player.isPlaying })
    }

    @Test
    fun aQualityPickedWhenTheQueueMovesOnStays() {
        val activity = sing().get()
        val vm = activity.vmKara
        val player = activity.player
        queue(vm, listOf("kara00001aa", "kara00002bb").map { id -> vm.karaSearchList.value.first { it.videoId == id } })
        // The video-only song is buffered behind the first, so its tracks are known as the player moves on
        // to it, before its qualities; 360p is picked in the dialog as soon as they show.
        assertTrue(Device.pump(15_000) { player.totalBufferedDuration > player.duration })
        // The coroutine waits for the second song's quality list to hold more than one entry, then
        // opens the dialog and picks 360p; it runs on the main thread alongside the pumping below.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            vm.qualityKara.first { it.size > 1 }
            activity.findViewById<View>(R.id.btnQuality).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, vm.qualityKara.value.indexOfFirst { it.height == 360 }, 0)
        }
        // The seek ends the first song, so the player moves on while the dialog pick is pending.
        player.seekTo(244_000)
        assertTrue(Device.pump(15_000) { vm.currentQualityHeight.value == 360 })
        // The extra 3 s let the new track selection reach the player's current tracks.
        Device.pump(3_000)
        val video = player.currentTracks.groups.single { it.type == C.TRACK_TYPE_VIDEO }
        // Only the 360p track is selected in the video group, so the pick held as the queue moved
        // on.
        assertEquals(listOf(360), (0 until video.length).filter { video.isTrackSelected(it) }.map { video.getTrackFormat(it).height })
    }
}
