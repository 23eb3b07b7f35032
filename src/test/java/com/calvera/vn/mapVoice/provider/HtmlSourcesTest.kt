/*
 * Tests the sources MotChill, FilmMoi and BluFilm end to end against StandInServer: search, load,
 * loadInfo and loadLink. It then plays the resulting URL through each source's video interceptor.
 * play builds an OkHttp client whose first interceptor reroutes outside hosts through
 * StandIn.route and whose second is the source's own. Its body text therefore covers both what the
 * interceptor serves from memory and what is fetched over the network. The last test clears each
 * source's cachedMainUrl by reflection so getRealMainUrl probes again: first with the server
 * reachable, then with StandIn pointed at a closed port to reach the fallback domains.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.recommendList
import com.calvera.vn.mapVoice.movie.proxyImage
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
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
class HtmlSourcesTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    /**
     * Entries in server.requests begin at the host, with no scheme.
     */
    private fun asked(prefix: String) = server.requests.any { it.startsWith(prefix) }

    /** The player's request for [url] through the source's interceptor (outside hosts routed to the stand-in). */
    private fun play(interceptor: Interceptor?, url: String): String =
        OkHttpClient.Builder().addInterceptor { it.proceed(StandIn.route(it.request())) }.addInterceptor(interceptor!!)
            .build().newCall(Request.Builder().url(url).build()).execute().use { it.body.string() }

    /**
     * Drops the last path part of the HLS URL and appends 720/seg0.ts, so for base/name.m3u8 the
     * result is base/720/seg0.ts.
     */
    private fun segment(id: String) = "${Media.hls(server.base, id).substringBeforeLast('/')}/720/seg0.ts"

    @Test
    fun motChillSearchLoadAndDecryptedLink() = runBlocking {
        val hit = MotChill.search("hành trình", true).single()
        assertEquals(12, hit.episodes)
        // This hit is dubbed only: dubLabel is set and subLabel is not.
        assertTrue(hit.dubLabel && !hit.subLabel)
        val episodes = MotChill.load(hit.url)
        assertEquals((1..12).toList(), episodes.map { it.index })
        // After MotChill.load, the shared recommendList holds 3 entries.
        assertEquals(3, recommendList.size)
        val file = MotChill.loadLink(episodes[1].data).single().files
        assertEquals(Media.hls(server.base, "hanh-trinh-phuong-nam-2"), file.url)
        assertTrue(asked("motchill.site/xem/hanh-trinh-phuong-nam/tap-2"))
        val info = MotChill.loadInfo(hit.url)!!
        assertTrue(info.infoLeft!!.contains("2023") && info.infoLeft!!.contains("Việt Nam"))
        assertEquals("Hai anh em vượt ngàn dặm về phương Nam.", info.description)
    }

    @Test
    fun filmMoiSearchLoadAndLinkThroughBothPlayers() = runBlocking {
        val hit = FilmMoi.search("hanh trinh", true).single()
        assertEquals(12, hit.episodes)
        val episodes = FilmMoi.load(hit.url)
        // With 12 episodes for each label and Vietsub listed first, index 12 is the first Thuyết
        // Minh episode.
        assertEquals(listOf("Vietsub", "Thuyết Minh"), episodes.map { it.label }.distinct())
        assertEquals("Hai anh em vượt ngàn dặm về phương Nam.", FilmMoi.loadInfo(hit.url).description)
        // Server 0: the DASH player's redirect carries base64 JSON segments; server 1: the iframe player's
        // loadserver.php holds reversed base64 JSON naming the playlist. Both are served from memory by the interceptor.
        listOf(episodes[0], episodes[12]).forEach { ep ->
            val file = FilmMoi.loadLink(ep.data).single().files
            // The URL is the failure message, so a failing run shows what was returned.
            assertTrue(file.url, file.url.startsWith("https://phimmoichill.site/"))
            // episodes[0] and episodes[12] are each label's episode 1, so both players' playlists
            // must name the same episode 1 segment.
            assertTrue(play(FilmMoi.getVideoInterceptor(file), file.url).contains(segment("hanh-trinh-phuong-nam-1")))
        }
        assertTrue(asked("phimmoichill.site/chillsplayer.php"))
        assertTrue(asked("dash.motchills.net/raw/1/manifest.mpd"))
        assertTrue(asked("player.phimmoichill.site/loadserver.php?id=1"))
    }

    @Test
    fun bluFilmSearchLoadLinkAndSubtitleFix() = runBlocking {
        val hit = BluFilm.search("bong ma", true).single()
        // Posters are wrapped in the images.weserv.nl proxy, and the proxied url parameter must
        // point back at the server.
        assertTrue(hit.poster.startsWith("https://images.weserv.nl/?url="))
        assertTrue(hit.poster.toHttpUrl().queryParameter("url")!!.startsWith(server.base))
        // The image URL reaches the proxy whole, query included; an item without one gives the site's root.
        assertEquals("https://img.example/p.jpg?w=2&h=3", proxyImage("https://img.example/p.jpg?w=2&h=3").toHttpUrl().queryParameter("url"))
        assertEquals("https://bluphim.site/", BluFilm.getMovieUrl(""))
        val episodes = BluFilm.load(hit.url)
        assertEquals(listOf("Tập 01"), episodes.map { it.name })
        assertTrue(BluFilm.loadInfo(hit.url).infoLeft!!.contains("2022"))
        val file: StreamFile = BluFilm.loadLink(episodes[0].data).single().files
        assertEquals(Media.hls(server.base, "bong-ma-thanh-pho-1"), file.url)
        // loadLink must have asked the embed page for this title's episode 1.
        assertTrue(asked("player.bluphim.site/embed/bong-ma-thanh-pho/1"))
        // The interceptor drops the byte-order mark and joins each cue number to its time line.
        val srt = play(BluFilm.getVideoInterceptor(file), file.subtitles.single().url)
        // The whole body is the failure message. The cue number must be followed by a bare \n,
        // while the time line keeps its \r\n ending.
        assertTrue(srt, srt.startsWith("1\n00:00:00,000 --> 00:00:10,000\r\n"))
    }

    @Test
    fun mainPageTagsListTheSitesGenrePages() = runBlocking {
        assertEquals(listOf("Bóng Ma Thành Phố"), MotChill.search("kinh dị", true).map { it.title })
        assertEquals(listOf("Tiếu Lâm Tự", "Rồng Thần Tu Tiên"), BluFilm.search("trung quốc", true).map { it.title })
        // MotChill asks its genre path, while BluFilm asks a country path with page 1 in it.
        assertTrue(asked("motchill.site/the-loai/kinh-di/") && asked("bluphim.site/quoc-gia/trung-quoc/page/1"))
        // Later pages of a genre go through the site's search form.
        assertTrue(MotChill.loadMainPage("hành động", 2).isEmpty())
        // Page 2 is asked with phim_theloai set to the genre slug and page=2, and gives an empty
        // list here.
        assertTrue(asked("motchill.site/index.php?do=phim&act=searchs&phim_theloai=hanh-dong&page=2"))
    }

    @Test
    fun baseUrlComesFromTheProbeRedirectElseTheFallback() = runBlocking {
        // Each source object's cachedMainUrl is reset through reflection; set(null, null) works
        // because the backing field of a Kotlin object's property is static.
        fun reset(vararg sources: Any) = sources.forEach {
            it.javaClass.getDeclaredField("cachedMainUrl").apply { isAccessible = true }.set(null, null)
        }
        reset(MotChill, FilmMoi, BluFilm)
        // With the server reachable, each source's probe is followed and gives its base URL.
        assertEquals("https://motchill.site", MotChill.getRealMainUrl())
        assertEquals("https://phimmoichill.site", FilmMoi.getRealMainUrl())
        assertEquals("https://bluphim.site", BluFilm.getRealMainUrl())
        // Each source probes its own domain.
        assertTrue(asked("phimlongtieng.link/") && asked("phimmoiplus.net/") && asked("bluphim3.com/"))
        reset(FilmMoi, BluFilm)
        // Port 1 refuses the connection, so the probes fail and getRealMainUrl returns each
        // source's fallback.
        System.setProperty(StandIn.PROPERTY, "http://127.0.0.1:1")
        assertEquals("https://phimmoichill.bz", FilmMoi.getRealMainUrl())
        assertEquals("https://bluphim4.com", BluFilm.getRealMainUrl())
        // The caches are cleared again so the fallback values do not carry over into other tests
        // on these shared objects.
        reset(FilmMoi, BluFilm)
    }
}
