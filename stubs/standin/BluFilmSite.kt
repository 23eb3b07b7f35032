// Part of the stand-in for the outside servers (see README "Stand-ins"): BluFilm, a movie site that the code reads as
// HTML. Its probe host bluphim3.com redirects to the site's host; a watch page embeds the player (player.<site>),
// whose setup names the HLS file and an SRT subtitle file; posters go through images.weserv.nl, also answered here.
package standin

/**
 * Builds every answer from Catalogue.data: search and the danh-sach, the-loai and quoc-gia paths
 * give a list of movie links, a movie page links episode 1 and every other movie, the subtitle
 * file has one cue per Media segment, and a host or path it does not know, or a slug not in the
 * catalogue, gives null.
 */
object BluFilmSite : Site {
    private const val HOST = "bluphim.site"
    override val hosts = listOf("bluphim3.com", HOST, "images.weserv.nl")

    override fun answer(ask: Ask): Answer? {
        if (ask.host == "bluphim3.com") return Answer.redirect("https://$HOST/")
        if (ask.host == "images.weserv.nl") {
            val url = ask.query["url"].orEmpty()
            return if ("/media/img/" in url) Answer(type = "image/png", bytes = Media.png(url.substringAfterLast('/').substringBefore('.'))) else null
        }
        val p = ask.path.trim('/').split('/')
        if (ask.host == "player.$HOST" && p[0] == "embed" && p.size > 2) {
            val id = "${p[1]}-${p[2]}"
            return Answer.html("<html><body><div id=\"player\"></div><script>jwplayer(\"player\").setup({file: \"${Media.hls(ask.base, id)}\", " +
                "tracks: [{file: \"https://$HOST/subtitle/$id.srt\", kind: \"captions\", label: \"Tiếng Việt\"}]});</script></body></html>")
        }
        if (ask.host != HOST) return null
        val movies = when {
            p[0] == "search" -> Catalogue.data.searchMovies(ask.query["k"].orEmpty())
            p[0] in listOf("danh-sach", "the-loai", "quoc-gia") && p.size > 1 -> listedMovies(p[0], p[1], p.getOrNull(3))
            p[0] == "phim" && p.size > 1 -> return Catalogue.data.movie(p[1])?.let { Answer.html(detail(it, ask.base)) }
            p[0] == "xem-phim" && p.size > 2 -> return Catalogue.data.movie(p[1])?.let { Answer.html(watch(it, p[2].removePrefix("tap-"))) }
            p[0] == "subtitle" && p.size > 1 -> return subtitle(p[1].removeSuffix(".srt"))
            else -> return null
        }
        return Answer.html("<html><body><div class=\"left-content\">${list(movies, ask.base)}</div></body></html>")
    }

    private fun list(movies: List<Movie>, base: String) = "<div class=\"list-films\"><ul>" + movies.joinToString("") {
        "<li class=\"item\"><a href=\"/phim/${it.slug}\" title=\"${it.title}\"><img src=\"${Media.image(base, it.slug)}\"></a><div class=\"name\">${it.title}</div></li>"
    } + "</ul></div>"

    private fun detail(m: Movie, base: String) = buildString {
        append("<html><body><div class=\"left-content\"><div class=\"poster\"><img src=\"${Media.image(base, m.slug)}\">")
        append("<ul class=\"buttons\"><li><a href=\"/xem-phim/${m.slug}/tap-1\">Xem phim</a></li></ul></div>")
        append("<div class=\"text\"><h1>${m.title}</h1></div><div class=\"dinfo\"><dl class=\"col\"><dt>Năm:</dt><dd>${m.year}</dd>")
        append("<dt>Quốc gia:</dt><dd>${m.country}</dd><dt>Thể loại:</dt><dd>${m.genres.joinToString(", ") { "<a>$it</a>" }}</dd></dl></div>")
        append("<div id=\"info-film\">${m.description}</div>")
        append(list(Catalogue.data.movies.filter { it != m }, base))
        append("</div></body></html>")
    }

    private fun watch(m: Movie, episode: String) = buildString {
        append("<html><body><iframe id=\"iframeStream\" src=\"https://player.$HOST/embed/${m.slug}/$episode\"></iframe>")
        append("<div class=\"control-box clear\"><div class=\"list-episode\">")
        (1..m.episodes).forEach { append("<a href=\"/xem-phim/${m.slug}/tap-$it\">Tập $it</a>") }
        append("</div></div></body></html>")
    }

    /** SRT as the site sends it: a byte-order mark and CRLF line ends. */
    private fun subtitle(id: String): Answer? {
        val m = Catalogue.data.movie(id.substringBeforeLast('-')) ?: return null
        val cues = (0 until Media.SEGMENTS).joinToString("\r\n\r\n") {
            val s = it * Media.SEGMENT_SECONDS
            "${it + 1}\r\n00:00:%02d,000 --> 00:00:%02d,000\r\n${m.title} - Tập ${id.substringAfterLast('-')}".format(s, s + Media.SEGMENT_SECONDS)
        }
        return Answer.text("\uFEFF$cues\r\n", "application/x-subrip; charset=utf-8")
    }
}
