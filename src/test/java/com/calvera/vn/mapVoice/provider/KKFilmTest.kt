/*
 * Checks KKFilm against StandInServer. Search returns one hit with its poster on the image host,
 * load gives one episode list per server, and loadLink gives the HLS URL of the dubbed episode 1.
 * The second test reads the episode count from the status text and checks episode names and
 * labels; each server's list starts again at Tập 1.
 */
package com.calvera.vn.mapVoice.provider

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Media
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class KKFilmTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchLoadAndLinkGiveTheStandInStream() = runBlocking {
        val hit = KKFilm.search("hanh trinh phuong nam", true).single()
        assertEquals("Hành Trình Phương Nam", hit.title)
        assertEquals("https://phimimg.com/upload/vod/hanh-trinh-phuong-nam-thumb.jpg", hit.poster)
        assertTrue(KKFilm.loadInfo(hit.url)!!.infoLeft!!.contains("2023"))
        val episodes = KKFilm.load(hit.url)
        // 24 entries: 12 episodes on each of two servers, as the second test's index 12 shows.
        assertEquals(24, episodes.size)
        val link = KKFilm.loadLink(episodes[0].data).single()
        // episodes[0] is the dubbed server's first episode, hence the thuyet-minh stream id.
        assertEquals(Media.hls(server.base, "hanh-trinh-phuong-nam-thuyet-minh-1"), link.files.url)
        assertTrue(server.requests.any { it.startsWith("phimapi.com/v1/api/tim-kiem?keyword=") })
        // The detail page is checked by exact path, so this is a membership test and not a prefix
        // match.
        assertTrue("phimapi.com/phim/hanh-trinh-phuong-nam" in server.requests)
    }

    @Test
    fun episodeNamesAndLanguageLabels() = runBlocking {
        // "Hoàn Tất (12/12)" counts 12 episodes, "Full" none; dubbed servers come first, each numbered from 1.
        val hit = KKFilm.search("Hành Trình", true).single()
        assertEquals(12, hit.episodes)
        assertTrue(hit.dubLabel && hit.subLabel)
        // A "Full" status counts no episodes, so episodes is null rather than 0 or 1.
        assertNull(KKFilm.search("Bóng Ma", true).single().episodes)
        val episodes = KKFilm.load(hit.url)
        // Index 12 is the first entry of the second server, again named Tập 1 but labelled
        // Vietsub.
        assertEquals(listOf("Tập 1", "#Hà Nội (Thuyết Minh)", "Tập 1", "#Hà Nội (Vietsub)"),
            listOf(episodes[0].name, episodes[0].label, episodes[12].name, episodes[12].label))
        assertEquals("Tập Full", KKFilm.load(KKFilm.search("Bóng Ma", true).single().url).single().name)
    }
}
