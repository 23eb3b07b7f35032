/*
 * Follows a movie search on the TV from the home screen to a played episode, and checks how
 * episode labels sort into dubbed and subtitled groups. The flow test types a title and waits for
 * all 11 provider sections. It focuses the KKFilm card to load its details, opens it, then picks
 * episode 2 and checks which URL the player and the StandInServer saw. The second test runs
 * TmFilter and SubFilter over one flow of labels and checks labelToLang on null.
 */
package com.calvera.vn.mapVoice.movie

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.Device
import com.calvera.vn.mapVoice.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Catalogue
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MovieFlowTest {
    private val server = StandInServer().start()

    @After
    fun stop() {
        Device.close()
        server.stop()
    }

    @Test
    fun typedTitleFindsItAndAnEpisodePlaysTheSourceStream() {
        Device.tv()
        val activity = Device.fromHome<PlaybackActivity>(R.id.watch_movie).get()
        // The pump lets the screen settle before text is typed into the search bar.
        Device.pump(3_000)
        val bar = activity.findViewById<EditText>(R.id.search_bar)
        bar.setText("Hành Trình")
        // The Done action on the bar is what starts the search.
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val sections = activity.findViewById<RecyclerView>(R.id.tvSections)
        // The adapter holds one item more than the sections that have movies; empty sections get
        // no row, so the count confirms all results reached the list.
        assertTrue(Device.pump(30_000) { activity.vm.sections.value.let { all -> all.size == 11 && sections.adapter!!.itemCount == 1 + all.count { it.movies.isNotEmpty() } } })
        // Positions are shifted by one for that extra item, so this scrolls to the KKFilm row.
        sections.scrollToPosition(1 + activity.vm.sections.value.filter { it.movies.isNotEmpty() }.indexOfFirst { it.provider == "KKFilm" })
        Device.pump(1_000)
        val row = Device.find(sections, "KKFilm")!!.parent as View
        // The title view has no listener, so the walk finds its first clickable ancestor: the
        // card.
        val card = generateSequence(Device.find(row, "Hành Trình Phương Nam")!!) { it.parent as? View }.first { it.hasOnClickListeners() }
        // A focused card's details (its source's loadInfo) show in the row's info panel, as on a TV's landscape screen.
        card.requestFocus()
        val info = row.findViewById<TextView>(R.id.tvInfoRight)
        // The info panel must show the catalogue's description for this movie, loaded when the
        // card gains focus.
        assertTrue(Device.pump(10_000) { info.isShown && info.text == Catalogue.data.movie("hanh-trinh-phuong-nam")!!.description })
        card.performClick()

        assertTrue(Device.pump(10_000) { activity.vm.episodes.value.isNotEmpty() && activity.player.currentMediaItem != null })
        // The provider object's class name shows which source the episode list came from.
        assertEquals("KKFilm", activity.vm.providerObj.value.javaClass.simpleName)
        activity.findViewById<View>(R.id.btnEpisodes).performClick()
        activity.window.decorView.requestLayout() // the frame a device draws anyway
        Device.pump(1_000)
        Device.find(activity.window.decorView, "Tập 2")!!.performClick()
        // Picking the second episode switches the player to a media id ending in -2/master.m3u8.
        assertTrue(Device.pump(10_000) { activity.player.currentMediaItem?.mediaId?.endsWith("-2/master.m3u8") == true })
        // The server must also receive that playlist request, so the stream was fetched rather
        // than only set.
        assertTrue(Device.pump(5_000) { server.requests.any { it.endsWith("-2/master.m3u8") } })
    }

    @Test
    fun dubbedAndSubtitledEpisodesAreTold() = runBlocking {
        // Each episode uses its label both as label and as last field, so only the label decides
        // its group.
        fun ep(label: String) = Episode("P", "t", label, "1", 1, label)
        val all = listOf(ep("Thuyết Minh"), ep("#Hà Nội (Lồng Tiếng)"), ep("Vietsub"), ep("Phụ đề Việt"), ep("RAW"), ep("Vietsub + Thuyết minh"))
        // TmFilter keeps the dubbed labels regardless of case, including the one that is also
        // subtitled.
        assertEquals(listOf("Thuyết Minh", "#Hà Nội (Lồng Tiếng)", "Vietsub + Thuyết minh"), TmFilter(flowOf(all)).first().map { it.label })
        // SubFilter keeps subtitle-only labels and drops the combined one; RAW falls in neither
        // group.
        assertEquals(listOf("Vietsub", "Phụ đề Việt"), SubFilter(flowOf(all)).first().map { it.label })
        assertEquals(EpisodesPanelFragment.Lang.OTHER, labelToLang(null))
    }
}
