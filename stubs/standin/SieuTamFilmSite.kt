// Stand-in for sieutamphim (the SieuTamFilm movie source): www.sieutamphim.org only redirects (the source's domain
// probe) to www.sieutamphim.pro, whose search and detail pages are rendered from the catalogue. A detail page lists
// each server's episodes as the site does: "link data","label" pairs, where the link data is the player URL with
// every character XOR 42 (players: ok.ru and ssplay.net).
package standin

import standin.MoviePages.esc

object SieuTamFilmSite : Site {
    override val hosts = listOf("sieutamphim.org", "sieutamphim.pro")
    private const val SITE = "https://www.sieutamphim.pro"

    override fun answer(ask: Ask): Answer? {
        if (ask.host.endsWith("sieutamphim.org")) return Answer.redirect(SITE)
        val path = ask.path.trimEnd('/')
        return when {
            path.startsWith("/search/") -> page(list(ask, Catalogue.data.searchMovies(path.removePrefix("/search/"))))
            path.startsWith("/phim/") -> Catalogue.data.movie(path.removePrefix("/phim/"))?.let { detail(ask, it) }
            else -> null
        }
    }

    private fun page(body: String) = Answer.html("<html><body>$body</body></html>")

    private fun list(ask: Ask, movies: List<Movie>) = "<ul class=\"list-bai-viet\">" + movies.joinToString("") { m ->
        """<li class="item"><div class="box-image"><a href="$SITE/phim/${m.slug}/"><img src="${Media.image(ask.base, m.slug)}"></a></div><a class="plain" href="$SITE/phim/${m.slug}/" aria-label="${esc(m.title)} – Status: ${MoviePages.status(m)}">${esc(m.title)}</a></li>"""
    } + "</ul>"

    /** The site's link data: each character of the URL XOR 42, written as character references. */
    fun linkData(url: String) = url.map { "&#${it.code xor 42};" }.joinToString("")

    private fun detail(ask: Ask, m: Movie): Answer {
        val servers = mapOf(
            "OK" to { ep: Int -> "https://ok.ru/videoembed/${MoviePages.streamId(m, ep)}" },
            "SS" to { ep: Int -> "https://ssplay.net/v/${MoviePages.streamId(m, ep)}.html" },
        ).entries.joinToString("") { (server, link) ->
            val pairs = (1..m.episodes).joinToString(",") { "&quot;${linkData(link(it))}&quot;,&quot;$it&quot;" }
            """<div class="episodeGroup" data-server="$server" data-episodes="[$pairs]"></div>"""
        }
        val description = "[&quot;Tựa Gốc: ${esc(m.originalTitle)} (${m.year})&quot;,&quot;Nội Dung Phim: ${esc(m.description)}&quot;]"
        return page("""<article><h1>${esc(m.title)}</h1><img src="${Media.image(ask.base, m.slug)}"></article>
<div id="title-movie-information" data-description="$description"></div>
$servers
<aside><p>Thể loại: ${m.genres.joinToString(", ") { "<a>${esc(it)}</a>" }}</p></aside>
${list(ask, Catalogue.data.movies.filter { it != m })}""")
    }
}
