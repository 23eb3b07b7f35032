package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import com.calvera.vn.mapVoice.movie.app

/**
 * The stream of a Xem14Net episode: its page embeds the player.cloudbeta.win player, whose master
 * playlist (master.html) becomes manifestContent; the interceptor serves it for the player's URL
 * (every cloudbeta.win request but the segments). No player: no stream.
 */
internal suspend fun xem14NetLoadLink(url: String): List<StreamSource> {
    // Relative episode links become full URLs on the site's main address.
    val page = Xem14Net.addMainUrl(url)
    // Only an iframe whose src contains cloudbeta.win counts.
    val player = app.get(page).document.selectFirst("#player iframe[src*=cloudbeta.win]")?.attr("src")
        ?: return emptyList()
    // The playlist is fetched with the episode page as referer and stored before the source is
    // returned, so it is ready when the player asks.
    Xem14Net.manifestContent = app.get(addMasterHtml(player), referer = page).text
    // The stream's URL is the player page itself; the interceptor answers it with manifestContent.
    return listOf(StreamSource("Xem14Net", StreamFile(player, StreamType.HLS)))
}
