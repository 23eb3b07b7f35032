/*
 * Tests Xem14Net against StandInServer. search and load come first, then loadLink, which gives a
 * player URL carrying a token, then the video interceptor. The interceptor serves the kept
 * playlist for that URL from memory and passes a segment without the PNG wrapper through as it
 * came. The second test checks that a genre query loads that genre's list, with page 2 asked.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamType
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class Xem14NetTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchLoadLoadLinkAndInfo() = runBlocking {
        val hit = Xem14Net.search("hành trình", true).single()
        assertEquals("https://xem19.net/phim/hanh-trinh-phuong-nam", hit.url)
        // One list per server; the dubbed one first
        val episodes = Xem14Net.load(hit.url)
        // Twelve dubbed entries come first, then twelve Vietsub ones, so index 14 is Vietsub
        // episode 3, matching the -3 id.
        assertEquals(List(12) { "Lồng tiếng" } + List(12) { "Vietsub" }, episodes.map { it.label })
        val source = Xem14Net.loadLink(episodes[14].data).single()
        assertEquals(StreamType.HLS, source.files.type)
        assertTrue(source.files.url.startsWith("https://player.cloudbeta.win/v/hanh-trinh-phuong-nam-3?token="))
        // The player's playlist is kept and served by the interceptor for the player's URL
        val client = OkHttpClient.Builder().addInterceptor(Xem14Net.getVideoInterceptor(source.files)!!).build()
        val served = client.newCall(Request.Builder().url(source.files.url).build()).execute().body.string()
        assertEquals(Xem14Net.manifestContent.trim(), served.trim())
        // The kept playlist names the 720 variant on the server.
        assertTrue(served.contains("${server.base}/media/hls/hanh-trinh-phuong-nam-3/720/index.m3u8"))
        // A segment without the PNG wrapper is passed on as it came.
        val segment = "https://segment.cloudbeta.win/file/segment/1.html?token=1"
        // fetch routes through StandIn first and then through any interceptors given. Comparing
        // the body with and without Xem14Net's interceptor shows it leaves this segment as it is.
        fun fetch(vararg interceptors: Interceptor) = OkHttpClient.Builder().addInterceptor { it.proceed(StandIn.route(it.request())) }
            .apply { interceptors.forEach { addInterceptor(it) } }.build().newCall(Request.Builder().url(segment).build()).execute().body.string()
        assertEquals(fetch(), fetch(Xem14Net.getVideoInterceptor(source.files)!!))
        val info = Xem14Net.loadInfo(hit.url)!!
        assertTrue(info.infoLeft!!.contains("2023") && info.infoLeft!!.contains("45 phút"))
        assertEquals("Hai anh em vượt ngàn dặm về phương Nam.", info.description)
    }

    @Test
    fun mainPageTagsLoadTheirList() = runBlocking {
        assertEquals(listOf("Hành Trình Phương Nam"), Xem14Net.search("hành động", true).map { it.title })
        // The genre list is asked at page 2.
        assertTrue(server.requests.contains("xem19.net/the-loai/hanh-dong?page=2"))
    }
}
