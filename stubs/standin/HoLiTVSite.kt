// Stand-in for holitv.org (the HoLiTV movie source): search, detail and watch pages rendered from the catalogue with
// the selectors HoLiTV reads; the watch page's player script names the episode's HLS stream.
package standin

import standin.MoviePages.esc

object HoLiTVSite : Site {
    override val hosts = listOf("holitv.org")

    override fun answer(ask: Ask): Answer? {
        val path = ask.path
        return when {
            path == "/page/1.html" -> page("<ul id=\"list_films\">${Catalogue.data.searchMovies(ask.query["s"].orEmpty()).joinToString("") { card(ask, it) }}</ul>")
            path.startsWith("/phim/") -> Catalogue.data.movie(path.removePrefix("/phim/").removeSuffix(".html"))?.let { detail(ask, it) }
            path.startsWith("/xem-phim/") -> {
                val (slug, ep) = path.removePrefix("/xem-phim/").removeSuffix(".html").split("/tap-").let { it[0] to it.getOrNull(1)?.toIntOrNull() }
                Catalogue.data.movie(slug)?.takeIf { ep != null && ep in 1..it.episodes }?.let { watch(ask, it, ep!!) }
            }
            else -> null
        }
    }

    private fun page(body: String) = Answer.html("<html><body>$body</body></html>")

    private fun card(ask: Ask, m: Movie) =
        """<li class="item"><a href="/phim/${m.slug}.html" title="${esc(m.title)}"><img src="${Media.image(ask.base, m.slug)}"><span class="name">${esc(m.title)}</span><span class="label">${MoviePages.status(m)}</span></a></li>"""

    private fun detail(ask: Ask, m: Movie): Answer {
        val meta = listOf(
            "Năm" to "${m.year}",
            "Thể Loại" to m.genres.joinToString(", ") { "<a>${esc(it)}</a>" },
            "Quốc gia" to esc(m.country),
            "Thời lượng" to "${m.minutes} phút",
            "Tổng tập" to "${m.episodes}",
            "Ngôn ngữ" to m.lang,
        ).joinToString("") { (k, v) -> "<dt>$k:</dt><dd>$v</dd>" }
        val related = Catalogue.data.movies.filter { it != m }.joinToString("") { card(ask, it) }
        return page("""<div class="poster"><img src="${Media.image(ask.base, m.slug)}"><ul class="buttons"><li><a href="/xem-phim/${m.slug}/tap-1.html">Xem phim</a></li></ul></div>
<div class="info"><h1><span class="title">${esc(m.title)}</span></h1></div>
<div class="dinfo"><dl class="col">$meta</dl></div>
<div id="film-content">${esc(m.description)}</div>
<div id="film_related"><ul>$related</ul></div>""")
    }

    private fun watch(ask: Ask, m: Movie, ep: Int): Answer {
        val episodes = (1..m.episodes).joinToString("") { """<a href="/xem-phim/${m.slug}/tap-$it.html">Tập $it</a>""" }
        val data = Catalogue.mapper.writeValueAsString(mapOf("url" to Media.hls(ask.base, MoviePages.streamId(m, ep)), "type" to "hls"))
        return page("""<div class="episodes"><div class="list-episode">$episodes</div></div>
<script>var player = new HoliPlayer(player_aawp, $data, {"autoplay":true});</script>""")
    }
}
