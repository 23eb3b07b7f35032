/*
 * Parses one fixed M3U text and checks the resulting channel list, the grouping and the duplicate
 * filter. The text covers an entry with full attributes, an empty display name, an option line and
 * a blank line before a URL, a name-only entry, a repeated URL and an entry with no URL.
 */
package com.calvera.vn.mapVoice

import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {
    /**
     * The HTV7 entry has nothing after its comma, so its name comes from tvg-name. The final entry
     * has no URL line and yields no channel.
     */
    private val text = """
        #EXTM3U
        #EXTINF:-1 tvg-id="vtv1" tvg-name="VTV1 HD" tvg-logo="http://img/vtv1.png" group-title="VTV",VTV1 HD
        http://s/vtv1.m3u8
        #EXTINF:-1 tvg-id="htv7" tvg-name="HTV7 HD" group-title="HTV, TP.HCM",
        #EXTVLCOPT:http-user-agent=x

        http://s/htv7.m3u8
        #EXTINF:-1,Kênh lẻ
        http://s/le.m3u8
        #EXTINF:-1 group-title="VTV",VTV1 dự phòng
        http://s/vtv1.m3u8
        #EXTINF:-1,Không có link
    """.trimIndent()

    @Test
    fun attributesNameAndUrlOfEachEntry() {
        val all = M3uParser.parse(text, false).channels
        assertEquals(listOf("VTV1 HD", "HTV7 HD", "Kênh lẻ", "VTV1 dự phòng"), all.map { it.name })
        assertEquals(Channel("VTV1 HD", "http://s/vtv1.m3u8", "http://img/vtv1.png", "VTV", "vtv1", "VTV1 HD", 0), all[0])
        assertEquals("http://s/htv7.m3u8", all[1].url)
        // A name-only entry keeps default attributes. Its index is 2, its position among the
        // parsed channels.
        assertEquals(Channel("Kênh lẻ", "http://s/le.m3u8", index = 2), all[2])
    }

    @Test
    fun groupsKeepFirstSeenOrderAndOffsets() {
        val groups = groupChannels(M3uParser.parse(text, false).channels)
        assertEquals(listOf("VTV", "HTV, TP.HCM", ""), groups.map { it.name })
        assertEquals(listOf(2, 1, 1), groups.map { it.channels.size })
        // startIndex is the running sum of the earlier groups' sizes: VTV starts at 0, the HTV
        // group at 0+2=2, and "" at 2+1=3. It is not any channel's own index.
        assertEquals(listOf(0, 2, 3), groups.map { it.startIndex })
    }

    @Test
    fun filterDropsARepeatedStreamUrl() {
        // With true, the second entry for the same URL is dropped, and the indexes of the kept
        // channels stay 0, 1 and 2.
        val kept = M3uParser.parse(text, true).channels
        assertEquals(listOf("VTV1 HD", "HTV7 HD", "Kênh lẻ"), kept.map { it.name })
        assertEquals(listOf(0, 1, 2), kept.map { it.index })
    }
}
