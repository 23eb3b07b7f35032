// Stand-in for yanhh3d.vip (the YanHH3D movie source): search, detail, episode-list and episode pages rendered from
// the catalogue; an episode page's startStreaming script names its players (Dailymotion, Facebook, player.cloudbeta).
package standin

import standin.MoviePages.esc

object YanHH3DSite : Site {
    override val hosts = listOf("yanhh3d.vip")
    private const val SITE = "https://yanhh3d.vip"
    private val LANGS = mapOf("vietsub" to "Vietsub", "thuyet-minh" to "Thuyết Minh")

    override fun answer(ask: Ask): Answer? {
        val parts = ask.path.trim('/').split('/')
        if (parts == listOf("search")) {
            val movies = if (ask.query["page"] == "1") Catalogue.data.searchMovies(ask.query["keyword"].orEmpty()) else emptyList()
            return page(movies.joinToString("") { card(ask, it) })
        }
        val m = Catalogue.data.movie(parts[0]) ?: return null
        if (parts.size > 1 && LANGS[parts[1]]?.let { it in m.lang } != true) return null
        return when (parts.size) {
            1 -> detail(ask, m)
            2 -> page("""<div id="top-comment"><div class="ep-range">${(1..m.episodes).joinToString("") { """<a href="$SITE/${m.slug}/${parts[1]}/tap-$it" title="$it">$it</a>""" }}</div></div>""")
            3 -> parts[2].removePrefix("tap-").toIntOrNull()?.takeIf { it in 1..m.episodes }?.let { episode(m, it) }
            else -> null
        }
    }

    private fun page(body: String) = Answer.html("<html><body>$body</body></html>")

    private fun card(ask: Ask, m: Movie) =
        """<div class="flw-item"><div class="film-poster"><a href="$SITE/${m.slug}"><img data-src="${Media.image(ask.base, m.slug)}"></a><div class="tick tick-rate">${if (m.episodes > 1) "Tập ${m.episodes}" else "Full"}</div>${if (MoviePages.dub(m)) "<div class=\"tick-item tick-dub\">TM</div>" else ""}</div><div class="film-detail"><h3 class="film-name">${esc(m.title)}</h3></div></div>"""

    private fun detail(ask: Ask, m: Movie): Answer {
        val buttons = LANGS.filterValues { it in m.lang }.entries.joinToString("") { (path, name) -> """<a href="$SITE/${m.slug}/$path">Xem $name</a>""" }
        return page("""<div class="container"><div class="anis-content">
<div class="film-poster"><img data-src="${Media.image(ask.base, m.slug)}"></div>
<h2 class="film-name">${esc(m.title)}</h2>
<div class="film-buttons">$buttons</div>
<div class="film-description"><div class="text">${esc(m.description)}</div></div>
<div class="item-title"><span class="item-head">Năm:</span> <span class="name">${m.year}</span></div>
<div class="item-title"><span class="item-head">Thể loại:</span> ${m.genres.joinToString(" ") { "<a class=\"name genre\">${esc(it)}</a>" }}</div>
<div class="item-list">Tập mới nhất: <a>${if (m.episodes > 1) "Tập ${m.episodes}" else "Full"}</a></div>
</div>
<div id="main-content"><div class="tab-content"><div class="film_list-wrap">${Catalogue.data.movies.filter { it != m }.joinToString("") { card(ask, it) }}</div></div></div></div>""")
    }

    private fun episode(m: Movie, ep: Int): Answer {
        val id = MoviePages.streamId(m, ep)
        val players = mapOf(
            "DM" to DailymotionSite.embedUrl(id),
            "FB" to "https://www.facebook.com/${m.slug}/videos/$ep",
            "WIN" to "https://player.cloudbeta.win/v/$id?token=${id.hashCode().toUInt().toString(16)}",
        ).entries.joinToString("") { (server, src) -> "\n  if (server == '$server') player.innerHTML = '<iframe src=\"$src\"></iframe>';" }
        return page("""<div id="player"></div><script>function startStreaming(server) {
  var player = document.getElementById("player");$players
}</script>""")
    }
}
