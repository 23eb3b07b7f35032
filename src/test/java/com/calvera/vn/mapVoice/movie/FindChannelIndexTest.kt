/*
 * Checks the order in which findChannelIndex tries its matches over a fixed list of four channels:
 * tvg-id and name equality first, then accent-free names without "kênh", tvg-name, prefix and
 * substring. Queries with no match give null.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FindChannelIndexTest {
    /**
     * Order matters: VTV10 comes before VTV1 HD, so a prefix match tried first would return 0 for
     * "VTV1" instead of 1.
     */
    private val list = listOf(
        Channel("VTV10", "u0"),
        Channel("VTV1 HD", "u1", tvgId = "vtv1"),
        Channel("Vĩnh Long 1", "u2", tvgName = "THVL1"),
        Channel("HTV7 HD", "u3"),
    )

    @Test
    fun stricterMatchesComeFirstOverNormalisedNames() {
        assertEquals(1, findChannelIndex("VTV1", list))             // tvg-id before VTV10's prefix
        assertEquals(0, findChannelIndex("vtv 10", list))           // name equality
        assertEquals(2, findChannelIndex("Kênh Vĩnh Long 1", list)) // no accents, no "kênh"
        assertEquals(2, findChannelIndex("thvl1", list))            // tvg-name
        assertEquals(3, findChannelIndex("htv", list))              // prefix
        assertEquals(1, findChannelIndex("1 HD", list))             // substring
        // "Edit" gives 1000, a value outside the four list indices, so the lookup handles this
        // query apart from the channel matching.
        assertEquals(1000, findChannelIndex("Edit", list))
        assertNull(findChannelIndex("?!", list))
        assertNull(findChannelIndex("sctv", list))
    }
}
