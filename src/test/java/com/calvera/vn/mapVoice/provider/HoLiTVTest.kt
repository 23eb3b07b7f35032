/*
 * Runs HoLiTV's search, load, loadLink and loadInfo in turn against StandInServer. It checks the
 * hit's URL and episode count, the episode names, the shared recommendList as it stands after
 * load, the HLS stream named in the player script, and the info fields.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.recommendList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Catalogue
import standin.Media
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class HoLiTVTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchLoadLoadLinkAndInfo() = runBlocking {
        val hit = HoLiTV.search("hành trình", true).single()
        assertEquals("https://holitv.org/phim/hanh-trinh-phuong-nam.html", hit.url)
        assertEquals(12, hit.episodes)
        val episodes = HoLiTV.load(hit.url)
        assertEquals(12, episodes.size)
        assertEquals("Tập 02", episodes[1].name)
        // recommendList is shared state; after load it holds one entry fewer than the catalogue
        // has movies.
        assertEquals(Catalogue.data.movies.size - 1, recommendList.size)
        // The player script's JSON names the stream; its playlist is kept for the interceptor
        val source = HoLiTV.loadLink(episodes[1].data).single()
        assertEquals(StreamFile(Media.hls(server.base, "hanh-trinh-phuong-nam-2"), StreamType.HLS), source.files)
        // manifestContent is a field on HoLiTV that is filled by loadLink, so it is read only
        // after that call.
        assertTrue(HoLiTV.manifestContent.startsWith("#EXTM3U"))
        assertTrue(server.requests.contains("holitv.org/xem-phim/hanh-trinh-phuong-nam/tap-2.html"))
        val info = HoLiTV.loadInfo(hit.url)!!
        // Year and running time both come through in infoLeft.
        assertTrue(info.infoLeft!!.contains("2023") && info.infoLeft!!.contains("45 phút"))
        assertEquals("Hai anh em vượt ngàn dặm về phương Nam.", info.description)
    }
}
