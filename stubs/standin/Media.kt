// Part of the stand-in for the outside servers (see README "Stand-ins"): the media it serves itself, computed per
// request: HLS (a master playlist with two qualities, media playlists, MPEG-TS segments), DASH (an MPD over MP4
// files), MP4 files, PNG images and the update's APK (UpdateSite). A stream lasts as long as the catalogue entry
// that it is for: a song's seconds, a movie's minutes per episode; a channel has SEGMENTS segments.
package standin

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater

object Media {
    val HEIGHTS = listOf(360, 720)
    const val SEGMENTS = 3
    const val SEGMENT_SECONDS = 10

    /** Seconds of the media whose id or file name starts with a song's id or a movie's slug, else a channel's. */
    fun seconds(id: String): Int = Catalogue.data.songs.firstOrNull { id.startsWith(it.id) }?.seconds?.toInt()
        ?: Catalogue.data.movies.firstOrNull { id.startsWith("${it.slug}-") }?.let { it.minutes * 60 }
        ?: SEGMENTS * SEGMENT_SECONDS

    /** Lengths of the HLS segments of [id]: SEGMENT_SECONDS each, the last one the rest. */
    fun segments(id: String): List<Int> = seconds(id).let { total ->
        List((total + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS) { minOf(SEGMENT_SECONDS, total - it * SEGMENT_SECONDS) }
    }

    fun hls(base: String, id: String) = "$base/media/hls/$id/master.m3u8"
    fun dash(base: String, id: String) = "$base/media/dash/$id/manifest.mpd"
    fun mp4(base: String, id: String, height: Int = 720) = "$base/media/mp4/$id-$height.mp4"
    fun image(base: String, id: String) = "$base/media/img/$id.png"

    fun answer(ask: Ask): Answer? {
        val parts = ask.path.removePrefix("/media/").split('/')
        return when (parts[0]) {
            "hls" -> when {
                parts.size == 3 && parts[2] == "master.m3u8" -> Answer.text(master(), "application/vnd.apple.mpegurl")
                parts.size == 4 && parts[3] == "index.m3u8" -> Answer.text(playlist(parts[1]), "application/vnd.apple.mpegurl")
                // Every segment of every stream gets the same bytes: a program association table
                // and null packets, with no audio or video, unlike a real stream's segments, which
                // carry the media.
                parts.size == 4 && parts[3].endsWith(".ts") -> Answer(type = "video/mp2t", bytes = ts())
                else -> null
            }
            "dash" -> Answer.text(mpd(ask.base, parts[1]), "application/dash+xml")
            "mp4" -> Answer(type = "video/mp4", bytes = mp4(seconds(parts[1]), parts[1].substringAfterLast('-').substringBefore('.').toIntOrNull() ?: HEIGHTS[0]))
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

    private fun playlist(id: String) = buildString {
        appendLine("#EXTM3U")
        appendLine("#EXT-X-VERSION:3")
        appendLine("#EXT-X-TARGETDURATION:$SEGMENT_SECONDS")
        appendLine("#EXT-X-MEDIA-SEQUENCE:0")
        segments(id).forEachIndexed { i, s -> appendLine("#EXTINF:$s.0,"); appendLine("seg$i.ts") }
        appendLine("#EXT-X-ENDLIST")
    }

    private fun mpd(base: String, id: String): String {
        val seconds = seconds(id)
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

    /**
     * MP4 of [seconds]: the file type, then the movie box with one H.263 video track of [height] lines, then its
     * samples, one a second and each a sync sample, so that a player opens it and plays it to its end.
     */
    private fun mp4(seconds: Int, height: Int): ByteArray {
        fun ints(vararg v: Int) = ByteArrayOutputStream().also { b -> DataOutputStream(b).apply { v.forEach { writeInt(it) } } }.toByteArray()
        fun box(type: String, vararg body: ByteArray) = ByteArrayOutputStream().also { b ->
            DataOutputStream(b).apply { writeInt(8 + body.sumOf { it.size }); writeBytes(type); body.forEach { write(it) } }
        }.toByteArray()
        val ms = seconds * 1000
        val width = height * 16 / 9
        val sampleSize = 8
        val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0x200), "isomiso2mp41".toByteArray())
        val entry = box("s263", ByteArray(6), byteArrayOf(0, 1), ByteArray(16), ints(width shl 16 or height),
            ints(0x480000, 0x480000, 0), byteArrayOf(0, 1), ByteArray(32), byteArrayOf(0, 0x18, -1, -1),
            box("d263", "mapv".toByteArray(), byteArrayOf(0, 10, 0)))
        fun moov(dataOffset: Int) = box("moov",
            box("mvhd", ints(0, 0, 0, 1000, ms, 0x10000), byteArrayOf(1, 0), ByteArray(10), matrix, ByteArray(24), ints(2)),
            box("trak",
                box("tkhd", ints(7, 0, 0, 1, 0, ms, 0, 0, 0, 0), matrix, ints(width shl 16, height shl 16)),
                box("mdia",
                    box("mdhd", ints(0, 0, 0, 1000, ms), byteArrayOf(0x55, 0xC4.toByte(), 0, 0)),
                    box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13)),
                    box("minf", box("stbl",
                        box("stsd", ints(0, 1), entry),
                        box("stts", ints(0, 1, seconds, 1000)),
                        box("stsc", ints(0, 1, 1, seconds, 1)),
                        box("stsz", ints(0, sampleSize, seconds)),
                        box("stco", ints(0, 1, dataOffset)))))))
        val header = ftyp.size + moov(0).size + 8
        return ftyp + moov(header) + box("mdat", ByteArray(sampleSize * seconds))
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
