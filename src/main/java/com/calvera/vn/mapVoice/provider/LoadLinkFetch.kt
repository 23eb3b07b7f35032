/*
 * Gathers playable stream sources for one episode. It picks the stored episode entries whose epNum
 * equals the argument, decodes each embed link and keeps the first link per host. Two hosts need a
 * step first: the ssplay link is turned into three server links, and the ok.ru page is fetched and
 * parsed for HLS and DASH links. All per-host sources then go to runAllAsync, each with the shared
 * sources list, and any exception yields null.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.runAllAsync

suspend fun loadLinkFetch(url: String):ArrayList<StreamSource>? {
    try {
        val sources = arrayListOf<StreamSource>()
        // The url argument is matched against epNum, not fetched; with no match dataUrls is empty
        // and every embed below is null.
        val dataUrls = SieuTamFilm.dataEps.filter { it.epNum == url }
            .map { dataItem ->
                decodeXorAndBase64FromUrlParam(dataItem.linkEmbed)
            }

        // Matching is by substring and the first match wins, so any later link for the same host
        // is ignored.
        val embedDrive = dataUrls.firstOrNull { it.contains("drive.google") }
        val embedHelv = dataUrls.firstOrNull { it.contains("helvid.net") }
        val embedVevo = dataUrls.firstOrNull { it.contains("vevocloud.com") }
        val embedVK = dataUrls.firstOrNull { it.contains("vk.com") }
        val embedSibnet = dataUrls.firstOrNull { it.contains("sibnet.ru") }
        val embedBlogger = dataUrls.firstOrNull { it.contains("blogger.com") }
        val embedOk = dataUrls.firstOrNull { it.contains("ok.ru") }
        val embedSS = dataUrls.firstOrNull { it.contains("ssplay.net") }
        val embedKK = dataUrls.firstOrNull { it.contains("phim1280.tv") || it.contains("kkphim") }
        val embedSX = dataUrls.firstOrNull { it.contains("streamc.xyz") }


        // These stay null unless an ssplay link was found.
        var embedST: String? = null
        var embedSG: String? = null
        var embedMU: String? = null

        // The ssplay embed is resolved into three server variants
        if (!embedSS.isNullOrBlank()) {
            embedST = getServerHref(embedSS, "ST")
            embedSG = getServerHref(embedSS, "SG")
            embedMU = getServerHref(embedSS, "MU")
        }

        var ok_hls: String? = null
        var ok_dash: String? = null

        // This fetch runs before runAllAsync, so a network failure here sends the whole call to
        // the catch and returns null.
        if (!embedOk.isNullOrBlank()) {
            val response = app.get(embedOk).document
            val links = extractOkVideoLinks(response)
            ok_hls = links["hls"]
            ok_dash = links["dash"]
        }

        runAllAsync(
            streamCSource(embedSX, sources),
            kkPhimSource( embedKK, sources),
            ssplayStSource( embedST, sources),
            ssplaySgSource( embedSG, sources),
            ssplayMuSource( embedMU, sources),
            okHlsSource( ok_hls, sources),
            okDashSource( ok_dash, sources),
            bloggerSource( embedBlogger, sources),
            sibnetSource( embedSibnet, sources),
            vkSource( embedVK, sources),
            vevoSource( embedVevo, sources),
            helvidSource( embedHelv, sources),
            driveSource( embedDrive, sources),
        )
        // The list starts empty, so it can be returned empty if no source adds to it.
        return sources
    } catch (e:Exception) {
        // The failure is only printed; control falls through to return null.
        println("❌ Lỗi khi loadLink $url: ${e.message}")
    }
    return null
}
