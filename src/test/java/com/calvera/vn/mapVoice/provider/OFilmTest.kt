/*
 * Tests OFilm against StandInServer: search, loadInfo, load and loadLink for a series of 24
 * episodes. It also checks that a query matching a genre of the picker lists that genre's first
 * page instead of searching.
 */
package com.calvera.vn.mapVoice.provider

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Media
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class OFilmTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchLoadAndLinkGiveTheStandInStream() = runBlocking {
        val hit = OFilm.search("Tiếu Lâm Tự", true).single()
        assertEquals("https://ophim1.com/phim/tieu-lam-tu", hit.url)
        assertTrue(OFilm.loadInfo(hit.url)!!.description!!.startsWith("Chuyện cười"))
        val episodes = OFilm.load(hit.url)
        assertEquals((1..24).map { "Tập $it" }, episodes.map { it.name })
        val link = OFilm.loadLink(episodes[23].data).single()
        // episodes[23] is Tập 24, so the stream id ends in 24.
        assertEquals(Media.hls(server.base, "tieu-lam-tu-thuyet-minh-24"), link.files.url)
        assertTrue("ophim1.com/phim/tieu-lam-tu" in server.requests)
    }

    @Test
    fun aGenreOfThePickerIsListedNotSearched() = runBlocking {
        assertEquals(listOf("Bóng Ma Thành Phố"), OFilm.search("kinh dị", true).map { it.title })
        // The genre is fetched from its list path at page 1.
        assertTrue("ophim1.com/v1/api/the-loai/kinh-di?page=1" in server.requests)
    }
}
