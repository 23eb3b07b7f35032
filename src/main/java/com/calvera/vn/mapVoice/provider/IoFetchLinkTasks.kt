package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.app

// The link loaders of YanHH3D's ioFetchLink, one per player server; each one adds the streams of its
// links (null: the episode has none on that server) to the shared list.

// player.cloudbeta ("link win"): the master playlist is <link>/master.html; the interceptor serves
// it as masterwin.m3u8
fun cloudbetaTask(links: List<String>?, sources: ArrayList<StreamSource>, episodeUrl: String): suspend () -> Unit = {
    links?.firstOrNull()?.let { link ->
        masterWin = app.get(addMasterHtml(link), referer = episodeUrl).text
        // masterWin is filled before the stream is added, so the interceptor has the playlist when
        // it is asked for. Only the first link is used, and its query is dropped from the stream
        // URL.
        sources.addStream("Cloudbeta", "${link.substringBefore('?')}/masterwin.m3u8", StreamType.HLS)
    }
}

/**
 * Every link of the server is tried, and each one that names playlists adds them under the
 * server's name.
 */
fun abyssTask(links: List<String>?, sources: ArrayList<StreamSource>, episodeUrl: String): suspend () -> Unit = {
    links?.forEach { loadEmbedM3u8("Abyss", it, sources) }
}

fun okCdnTask(links: List<String>?, sources: ArrayList<StreamSource>, episodeUrl: String): suspend () -> Unit = {
    links?.forEach { loadEmbedM3u8("OkCDN", it, sources) }
}

fun fbCdnTask(links: List<String>?, sources: ArrayList<StreamSource>, episodeUrl: String): suspend () -> Unit = {
    links?.forEach { loadEmbedM3u8("FbCDN", it, sources) }
}

// Dailymotion: the playlists of the video's metadata
fun dailymotionTask(links: List<String>?, sources: ArrayList<StreamSource>): suspend () -> Unit = {
    links?.forEach { link ->
        getLinkDaily(link)?.qualities?.auto?.forEach { auto ->
            auto.url?.let { sources.addStream("Dailymotion", it, StreamType.HLS) }
        }
    }
}

// Facebook: the video and audio of the page, served by the interceptor as masterfb.m3u8
fun facebookTask(links: List<String>?, episodeUrl: String, sources: ArrayList<StreamSource>): suspend () -> Unit = {
    links?.firstOrNull()?.let { link ->
        val (videoUrl, _) = extractFbVideoAudio(link)
        // The URL is a fixed local address that the interceptor answers. It is added only when the
        // page yielded a video URL.
        if (videoUrl != null) sources.addStream("Facebook", "https://www.facebook.local/masterfb.m3u8", StreamType.HLS)
    }
}

/**
 * The three ssplay tasks differ only in the server label they add under.
 */
fun ssplayStTask(href: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadSsplay("ST", href, sources) }
fun ssplaySgTask(href: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadSsplay("SG", href, sources) }
fun ssplayMuTask(href: String?, sources: ArrayList<StreamSource>): suspend () -> Unit = { loadSsplay("MU", href, sources) }
