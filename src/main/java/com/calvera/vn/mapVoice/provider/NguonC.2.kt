package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.app
import org.jsoup.nodes.Element
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.zip.GZIPInputStream

fun ungzip(data: ByteArray): ByteArray = ByteArrayInputStream(data).use { bis ->
    GZIPInputStream(bis).use { gis ->
        val bos = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var len: Int
        while (gis.read(buffer).also { len = it } != -1) {
            bos.write(buffer, 0, len)
        }
        bos.toByteArray()
    }
}

suspend fun extractStreamUrl(pageUrl: String): String? {
    val response = app.get(pageUrl)
    val document = response.document
    val playerDiv: Element = document.selectFirst("div#player") ?: return null
    // A missing or whitespace-only data-obf attribute gives null rather than trying to decode it.
    val dataObf = playerDiv.attr("data-obf").takeIf { it.isNotBlank() } ?: return null
    val result = parsePlayerObf(dataObf) ?: return null
    val uri = URI(pageUrl)
    val host = uri.scheme + "://" + uri.host
    // Relative stream paths are resolved against the page's origin
    val result2 = if (result.streamUrl?.startsWith("http") != true){
        // A null streamUrl also takes this branch, giving the origin plus "/null".
        host + "/" + result.streamUrl
    } else {
        result.streamUrl
    }

    return result2
}

// Decodes through android.util.Base64, looked up by reflection
private fun base64DecodeFlexible(s: String): ByteArray? {
    return try {
        // With no android.util.Base64 on the classpath, or on malformed input, decoding yields
        // null instead of throwing.
        val android = Class.forName("android.util.Base64")
        val decode = android.getMethod("decode", String::class.java, Int::class.java)
        // Flag 0 is Base64.DEFAULT, the standard alphabet, so URL-safe input is rejected.
        decode.invoke(null, s, 0) as ByteArray
    } catch (e: Exception) {
        null
    }
}

private fun tryStringFromBase64(s: String?): String? {
    if (s == null) return null
    val trimmed = s.trim()
    val bytes = base64DecodeFlexible(trimmed) ?: return null
    return try {
        String(bytes, Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}

fun parsePlayerObf(obfBase64: String): StreamParseResult? {
    try {
        val jsonStr = tryStringFromBase64(obfBase64) ?: return null

        val root = AppUtils.tryParseJson<StreamParseC>(jsonStr) ?: return null

        val hd = root.hd
        val sub = root.sub
        val token = root.tok

        // A sub of "abc" becomes "abc.m3u8", while "abc.M3U8" is kept unchanged because the check
        // ignores case.
        val chunkList = if (sub != null) {
            if (sub.endsWith(".m3u8", ignoreCase = true)) sub else "$sub.m3u8"
        } else null

        return StreamParseResult(
            chunkList,
            hd,
            token,
        )
    } catch (e: Exception) {
        return null
    }
}
