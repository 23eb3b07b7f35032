/*
 * Requests a play response, parses it and turns each non-blank H.264 or H.265 DASH or HLS link
 * into a StreamSource that shares one subtitle list and a referer header. Sources come out in the
 * order Dash264, Dash265, H264, H265, and an empty body gives an empty list.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.Subtitle
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.mapper

suspend fun fetchLinks(url: String): List<StreamSource> {
    val response = app.get(url).text
    val json = try {
        if (response != null) mapper.readValue(response, PlayResponseTypeReference())
        else null
    } catch (e: Exception) {
        // A body that doesn't parse fails the attempt, so the retry wrapper asks again.
        throw e
    }

    // Lowercasing lets any capitalisation of the title match; only the first match is kept, and no
    // match or a null uri leaves the list empty.
    val subtitles = json?.subtitles
        ?.firstOrNull { it.title?.lowercase() == "tiếng việt" }
        ?.uri
        ?.let { listOf(Subtitle(it, "Vietnamese")) }
        ?: emptyList()

    val headers = mapOf("referer" to "https://api.vieon.vn/")

    val candidates = listOf(
        Triple("Dash264", json?.playLinks?.h264?.dash, StreamType.DASH),
        Triple("Dash265", json?.playLinks?.h265?.dash, StreamType.DASH),
        Triple("H264",    json?.playLinks?.h264?.hls,  StreamType.HLS),
        Triple("H265",    json?.playLinks?.h265?.hls,  StreamType.HLS),
    )

    // Null or blank links are dropped, so a response with only an h264 HLS link yields one source,
    // named H264.
    return candidates.mapNotNull { (name, link, type) ->
        val safeLink = link?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        StreamFile(
            url = safeLink,
            type = type,
            subtitles = subtitles,
            headers = headers
        ).let { StreamSource(serverName = name, files = it) }
    }
}
