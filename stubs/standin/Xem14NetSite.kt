// Stand-in for xem14 (the Xem14Net movie source): xem14.net only redirects (the source's domain probe) to xem19.net,
// whose search, list, detail and player pages are rendered from the catalogue; a player page embeds the episode's
// player.cloudbeta.win player and lists every server's episodes (one server per language).
package standin

import standin.MoviePages.esc

object Xem14NetSite : Site {
    override val hosts = listOf("xem14.net", "xem19.net")
    private val LISTS = mapOf("danh-sach/phim-le" to { m: Movie -> m.episodes == 1 }, "danh-sach/phim-chieu-rap" to { m: Movie -> m.episodes == 1 })

    override fun answer(ask: Ask): Answer? {
        if (ask.host == "xem14.net") return Answer.redirect("https://xem19.net")
        val path = ask.path.trim('/')
        val first = ask.query["page"].let { it == null || it == "1" }
        return when {
            path.isEmpty() && ask.query["search"] != null -> page(section(ask, Catalogue.data.searchMovies(ask.query["search"]!!)))
            path.startsWith("the-loai/") || path.startsWith("quoc-gia/") || path in LISTS -> {
                val key = path.substringAfter('/')
                val movies = Catalogue.data.movies.filter { m ->
                    LISTS[path]?.invoke(m) ?: (m.genres + m.country).any { Catalogue.plain(it).replace(' ', '-') == key }
                }
                page(section(ask, if (first) movies else emptyList()))
            }
            path.startsWith("phim/") -> Catalogue.data.movie(path.removePrefix("phim/"))?.let { detail(ask, it) }
            path.startsWith("xem-phim/") -> {
                val (slug, ep) = path.removePrefix("xem-phim/").split("/tap-").let { it[0] to it.getOrNull(1)?.toIntOrNull() }
                Catalogue.data.movie(slug)?.takeIf { ep != null && ep in 1..it.episodes }?.let { player(ask, it, ep!!) }
            }
            else -> null
        }
    }

    private fun page(body: String) = Answer.html("<html><body>$body</body></html>")

    private fun card(ask: Ask, m: Movie, tag: String) =
        """<$tag><a href="/phim/${m.slug}"><img src="${Media.image(ask.base, m.slug)}"></a><div class="moviebox-title"><a href="/phim/${m.slug}">${esc(m.title)}</a></div><span class="green">${m.lang}</span><span class="moviebox-episode">${if (m.episodes > 1) "Tập ${m.episodes}" else "Full"}</span></${tag.substringBefore(' ')}>"""

    private fun section(ask: Ask, movies: List<Movie>) =
        """<div class="main-left"><section><ul>${movies.joinToString("") { card(ask, it, "li class=\"moviebox-card\"") }}</ul></section></div>"""

    private fun detail(ask: Ask, m: Movie): Answer {
        val others = Catalogue.data.movies.filter { it != m }.joinToString("") { card(ask, it, "div class=\"public-list-box\"") }
        return page("""<div class="main-left"><div class="info"><h1 class="title">${esc(m.title)}</h1>
<div class="labels"><span class="blue">${if (m.episodes > 1) "Tập ${m.episodes}/${m.episodes}" else "Full"}</span><span class="year">${m.year}</span><span class="time">${m.minutes} phút</span></div>
<ul class="meta"><li>Quốc gia: <a>${esc(m.country)}</a></li><li>Thể loại: ${m.genres.joinToString(" ") { "<a>${esc(it)}</a>" }}</li></ul>
<div class="desc">${esc(m.description)}</div>
<div class="actions"><a href="/xem-phim/${m.slug}/tap-1">Xem phim</a></div></div></div>
<div class="suggestion-section"><div class="movie-grid">$others</div></div>""")
    }

    private fun player(ask: Ask, m: Movie, ep: Int): Answer {
        val servers = m.lang.split(" + ")
        val tabs = servers.joinToString("") { """<a class="vod-playerUrl">${esc(it)}</a>""" }
        val boxes = servers.indices.joinToString("") { sv ->
            "<div class=\"player-list-box\"><ul>" + (1..m.episodes).joinToString("") { """<li><a href="/xem-phim/${m.slug}/tap-$it?sv=$sv">Tập $it</a></li>""" } + "</ul></div>"
        }
        val id = MoviePages.streamId(m, ep)
        return page("""<div class="main-left"><div id="player"><iframe src="https://player.cloudbeta.win/v/$id?token=${id.hashCode().toUInt().toString(16)}"></iframe></div>
<div class="player-info">$tabs$boxes</div></div>""")
    }
}
