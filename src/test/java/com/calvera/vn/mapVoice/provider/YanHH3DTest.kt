/*
 * Tests YanHH3D against StandInServer: search and load of a 30-episode vietsub series, then
 * loadLink for episode 5, which gives sources named Dailymotion, Facebook and Cloudbeta. The
 * Dailymotion URL comes through a metadata request. The Facebook and Cloudbeta playlists are
 * answered by YanHH3D's interceptor from memory, on a client with no routing.
 */
package com.calvera.vn.mapVoice.provider

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Media
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class YanHH3DTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchLoadLoadLinkAndInfo() = runBlocking {
        val hit = YanHH3D.search("rồng thần", true).single()
        assertEquals("https://yanhh3d.vip/rong-than-tu-tien", hit.url)
        val episodes = YanHH3D.load(hit.url)
        // Episode indices run from 1 to 30 with no gaps.
        assertEquals((1..30).toList(), episodes.map { it.index })
        assertTrue(episodes.all { it.label == "vietsub" })
        // The episode page's players: Dailymotion (config, then metadata), Facebook, player.cloudbeta
        val sources = YanHH3D.loadLink(episodes[4].data)
        // episodes[4] is episode 5, hence the -5 id.
        val id = "rong-than-tu-tien-5"
        assertEquals(setOf("Dailymotion", "Facebook", "Cloudbeta"), sources.map { it.serverName }.toSet())
        assertEquals(Media.hls(server.base, id), sources.single { it.serverName == "Dailymotion" }.files.url)
        assertTrue(server.requests.any { it.startsWith("www.dailymotion.com/player/metadata/video/") })
        // The Facebook and cloudbeta playlists are served by the interceptor, without a request
        val client = OkHttpClient.Builder().addInterceptor(YanHH3D.getVideoInterceptor(sources[0].files)).build()
        fun get(url: String) = client.newCall(Request.Builder().url(url).build()).execute().body.string()
        assertTrue(get(sources.single { it.serverName == "Facebook" }.files.url).contains("videofb.m3u8"))
        // The Facebook playlist points at videofb.m3u8, which in turn names the mp4 file on the
        // server.
        assertTrue(get("https://www.facebook.local/videofb.m3u8").contains(Media.mp4(server.base, id)))
        assertTrue(get(sources.single { it.serverName == "Cloudbeta" }.files.url).contains("${server.base}/media/hls/$id/720/index.m3u8"))
        assertTrue(YanHH3D.loadInfo(hit.url)!!.infoLeft!!.contains("2024"))
    }
}
