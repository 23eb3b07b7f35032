/*
 * Tests SieuTamFilm against StandInServer. In search and load, two servers listing the same
 * episodes merge into one entry per number; loadLink returns one source per embedded player;
 * loadInfo takes the TMDB details over a short site plot. Three further tests run helpers on their
 * own: episode links stored as HTML entities of each code XOR 42, a packed player script whose
 * file path is resolved against ssplay.net, and the domain probe with its fallback after
 * cachedMainUrl is cleared by reflection.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamType
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Media
import standin.StandIn
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SieuTamFilmTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    /**
     * Unlike the other files, this asked asserts on its own, with the prefix as the failure
     * message.
     */
    private fun asked(prefix: String) = assertTrue(prefix, server.requests.any { it.startsWith(prefix) })

    @Test
    fun searchLoadLoadLinkAndInfo() = runBlocking {
        val hit = SieuTamFilm.search("tiếu lâm", true).single()
        assertEquals("Tiếu Lâm Tự", hit.title)
        assertTrue(hit.dubLabel)
        // Two servers list the same 24 episodes: one entry each
        val episodes = SieuTamFilm.load(hit.url)
        // Each episode's data is its number as a string, from "1" to "24".
        assertEquals((1..24).map { "$it" }, episodes.map { it.data })
        val id = "tieu-lam-tu-3"
        // The sources are compared as a set, so their order does not matter. The server named OK
        // gives both an HLS and a DASH file for the same id.
        assertEquals(
            setOf(
                "OK" to StreamFile(Media.hls(server.base, id), StreamType.HLS),
                "OK" to StreamFile(Media.dash(server.base, id), StreamType.DASH),
                "ST" to StreamFile(Media.hls(server.base, id), StreamType.HLS),
                "SG" to StreamFile(Media.mp4(server.base, id), StreamType.MP4),
                "MU" to StreamFile(Media.hls(server.base, id), StreamType.HLS),
            ),
            SieuTamFilm.loadLink(episodes[2].data).map { it.serverName to it.files }.toSet()
        )
        asked("ok.ru/videoembed/$id")
        // The SG player page is asked with its server name in the query.
        asked("ssplay.net/v/$id.html?server=SG")
        // A short site plot gives way to the title details
        val info = SieuTamFilm.loadInfo(hit.url)!!
        assertTrue(info.infoLeft!!.contains("2021") && info.infoLeft!!.contains("40 phút"))
        assertEquals("Chuyện cười nơi ngôi chùa trên núi.", info.description)
        // The details come from a TMDB tv search.
        asked("api.themoviedb.org/3/search/tv?query=Laughing")
    }

    @Test
    fun episodeLinkDataIsTheUrlXor42() {
        // Builds an episodeGroup div whose data-episodes is a JSON array alternating link and
        // episode number. Each character of a link is written as a numeric entity of its code XOR
        // 42; for example h, code 104, becomes &#66;. Jsoup unescapes the entities, so
        // getEpisodeServer receives the XOR'd characters.
        fun group(vararg urls: String) = Jsoup.parse("""<div class="episodeGroup" data-server="OK" data-episodes="[${
            urls.mapIndexed { i, u -> "&quot;${u.map { "&#${it.code xor 42};" }.joinToString("")}&quot;,&quot;${i + 1}&quot;" }.joinToString(",")
        }]"></div>""")
        val eps = getEpisodeServer(group("https://ok.ru/videoembed/9", "https://short.ink/x"))
        assertEquals(listOf("1", "2"), eps.map { it.epNum })
        // The ok.ru link decodes back to itself, while the short.ink one decodes to an empty
        // string.
        assertEquals(listOf("https://ok.ru/videoembed/9", ""), eps.map { decodeXorAndBase64FromUrlParam(it.linkEmbed) })
    }

    @Test
    fun packedPlayerScriptNamesTheFile() {
        // The packed eval's function returns its template unchanged. extractFileEval must still
        // fill in the word list and make the file path absolute on ssplay.net.
        val packed = "eval(function(p,a,c,k,e,d){return p}('0.1({2:[{\"3\":\"/4/5.6\"}]})',62,7," +
            "'playerInstance|setup|sources|file|hls|a1|m3u8'.split('|'),0,{}))"
        val doc = Jsoup.parse("<script>$packed</script>")
        assertEquals("https://ssplay.net/hls/a1.m3u8", extractFileEval(doc))
    }

    @Test
    fun domainProbeRedirectsElseFallsBack() = runBlocking {
        // cachedMainUrl is reset to null through reflection so getRealMainUrl probes again.
        val cached = SieuTamFilm::class.java.getDeclaredField("cachedMainUrl").apply { isAccessible = true }
        cached.set(SieuTamFilm, null)
        assertEquals("https://www.sieutamphim.pro", SieuTamFilm.getRealMainUrl())
        asked("www.sieutamphim.org/")
        cached.set(SieuTamFilm, null)
        System.setProperty(StandIn.PROPERTY, "http://127.0.0.1:1")
        // With StandIn at port 1 the probe fails and the same URL comes back as the fallback.
        assertEquals("https://www.sieutamphim.pro", SieuTamFilm.getRealMainUrl())
        // Only the first probe reached the server, so exactly one request to the probe domain is
        // recorded.
        assertEquals(1, server.requests.count { it.startsWith("www.sieutamphim.org") })
    }
}
