// Part of the stand-in for the outside servers (see README "Stand-ins"): FilmMoi, a movie site that the code reads as
// HTML. Its probe host phimmoiplus.net redirects to the site's host. Episode links are asked of chillsplayer.php (POST
// qcao=<episode id>&sv=<server>), which names a player per server, in the site's own data forms: server 0 a DASH
// player (dash.motchills.net) whose redirect carries base64 JSON segments, server 1 an iframe player
// (player.<site>) whose loadserver.php holds reversed base64 JSON {link} to an HLS playlist.
package standin

import java.util.Base64

object FilmMoiSite : Site {
    private const val HOST = "phimmoichill.site"
    private const val DASH = "dash.motchills.net"
    override val hosts = listOf("phimmoiplus.net", HOST, DASH)

    override fun answer(ask: Ask): Answer? {
        if (ask.host == "phimmoiplus.net") return Answer.redirect("https://$HOST/")
        val p = ask.path.trim('/').split('/')
        // Episode ids: movie index * 1000 + episode number.
        fun episode(id: String?) = id?.toIntOrNull()?.let { n -> Catalogue.data.movies.getOrNull(n / 1000)?.let { "${it.slug}-${n % 1000}" } }
        return when {
            ask.host == DASH && p.size == 3 && p[0] == "raw" -> episode(p[1])?.let {
                val data = Base64.getEncoder().encodeToString("""{"2048p":{"segments":[${segments(ask.base, it)}]}}""".toByteArray())
                Answer.redirect("https://$DASH/manifest.mpd?data=$data", 302)
            }
            ask.host == "player.$HOST" && p[0] == "loadserver.php" -> episode(ask.query["id"])?.let {
                val link = Base64.getEncoder().encodeToString("""{"link":"https://player.$HOST/hls/$it/index.m3u8"}""".toByteArray())
                Answer.html("<html><body><script>var source = '${link.reversed()}';</script></body></html>")
            }
            ask.host == "player.$HOST" && p[0] == "hls" && p.size > 1 -> Answer.text(
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${Media.SEGMENT_SECONDS}\n" +
                    segmentUrls(ask.base, p[1]).joinToString("") { (url, s) -> "#EXTINF:$s.0,\n$url\n" } + "#EXT-X-ENDLIST\n",
                "application/vnd.apple.mpegurl",
            )
            ask.host != HOST -> null
            p[0] == "tim-kiem" && p.size > 1 -> Answer.html(
                "<html><body>" + Catalogue.data.searchMovies(p[1].replace('+', ' ')).joinToString("") { card(it, ask.base) } + "</body></html>"
            )
            p[0] == "phim" && p.size > 1 -> Catalogue.data.movie(p[1])?.let { Answer.html(detail(it, ask.base)) }
            p[0] == "chillsplayer.php" && ask.method == "POST" -> episode(ask.form["qcao"])?.let {
                val id = ask.form["qcao"]
                if (ask.form["sv"] == "1") Answer.text("iniPlayers(\"<iframe id=chillsplayer class=embed src=https://player.$HOST/doo_player.html?id=$id></iframe>\");")
                else Answer.text("iniPlayers(\"https://$DASH/f/$id/vrt#VRT\");")
            }
            else -> null
        }
    }

    /** The episode's segments as Media serves them: each one's URL and length in seconds. */
    private fun segmentUrls(base: String, id: String) =
        Media.segments(id).mapIndexed { i, s -> "${Media.hls(base, id).substringBeforeLast('/')}/${Media.HEIGHTS.last()}/seg$i.ts" to s }

    private fun segments(base: String, id: String) =
        segmentUrls(base, id).joinToString(",") { (url, s) -> """{"du":"$s.0","link":"$url"}""" }

    private fun card(m: Movie, base: String): String {
        val label = if (m.episodes > 1) "Hoàn Tất (${m.episodes}/${m.episodes}) ${m.lang}" else "${m.quality} ${m.lang}"
        return "<div class=\"poster\"><a href=\"phim/${m.slug}\" title=\"${m.title}\"><img data-src=\"${Media.image(base, m.slug)}\">" +
            "<p>${m.title}</p></a><span class=\"label\">$label</span></div>"
    }

    private fun detail(m: Movie, base: String) = buildString {
        val index = Catalogue.data.movies.indexOf(m)
        append("<html><body><h1 class=\"movie-title\">${m.title}</h1><div class=\"movie-l-img\"><img src=\"${Media.image(base, m.slug)}\"></div>")
        append("<div id=\"film-content\">${m.description}</div>")
        m.lang.split(" + ").forEachIndexed { sv, lang ->
            append("<div class=\"server\"><h3>$lang</h3>")
            (1..m.episodes).forEach {
                val id = index * 1000 + it
                append("<span class=\"episode\"><a href=\"xem-$id-${m.slug}-tap-$it+$sv+\" name=\"$id\" title=\"$lang\">Tập $it</a></span>")
            }
            append("</div>")
        }
        append("</body></html>")
    }
}
