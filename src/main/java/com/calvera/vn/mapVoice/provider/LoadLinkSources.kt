package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.extractDriveFileId
import com.calvera.vn.mapVoice.movie.extractDriveStreamsFromGetVideoInfo
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The link loaders of SieuTamFilm's loadLinkFetch, one per embed host; each one adds the streams of
// its link (null: the episode has none on that host) to the shared list.

fun streamCSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadEmbedM3u8("StreamC", url, sources) }
/**
 * Each loader adds nothing for a null or blank link.
 */
fun kkPhimSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadEmbedM3u8("KKPhim", url, sources) }
fun ssplayStSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadSsplay("ST", url, sources) }
fun ssplaySgSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadSsplay("SG", url, sources) }
fun ssplayMuSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadSsplay("MU", url, sources) }
/**
 * OK links are added as they are, with no request: HLS here and DASH below.
 */
fun okHlsSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { url?.let { sources.addStream("OK", it, StreamType.HLS) } }
fun okDashSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { url?.let { sources.addStream("OK", it, StreamType.DASH) } }
fun bloggerSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadEmbedM3u8("Blogger", url, sources) }
fun sibnetSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadEmbedM3u8("Sibnet", url, sources) }
fun vkSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadEmbedM3u8("VK", url, sources) }
fun vevoSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadEmbedM3u8("Vevo", url, sources) }
fun helvidSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadEmbedM3u8("Helvid", url, sources) }

// Google Drive: the file's streams from get_video_info (MP4)
fun driveSource(url: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = {
    url?.let { extractDriveFileId(it) }?.let { id ->
        withContext(Dispatchers.IO) { extractDriveStreamsFromGetVideoInfo(id) }
            .forEach { (_, link) -> sources.addStream("Drive", link, StreamType.MP4) }
    }
}

/** Adds a stream to a list that several link loaders fill at the same time. */
internal fun ArrayList<StreamSource>.addStream(server: String, url: String, type: StreamType) {
    // The lock is the list itself, so any other access to the list while loaders run has to
    // synchronize on it too.
    synchronized(this) { add(StreamSource(server, StreamFile(url, type))) }
}

/** An ssplay.net server page (ST, SG, MU): its packed player script names the file. */
internal suspend fun loadSsplay(server: String, href: String?, sources: ArrayList<StreamSource>) {
    // A missing or blank page adds nothing.
    if (href.isNullOrBlank()) return
    // The page is requested with an ssplay.net referer. A script that names no file adds nothing.
    val file = extractFileEval(app.get(href, referer = "https://ssplay.net/").document) ?: return
    // The type goes by the path without the query: "a.mp4?t=1" is MP4, anything else is HLS.
    val type = if (file.substringBefore('?').endsWith(".mp4")) StreamType.MP4 else StreamType.HLS
    sources.addStream(server, file, type)
}

/** A player link that is a playlist itself, or an embed page that names its playlists (.m3u8). */
internal suspend fun loadEmbedM3u8(server: String, link: String?, sources: ArrayList<StreamSource>) {
    if (link.isNullOrBlank()) return
    // A link that is already a playlist is added without a request.
    if (link.substringBefore('?').endsWith(".m3u8")) return sources.addStream(server, link, StreamType.HLS)
    // If the page can't be read, nothing is added.
    val text = safeRequestText(link) ?: return
    val origin = URI(link).let { "${it.scheme}://${it.host}" }
    extractM3u8Links(text, origin).forEach { sources.addStream(server, it, StreamType.HLS) }
}
