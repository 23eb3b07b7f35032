package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.core.type.TypeReference
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.mapper
import kotlinx.coroutines.withTimeout
import org.jsoup.nodes.Document
import java.net.URI

// link fb
/** Đây là master của content để trỏ tới 2 endpoint riêng cho audio & video */
var masterFb = ""
/** Đây chỉ có 1 segment video */
var videoFb = ""
/** Đây chỉ có 1 segment audio */
var audioFb = ""

// link daily
private val videoIdRegex = Regex("^[kx][a-zA-Z0-9]+$")
private val dailyUrl = "https://www.dailymotion.com"

// link win
var masterWin = ""

// hàm strip png
fun stripPngHeader(bytes: ByteArray): ByteArray? {
    // The marker is a zero-length IEND chunk plus its fixed CRC, so only bytes appended after a
    // standard PNG end are kept.
    val iendMarker = byteArrayOf(
        0x00, 0x00, 0x00, 0x00,             // Data Length
        0x49, 0x45, 0x4E, 0x44,             // "IEND"
        0xAE.toByte(), 0x42, 0x60, 0x82.toByte() // CRC
    )

    // The first match wins, so bytes after a later IEND stay in the returned data.
    val iendIndex = bytes.indexOfSubArray(iendMarker)

    // Nếu không tìm thấy IEND, trả về null
    if (iendIndex == -1) return null

    // Cắt mảng: lấy từ sau điểm kết thúc của IEND đến hết mảng
    return bytes.copyOfRange(iendIndex + iendMarker.size, bytes.size)
}

// Hàm bổ trợ để tìm index của mảng con trong mảng lớn
fun ByteArray.indexOfSubArray(subArray: ByteArray): Int {
    // When the array is shorter than the pattern the range is empty and the loop never runs, so -1
    // is returned; an empty pattern matches at 0.
    for (i in 0..this.size - subArray.size) {
        var match = true
        for (j in subArray.indices) {
            if (this[i + j] != subArray[j]) {
                match = false
                break
            }
        }
        if (match) return i
    }
    return -1
}

// hàm lấy link video win
fun getServerUrl(doc: Document?, label: String): List<String>? {
    if (doc == null) return null

    // Only the first script containing startStreaming is read; a result of null means no document,
    // no script, or no src starting with the label.
    return doc.select("script:containsData(function startStreaming)")
        .firstOrNull()
        ?.data()
        ?.let { js ->
            Regex("""src=["'](.*?)["']""").findAll(js)
                .map { it.groupValues[1] }
                .filter { it.isNotBlank() && it.startsWith(label) }
                .toList()
                .takeIf { it.isNotEmpty() }
        }
}
// hàm lấy link m3u8 daily
fun extractM3u8Links(text: String, baseUrl: String? = null): List<String> {
    val absoluteLinks = """https?://[^\s"'<>]+\.m3u8[^\s"'<>]*""".toRegex()
    // The lookbehind needs a quote directly before the slash, so bare relative paths are not
    // matched.
    val relativeLinks = """(?<=["'])/[^"'<>]+\.m3u8[^\s"'<>]*""".toRegex()

    val absoluteMatches = absoluteLinks.findAll(text).map { it.value.trim() }.toList()
    val relativeMatches = relativeLinks.findAll(text).map { it.value.trim() }.toList()

    // Relative links stay relative when no base URL is given; the base is used as is, so a
    // trailing slash gives a double slash.
    val finalRelativeLinks = if (baseUrl != null && relativeMatches.isNotEmpty()) {
        relativeMatches.map { link -> if (link.startsWith("/")) "$baseUrl$link" else link }
    } else relativeMatches

    // distinct keeps first-seen order, absolute links before relative ones.
    return (absoluteMatches + finalRelativeLinks).distinct()
}

// hàm lấy link win master.html
fun addMasterHtml(url: String): String {
    // Only the first query part is kept, so any text after a second question mark is dropped.
    val parts = url.split("?")
    return parts[0] + "/master.html" + if (parts.size > 1) "?" + parts[1] else ""
}
suspend fun safeRequestText(url: String, timeoutMs: Long = 3000L): String? {
    return try {
        // Throwable is caught, so a timeout or the coroutine's own cancellation also yields null.
        withTimeout(timeoutMs) { app.get(url).text }
    } catch (e: Throwable) {
        null // lỗi gì cũng null
    }
}

