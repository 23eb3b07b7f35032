/*
 * Checks FilmViet's search, loadInfo, load and loadLink against StandInServer's catalogue, and
 * asserts which API paths were requested. One test sends the info request first to a port that
 * accepts the connection and closes it, so a pass shows loadInfo asks again. Another test checks
 * that a premium title gives no hit and that a film loads as a single "Tập Full" episode.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Media
import standin.StandIn
import standin.StandInServer
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FilmVietTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchLoadAndLinkGiveTheStandInStreams() = runBlocking {
        val hit = FilmViet.search("Hành Trình Phương Nam", true).single()
        assertTrue(FilmViet.loadInfo(hit.url)!!.infoLeft!!.contains("2023"))
        val episodes = FilmViet.load(hit.url)
        assertEquals((1..12).toList(), episodes.map { it.index })
        val links = FilmViet.loadLink(episodes[2].data)
        assertEquals(listOf(Media.dash(server.base, "hanh-trinh-phuong-nam-3") to StreamType.DASH,
            Media.hls(server.base, "hanh-trinh-phuong-nam-3") to StreamType.HLS), links.map { it.files.url to it.files.type })
        // Entries in server.requests begin at the host, with no scheme, hence the prefix match.
        assertTrue(server.requests.any { it.startsWith("api.vieon.vn/backend/cm/v5/content_detail/") })
    }

    @Test
    fun anInfoRequestThatFailsOnceIsAskedAgain() = runBlocking {
        val hit = FilmViet.search("Hành Trình Phương Nam", true).single()
        // The next request meets a server that drops it; the ones after it reach the stand-in again.
        val drop = ServerSocket(0)
        // Routed requests now go to the socket that drops them.
        System.setProperty(StandIn.PROPERTY, "http://127.0.0.1:${drop.localPort}")
        // The thread accepts one connection, closes it unanswered, and points StandIn back at the
        // real server before loadInfo asks again. If loadInfo did not retry, its null would fail
        // the !! below.
        thread { drop.accept().close(); System.setProperty(StandIn.PROPERTY, server.base); drop.close() }
        assertTrue(FilmViet.loadInfo(hit.url)!!.infoLeft!!.contains("2023"))
    }

    @Test
    fun premiumTitlesAreLeftOutAndAFilmIsOneFullEpisode() = runBlocking {
        assertTrue(FilmViet.search("Rồng Thần Tu Tiên", true).isEmpty())
        assertTrue(server.requests.any { it.startsWith("api.vieon.vn/backend/cm/v5/search?") })
        val film = FilmViet.load(FilmViet.search("Bóng Ma", true).single().url).single()
        assertEquals("Tập Full", film.name)
        // Index 1 is the HLS link, in the same DASH-then-HLS order as the first test.
        assertEquals(Media.hls(server.base, "bong-ma-thanh-pho-1"), FilmViet.loadLink(film.data)[1].files.url)
    }
}
