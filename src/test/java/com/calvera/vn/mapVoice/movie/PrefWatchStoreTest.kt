/*
 * Checks PrefWatchStore's per-episode positions: saved values are clamped to the duration,
 * non-positive ones are stored as none, and at most 200 episodes are kept, the least recently
 * saved dropped first.
 */
package com.calvera.vn.mapVoice.movie

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefWatchStoreTest {
    private val store = PrefWatchStore(RuntimeEnvironment.getApplication())

    @Test
    fun savedPositionIsClampedAndZeroMeansNone() {
        // 90 000 ms past a 60 000 ms duration is clamped to 60 000.
        store.saveProgress("ep1", 90_000, 60_000)
        assertEquals(60_000L, store.loadProgress("ep1"))
        store.saveProgress("ep2", -5, 60_000)
        assertNull(store.loadProgress("ep2"))
        store.remove("ep1")
        assertNull(store.loadProgress("ep1"))
    }

    @Test
    fun atMost200EpisodesKeepTheirPositionAndTheLeastRecentlySavedGoesFirst() {
        for (i in 0..199) store.saveProgress("ep$i", 1_000L + i, 10_000)
        // Saving ep0 again makes it the most recent, so ep1 becomes the oldest.
        store.saveProgress("ep0", 5_000, 10_000) // watched again
        // The 201st episode pushes out ep1, leaving 200 stored.
        store.saveProgress("ep200", 1_200, 10_000)
        assertEquals(200, (0..200).count { store.loadProgress("ep$it") != null })
        assertEquals(1_200L, store.loadProgress("ep200"))
        assertEquals(5_000L, store.loadProgress("ep0"))
        assertNull(store.loadProgress("ep1"))
    }
}