// để lấy link daily
suspend fun getLinkDaily(link: String): Json2KtDaily? {
    val req = getEmbedUrl(link) ?: return null

    val resp = app.get(req)

    val script = resp.document.selectFirst("script:containsData(window.__PLAYER_CONFIG__ = )")
        ?.data() ?: return null

    val config = try {
        // The JSON is cut at the first semicolon, so a semicolon inside a string value breaks
        // parsing and returns null.
        mapper.readValue(
            script.substringAfter("window.__PLAYER_CONFIG__ = ").substringBefore(";").trim(),
            object : TypeReference<Config>() {}
        )
    } catch (e: Exception) {
        null
    } ?: return null

    // The id is read from the embed URL, not from the input link.
    val videoid = getVideoId(req) ?: return null

    val v1st = config.dmInternalData.v1st
    val ts = config.dmInternalData.ts
    val embedder = config.context.embedder

    val embedUrl = "$dailyUrl/player/metadata/video/$videoid?embedder=$embedder&locale=en-US&dmV1st=$v1st&dmTs=$ts&is_native_app=0"

    // Cookies from the embed page go with the metadata request together with the original link as
    // referer.
    val resp2 = app.get(
        embedUrl,
        referer = link,
        cookies = resp.cookies
    )

    return try {
        resp2.parser!!.parseSafe(resp2.text, Json2KtDaily::class)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
fun getVideoId(url: String): String? {
    val path = URI(url).path
    // If the path has no "/video/", the whole path is tested and the regex rejects it.
    val id = path.substringAfter("/video/")
    return if (videoIdRegex.matches(id)) id else null
}
fun getEmbedUrl(url: String): String? {
    return when {
        "/embed/" in url || "/video/" in url -> url
        "geo.dailymotion.com" in url -> {
            // Anything after video= is kept, including further query parameters.
            val videoId = url.substringAfter("video=")
            "$dailyUrl/embed/video/$videoId"
        }
        else -> null
    }
}

// hàm extarct link fb
suspend fun extractFbVideoAudio(link: String): Pair<String?, String?> {
    val doc = app.get(link).document
    // The last matching script is used; an empty string makes both URLs null.
    val script = doc.select("script:containsData(requireLazy)").lastOrNull()?.data() ?: ""

    val videoRegex = Regex(
        """(?s)\["VideoDashPrefetchCache"\s*,\s*"loadVideo".*?"video"\s*:\s*\[\s*\{\s*"url"\s*:\s*"([^"]+)""""
    )
    val audioRegex = Regex(
        """(?s)\["VideoDashPrefetchCache"\s*,\s*"loadVideo".*?"audio"\s*:\s*\[\s*\{\s*"url"\s*:\s*"([^"]+)""""
    )

    // JSON-escaped slashes are undone so the URLs can be used directly.
    val videoUrl = videoRegex.find(script)?.groupValues?.get(1)?.replace("\\/", "/")
    val audioUrl = audioRegex.find(script)?.groupValues?.get(1)?.replace("\\/", "/")

    // 1) masterFb dùng endpoint .local
    masterFb = """#EXTM3U
#EXT-X-VERSION:3
#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="audio",NAME="Default Audio",DEFAULT=YES,AUTOSELECT=YES,URI="https://www.facebook.local/audiofb.m3u8"
#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS="vp09.00.50.08.00.01.01.01.00",AUDIO="audio"
https://www.facebook.local/videofb.m3u8""".trimIndent()


    // 2) videoFb
    videoFb = """
#EXTM3U
#EXT-X-VERSION:3
#EXT-X-TARGETDURATION:99999
#EXT-X-MEDIA-SEQUENCE:0
#EXTINF:97.0,
$videoUrl
#EXT-X-ENDLIST
""".trimIndent()

    // 3) audioFb
    audioFb = """
#EXTM3U
#EXT-X-VERSION:3
#EXT-X-TARGETDURATION:99999
#EXT-X-MEDIA-SEQUENCE:0
#EXTINF:97.0,
$audioUrl
#EXT-X-ENDLIST
""".trimIndent()

    // The three playlists are written even when a URL is null, in which case the segment line
    // holds "null".
    return Pair(videoUrl, audioUrl)
}
