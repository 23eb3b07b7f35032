/*
 * Calls the movie package's app HTTP client against StandInServer in plain JUnit, without
 * Robolectric. One test checks that a hosted playlist comes back as text and as a document, and
 * that exactly one request was made. The other checks that a 404 JSON page is not successful, that
 * parsedSafe gives null and that parsed throws.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer

class AppTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun playlistHostAnswersThroughTheStandIn() = runBlocking {
        val res = app.get("https://playlist.example/channels.m3u", timeout = 10)
        assertTrue(res.isSuccessful)
        assertTrue(res.text.startsWith("#EXTM3U"))
        assertTrue(res.document.text().contains("VTV1 HD"))
        // Requests are recorded as host plus path without the scheme, and single fails unless
        // exactly one was made.
        assertEquals("playlist.example/channels.m3u", server.requests.single())
    }

    @Test
    fun missingPageIsNotSuccessfulAndItsJsonDoesNotParse() = runBlocking {
        val res = app.get("https://playlist.example/none.json")
        assertEquals(404, res.code)
        assertFalse(res.isSuccessful)
        assertNull(res.parsedSafe<Update>())
        // parsed throws on a body that does not parse, where parsedSafe returns null.
        assertTrue(runCatching { res.parsed<Update>() }.isFailure)
    }
}
