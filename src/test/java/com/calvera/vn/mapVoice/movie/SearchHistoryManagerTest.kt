/*
 * Checks that SearchHistoryManager keeps the newest keyword first, trims it, drops blank input,
 * and treats a repeat ignoring case as one entry moved to the front. It also checks a cap of
 * twenty entries.
 */
package com.calvera.vn.mapVoice.movie

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchHistoryManagerTest {
    @Test
    fun newestFirstWithoutDuplicatesAndAtMostTwenty() {
        val ctx = RuntimeEnvironment.getApplication()
        (1..21).forEach { SearchHistoryManager.addKeyword(ctx, "song $it") }
        // After 21 adds only song 21 down to song 2 remain; this trimmed, upper-case repeat
        // replaces "song 5" and moves to the front, so the size stays 20.
        SearchHistoryManager.addKeyword(ctx, " SONG 5 ")
        // A blank keyword adds nothing.
        SearchHistoryManager.addKeyword(ctx, "  ")
        val history = SearchHistoryManager.getHistory(ctx)
        assertEquals(listOf("SONG 5", "song 21", "song 20"), history.take(3))
        assertEquals(20, history.size)
        assertEquals("song 2", history.last())
        assertEquals(1, history.count { it.equals("song 5", ignoreCase = true) })
    }
}
