package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.runAllAsync
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * data must hold exactly one "@@@" separator; with fewer parts the destructuring throws, which
 * ioFetch retries and then passes on.
 */
suspend fun ioFetchLink(
    retries: Int, timeoutSec: Long, data: String
): ArrayList<StreamSource>? {
    return ioFetch(retries = retries, timeoutSec = timeoutSec) {

        val listStreamSource = arrayListOf<StreamSource>()
        // Any exception inside is logged and rethrown, so ioFetch retries this block.
        try {

            // Tách episodeUrl và externalUrl
            val (episodeUrl, externalUrl) = data.split("@@@")

            // Lấy trang episode
            val episodeDoc = app.get(episodeUrl, referer = YanHH3D.mainUrl).document
            // Lấy embedUrl cho tập phim (nếu có link khác)
            val embedUrlMovieEpisode = episodeDoc
                .selectFirst("#new-comment .ep-range a[title=\"$externalUrl\"]")
                ?.attr("href")
                ?.takeIf { it.isNotBlank() && it != episodeUrl }

            // Lấy document từ embedUrlMovieEpisode (nếu có), dùng khi trang episode không có server
            val embedDoc = embedUrlMovieEpisode?.let { app.get(it, referer = YanHH3D.mainUrl).document }

            // Each server list is read from the episode page first and falls back to the embed
            // page only when that lookup returns null.
            val lstDailymotion = getServerUrl(episodeDoc, "https://www.dailymotion.com") ?: getServerUrl(embedDoc, "https://www.dailymotion.com")
            val lstGoogle = getServerUrl(episodeDoc, "https://scontent") ?: getServerUrl(embedDoc, "https://scontent")
            val lstAbyss = getServerUrl(episodeDoc, "https://abyss-cdn") ?: getServerUrl(embedDoc, "https://abyss-cdn")
            val lstFbCdn = getServerUrl(episodeDoc, YanHH3D.mainUrl) ?: getServerUrl(embedDoc, YanHH3D.mainUrl)
            val lstFacebook = getServerUrl(episodeDoc, "https://www.facebook.com") ?: getServerUrl(embedDoc, "https://www.facebook.com")
            val lstOkcdn = getServerUrl(episodeDoc, "https://short-cdn") ?: getServerUrl(embedDoc, "https://short-cdn")
            val lstCloudbeta = getServerUrl(episodeDoc, "https://player.cloudbeta") ?: getServerUrl(embedDoc, "https://player.cloudbeta")
            val lstSsplay = getServerUrl(episodeDoc, "https://ssplay.net") ?: getServerUrl(embedDoc, "https://ssplay.net")

            // Lấy link ST, SG, MU từ server ssplay (nếu có)
            var hrefST: String? = null
            var hrefSG: String? = null
            var hrefMU: String? = null
            // Only the first ssplay entry is used for the ST, SG and MU links.
            if (!lstSsplay.isNullOrEmpty()) {
                val firstSsplay = lstSsplay.firstOrNull() ?: ""
                hrefST = getServerHref(firstSsplay, "ST")
                hrefSG = getServerHref(firstSsplay, "SG")
                hrefMU = getServerHref(firstSsplay, "MU")
            }

            // Wrap tất cả nhiệm vụ vào các hàm lambda
            val tasks = arrayOf(
                cloudbetaTask(lstCloudbeta, listStreamSource, episodeUrl),
                abyssTask(lstAbyss, listStreamSource, episodeUrl),
                okCdnTask(lstOkcdn, listStreamSource, episodeUrl),

                fbCdnTask(lstFbCdn, listStreamSource, episodeUrl),

                dailymotionTask(lstDailymotion, listStreamSource),
                facebookTask(lstFacebook, episodeUrl, listStreamSource),

                ssplayStTask(hrefST, listStreamSource),
                ssplaySgTask(hrefSG, listStreamSource),
                ssplayMuTask(hrefMU, listStreamSource),

                )
            // All tasks append to the same listStreamSource, so the order of entries follows
            // completion order, not task order.
            runAllAsync(*tasks)

            listStreamSource
        } catch (e: Exception) {
            println("❌ Lỗi khi loadLink $data: ${e.message}")
            throw e
        }

    }
}
