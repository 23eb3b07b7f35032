// Part of the stand-in for the outside servers (see README "Stand-ins"): the media it serves itself, computed per
// request: HLS (a master playlist with two qualities, media playlists, MPEG-TS segments), DASH (an MPD over MP4
// files), MP4 files, PNG images and the update's APK (UpdateSite).
package standin

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater

object Media {
    val HEIGHTS = listOf(360, 720)
    const val SEGMENTS = 3
    const val SEGMENT_SECONDS = 4

    fun hls(base: String, id: String) = "$base/media/hls/$id/master.m3u8"
    fun dash(base: String, id: String) = "$base/media/dash/$id/manifest.mpd"
    fun mp4(base: String, id: String, height: Int = 720) = "$base/media/mp4/$id-$height.mp4"
    fun image(base: String, id: String) = "$base/media/img/$id.png"

    fun answer(ask: Ask): Answer? {
        val parts = ask.path.removePrefix("/media/").split('/')
        return when (parts[0]) {
            "hls" -> when {
                parts.size == 3 && parts[2] == "master.m3u8" -> Answer.text(master(), "application/vnd.apple.mpegurl")
                parts.size == 4 && parts[3] == "index.m3u8" -> Answer.text(playlist(), "application/vnd.apple.mpegurl")
                parts.size == 4 && parts[3].endsWith(".ts") -> Answer(type = "video/mp2t", bytes = ts())
                else -> null
            }
            "dash" -> Answer.text(mpd(ask.base, parts[1]), "application/dash+xml")
            "mp4" -> Answer(type = "video/mp4", bytes = mp4())
            "img" -> Answer(type = "image/png", bytes = png(parts[1].substringBefore('.')))
            "apk" -> Answer(type = "application/vnd.android.package-archive", bytes = UpdateSite.apk())
            else -> null
        }
    }

    private fun master() = buildString {
        appendLine("#EXTM3U")
        HEIGHTS.forEach { h ->
            appendLine("#EXT-X-STREAM-INF:BANDWIDTH=${h * 2000},RESOLUTION=${h * 16 / 9}x$h")
            appendLine("$h/index.m3u8")
        }
    }

    private fun playlist() = buildString {
        appendLine("#EXTM3U")
        appendLine("#EXT-X-VERSION:3")
        appendLine("#EXT-X-TARGETDURATION:$SEGMENT_SECONDS")
        appendLine("#EXT-X-MEDIA-SEQUENCE:0")
        repeat(SEGMENTS) { appendLine("#EXTINF:$SEGMENT_SECONDS.0,"); appendLine("seg$it.ts") }
        appendLine("#EXT-X-ENDLIST")
    }

    private fun mpd(base: String, id: String): String {
        val seconds = SEGMENTS * SEGMENT_SECONDS
        val video = HEIGHTS.joinToString("") { h ->
            """<Representation id="v$h" bandwidth="${h * 2000}" width="${h * 16 / 9}" height="$h" codecs="avc1.4d401f" mimeType="video/mp4"><BaseURL>${mp4(base, id, h)}</BaseURL></Representation>"""
        }
        return """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT${seconds}S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-on-demand:2011">
<Period><AdaptationSet contentType="video">$video</AdaptationSet>
<AdaptationSet contentType="audio" lang="vi"><Representation id="a" bandwidth="128000" codecs="mp4a.40.2" mimeType="audio/mp4" audioSamplingRate="44100"><BaseURL>$base/media/mp4/$id-audio.mp4</BaseURL></Representation></AdaptationSet>
</Period></MPD>
"""
    }

    /** MPEG-TS: a program association table, then null packets. */
    private fun ts(): ByteArray {
        val out = ByteArrayOutputStream()
        val pat = ByteArray(188) { 0xFF.toByte() }
        byteArrayOf(0x47, 0x40, 0x00, 0x10, 0x00, 0x00, 0xB0.toByte(), 0x0D, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00,
            0x00, 0x01, 0xE1.toByte(), 0x00).copyInto(pat)
        out.write(pat)
        repeat(20) { out.write(ByteArray(188).also { p -> p[0] = 0x47; p[1] = 0x1F; p[2] = 0xFF.toByte(); p[3] = 0x10 }) }
        return out.toByteArray()
    }

    /** MP4: ftyp and a movie header with no tracks. */
    private fun mp4(): ByteArray {
        fun box(type: String, body: ByteArray) = ByteArrayOutputStream().also { b ->
            DataOutputStream(b).apply { writeInt(8 + body.size); writeBytes(type); write(body) }
        }.toByteArray()
        val ftyp = box("ftyp", "isom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isomiso2mp41".toByteArray())
        val mvhd = ByteArrayOutputStream().also { b ->
            DataOutputStream(b).apply {
                writeInt(0); writeInt(0); writeInt(0); writeInt(1000); writeInt(SEGMENTS * SEGMENT_SECONDS * 1000)
                writeInt(0x00010000); writeShort(0x0100); write(ByteArray(10))
                intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach { writeInt(it) }
                write(ByteArray(24)); writeInt(2)
            }
        }.toByteArray()
        return ftyp + box("moov", box("mvhd", mvhd))
    }

    /** A 16x16 PNG of one colour, computed from the name. */
    fun png(name: String): ByteArray {
        val rgb = name.hashCode().let { byteArrayOf((it shr 16).toByte(), (it shr 8).toByte(), it.toByte()) }
        val raw = ByteArrayOutputStream().apply { repeat(16) { write(0); repeat(16) { write(rgb) } } }.toByteArray()
        fun chunk(type: String, data: ByteArray): ByteArray {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }.value
            return ByteArrayOutputStream().also { b ->
                DataOutputStream(b).apply { writeInt(data.size); writeBytes(type); write(data); writeInt(crc.toInt()) }
            }.toByteArray()
        }
        val ihdr = ByteArrayOutputStream().also { b ->
            DataOutputStream(b).apply { writeInt(16); writeInt(16); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }.toByteArray()
        val deflater = Deflater().apply { setInput(raw); finish() }
        val idat = ByteArray(4096).let { buf -> buf.copyOf(deflater.deflate(buf)) }
        return byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10) +
            chunk("IHDR", ihdr) + chunk("IDAT", idat) + chunk("IEND", ByteArray(0))
    }
}
