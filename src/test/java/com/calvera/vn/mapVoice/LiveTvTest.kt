/*
 * Drives the TV playback activity on a Robolectric TV. Each test calls Device.tv before it opens
 * the activity, so the shared player, queue and server state start over, and the @After step
 * finishes what was launched and stops the StandInServer. The helpers read the live view tree:
 * find and row locate list rows by a view id and its text, titles lists group headers, panel
 * reopens the channel panel with D-pad left once a pick has hidden it, and pickList chooses from
 * the list popup. The tests cover opening by the "ch" extra, the history group, favourites with
 * their launcher preview programs, switching to the user's list file, and a playlist URL saved on
 * the home screen.
 */
package com.calvera.vn.mapVoice

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.media.tv.TvContract
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, started
     * before the test body runs.
     */
    private val server = StandInServer().start()

    @After
    fun stop() {
        // The activities are finished first, so their view models stop and the shared player is
        // released while the server still answers.
        Device.close()
        server.stop()
    }

    /**
     * With no [ch] the activity is reached through the home screen's television button. Otherwise
     * it is started directly with the "ch" extra. Either way the test fails unless the player has
     * a current media item within 20 s of real time.
     */
    private fun start(ch: String? = null): PlaybackActivity {
        Device.tv()
        val a = (if (ch == null) Device.fromHome<PlaybackActivity>(R.id.television)
            else Device.start<PlaybackActivity>(Intent(Device.app, PlaybackActivity::class.java).putExtra("ch", ch))).get()
        assertTrue(Device.pump(20_000) { a.player.currentMediaItem != null })
        return a
    }

    /**
     * The !! calls throw if nothing is loaded, so callers use this only after start has waited for
     * a media item.
     */
    private fun playing(a: PlaybackActivity) = a.player.currentMediaItem!!.localConfiguration!!.uri.toString()

    /**
     * first throws NoSuchElementException when no channel in the activity's list has that tvgId,
     * so a missing channel fails the test here.
     */
    private fun url(a: PlaybackActivity, id: String) = a.vm.serverList.value.first { it.tvgId == id }.url

    /**
     * Searches depth first and returns the first match in child order. Unlike Device.find, it does
     * not skip views that are not shown. The cast throws if a view with [textId] is not a
     * TextView.
     */
    private fun find(root: View, textId: Int, text: String): View? {
        if (root.id == textId && (root as TextView).text == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), textId, text)?.let { return it }
        return null
    }

    /** The list row under [root] that holds the view [textId] showing [text], once it shows. */
    private fun row(root: View, textId: Int, text: String): View {
        // pump calls the lambda every round and stops as soon as it sees a match, so v holds the
        // view that was found.
        var v: View? = null
        assertTrue("$text shown", Device.pump(5_000) { v = find(root, textId, text); v != null })
        // Climbs from the matched view to the ancestor whose parent is the RecyclerView, which is
        // the row's item view. For this to work, [root] must lie inside a RecyclerView.
        while (v!!.parent !is RecyclerView) v = v!!.parent as View
        return v!!
    }

    /** The group titles of the rows under [root], top to bottom. */
    private fun titles(root: View): List<String> = if (root.id == R.id.tvGroupTitle) listOf((root as TextView).text.toString())
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { titles(g.getChildAt(it)) } }.orEmpty()

    /** Picks list [position] (Danh sách 1, 2) with the favourites editor's list button. */
    private fun pickList(a: PlaybackActivity, position: Int) {
        // The button opens a popup. The short pump lets it appear before ShadowApplication reports
        // it as the latest popup.
        a.findViewById<View>(R.id.btnList).performClick()
        Device.pump(200)
        // The popup's content is either the ListView itself or a group that holds it as its first
        // child. performItemClick with a null view picks the row by [position] alone.
        val items = shadowOf(a.application).latestPopupWindow.contentView as ViewGroup
        (items as? ListView ?: items.getChildAt(0) as ListView).performItemClick(null, position, 0)
        Device.pump(200)
    }

    /** Opens the channel panel (D-pad left), once a pick has closed it. */
    private fun panel(a: PlaybackActivity): View {
        // The fragment tagged group_channel must already exist, or !! throws. The first wait
        // passes only once a pick has hidden the panel, and the key press is expected to show it
        // again.
        val list = a.supportFragmentManager.findFragmentByTag("group_channel")!!
        assertTrue(Device.pump(5_000) { list.isHidden })
        // The key is handed straight to the activity's onKeyDown, so no view needs focus.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertTrue(Device.pump(5_000) { !list.isHidden })
        // Later calls search this same view, so a test can keep the root from its first call.
        return a.findViewById(R.id.channelPanel)
    }

    @Test
    fun extraChJumpsToThatChannelAndItsStreamIsFetched() {
        // The extra "htv 7" does not match the tvgId "htv7" exactly, and it still selects that
        // channel.
        val a = start("htv 7")
        assertEquals(url(a, "htv7"), playing(a))
        // server.requests records host and path without the scheme. The stream is fetched after
        // playback starts, so this needs its own wait.
        assertTrue(Device.pump(10_000) { "127.0.0.1/media/hls/htv7/master.m3u8" in server.requests })
    }

    @Test
    fun pickedChannelPlaysAndFillsTheHistoryGroupThatClearAllEmpties() {
        val a = start()
        val root = panel(a)
        // Clicking a channel row plays that channel and closes the panel, which the next panel
        // call waits for.
        row(root, R.id.tvName, "HTV9 HD").performClick()
        assertTrue(Device.pump(5_000) { playing(a) == url(a, "htv9") })
        panel(a)
        // The history group appears only after a pick, so it is looked up in the reopened panel.
        val history = row(root, R.id.tvGroupTitle, "Kênh vừa xem")
        assertTrue(find(history, R.id.tvName, "HTV9 HD") != null)
        // Clear all is itself a row in the history group, found by its tvName text.
        row(history, R.id.tvName, "Xóa tất cả").performClick()
        assertTrue(Device.pump(5_000) { find(root, R.id.tvGroupTitle, "Kênh vừa xem") == null })
        // Emptying the history leaves the channel that is playing untouched.
        assertEquals(url(a, "htv9"), playing(a))
    }

    @Test
    fun pickerEditsFavouritesWithTheirLauncherProgramAndSwitchesPlaylist() {
        val a = start()
        val root = panel(a)
        // The edit button is found through its own text inside the panel's row, and then that
        // row's button is clicked.
        row(root, R.id.btnChannel, a.getString(R.string.edit_channel)).findViewById<View>(R.id.btnChannel).performClick()
        // Reads the titles of the preview programs held by the TV provider that Device.tv
        // registered. generateSequence ends at the first null, which is normally when the cursor
        // runs out of rows.
        fun programs() = a.contentResolver.query(TvContract.PreviewPrograms.CONTENT_URI, arrayOf("title"), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertTrue(Device.pump(5_000) { a.findViewById<View>(R.id.rvLeft) != null })
        // In the editor's left list, the row's action button adds HTV9 HD to the right list and to
        // the launcher programs. In the right list, the same button removes it from both.
        row(a.findViewById(R.id.rvLeft), R.id.txtName, "HTV9 HD").findViewById<View>(R.id.btnAction).performClick()
        assertTrue(Device.pump(5_000) { a.vm.rightChannelList.value.any { it.name == "HTV9 HD" } && "HTV9 HD" in programs() })
        row(a.findViewById(R.id.rvRight), R.id.txtName, "HTV9 HD").findViewById<View>(R.id.btnAction).performClick()
        assertTrue(Device.pump(5_000) { a.vm.rightChannelList.value.none { it.name == "HTV9 HD" } && "HTV9 HD" !in programs() })

        // Position 1 is the second list. While user_cache.json is missing, picking it only shows
        // the toast checked next.
        pickList(a, 1)
        assertEquals("Bạn chưa thêm danh sách phát", ShadowToast.getTextOfLatestToast())
        val mine = listOf(Channel("Kênh riêng", "http://tv.example/rieng.m3u8"))
        // The user's list is read from this JSON file in the external files dir, so writing it and
        // picking again loads exactly these channels.
        File(a.getExternalFilesDir(null), "user_cache.json").writeText(mine.toJson())
        pickList(a, 1)
        assertTrue(Device.pump(5_000) { a.vm.serverList.value == mine })
        // leftList shows the name of the list now in use.
        assertEquals("Danh sách 2", a.findViewById<TextView>(R.id.leftList).text)
    }

    @Test
    fun aListThatLosesAGroupKeepsEveryOtherGroupInItsRow() {
        val a = start()
        val root = panel(a)
        // A pick first, so that the history group heads the list of groups.
        row(root, R.id.tvName, "HTV9 HD").performClick() // the history group comes first
        assertTrue(Device.pump(5_000) { playing(a) == url(a, "htv9") })
        panel(a)
        row(root, R.id.btnChannel, a.getString(R.string.edit_channel)).findViewById<View>(R.id.btnChannel).performClick()
        assertTrue(Device.pump(5_000) { a.findViewById<View>(R.id.btnList) != null })
        // The user's list keeps every channel except the HTV group, so that group must lose its
        // row.
        val mine = a.vm.serverList.value.filter { it.group != "HTV" }
        File(a.getExternalFilesDir(null), "user_cache.json").writeText(mine.toJson())
        pickList(a, 1)
        assertTrue(Device.pump(5_000) { a.vm.serverList.value == mine })
        // onBackPressed is deprecated, hence the suppression. Here it closes the editor, and the
        // channel panel then shows again.
        @Suppress("DEPRECATION") a.onBackPressed() // closes the editor
        Device.pump(1_000)
        // Expected result: history first, then the remaining groups in their order, with no HTV
        // row and no gap.
        assertEquals(listOf("Kênh vừa xem", "VTV", "Địa phương"), titles(root))
    }

    @Test
    fun aPlaylistUrlSavedOnTheHomeScreenGivesTheNextListAfterACachedOne() {
        // A first run leaves a cached list behind. Device.close and Device.tv reset the process
        // state, but the files and preferences stay.
        start()
        Device.close()
        Device.tv()
        val home = Device.launch<MainActivity>(Intent.CATEGORY_LEANBACK_LAUNCHER).get()
        home.findViewById<EditText>(R.id.m3u).setText(vietplayUrl) // the same channels, as DASH streams
        home.findViewById<View>(R.id.select_m3u).performClick()
        // The same home instance is passed in, so the URL entered there is the one saved before
        // the television button is clicked.
        val a = Device.fromHome<PlaybackActivity>(R.id.television, home).get()
        // The wait passes only once the whole list has been replaced by DASH streams, not when it
        // has just been merged.
        assertTrue(Device.pump(20_000) { a.vm.serverList.value.isNotEmpty() && a.vm.serverList.value.all { "/media/dash/" in it.url } })
        assertTrue(Device.pump(5_000) { "/media/dash/" in playing(a) })
        // isListUser in the "channels" preferences marks the user's list, Danh sách 2, as the one
        // in use.
        assertTrue("the user's list, Danh sách 2", a.getSharedPreferences("channels", MODE_PRIVATE).getBoolean("isListUser", false))
    }

    @Test
    fun editLinkOpensTheFavouritesEditor() {
        Device.tv()
        // The "ch" value "edit" opens the favourites editor fragment instead of a channel.
        val a = Device.start<PlaybackActivity>(Intent(Device.app, PlaybackActivity::class.java).putExtra("ch", "edit")).get()
        assertTrue(Device.pump(20_000) { a.supportFragmentManager.findFragmentByTag("channel_edit_fav") != null })
    }
}
