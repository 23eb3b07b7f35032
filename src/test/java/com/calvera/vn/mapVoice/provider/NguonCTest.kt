/*
 * Tests NguonC's search, loadInfo, load and loadLink against StandInServer. Separately it tests
 * parsePlayerObf, which turns base64 JSON from the player into a StreamParseResult, or null when
 * the input cannot be read.
 */
package com.calvera.vn.mapVoice.provider

import java.util.Base64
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
class NguonCTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchLoadAndLinkGiveTheStandInStream() = runBlocking {
        val hit = NguonC.search("phuong nam", true).single()
        // The hit's URL is the API path on phim.nguonc.com, passed as it is to loadInfo and load.
        assertEquals("https://phim.nguonc.com/api/hanh-trinh-phuong-nam", hit.url)
        assertEquals("Hai anh em vượt ngàn dặm về phương Nam.", NguonC.loadInfo(hit.url).description)
        val episodes = NguonC.load(hit.url)
        assertEquals(24, episodes.size)
        assertEquals("Thuyết Minh", episodes[0].label)
        val link = NguonC.loadLink(episodes[0].data).single()
        assertEquals(Media.hls(server.base, "hanh-trinh-phuong-nam-thuyet-minh-1"), link.files.url)
        // The embed page must have been asked with this exact hash.
        assertTrue("embed.nguonc.com/embed.php?hash=hanh-trinh-phuong-nam.1.1" in server.requests)
    }

    @Test
    fun playerDataDecoding() {
        // The decoded sUb value gains .m3u8, so hls/a becomes hls/a.m3u8, while hD and tOk pass
        // through unchanged.
        val obf = Base64.getEncoder().encodeToString("""{"sUb":"hls/a","hD":"h","tOk":"t"}""".toByteArray())
        assertEquals(StreamParseResult("hls/a.m3u8", "h", "t"), parsePlayerObf(obf))
        // Input that is not base64 gives null rather than an exception.
        assertNull(parsePlayerObf("@@@"))
    }
}
