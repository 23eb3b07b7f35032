// Stand-in for phim.nguonc.com (NguonC's API) and embed.nguonc.com (its player pages): lists and search, /api/<slug>
// with one server per language, /api/<slug>/tap-<n> with the episode's embed page, and the embed page whose player
// data (Base64 JSON in div#player[data-obf]) names the stand-in's HLS playlist.
package standin

import java.util.Base64

object NguonCSite : Site {
    override val hosts = listOf("phim.nguonc.com", "embed.nguonc.com")

    override fun answer(ask: Ask): Answer? {
        if (ask.host == "embed.nguonc.com") return embed(ask)
        val parts = ask.path.trim('/').split('/').drop(1)
        val movies = Catalogue.data.movies
        if (parts.firstOrNull() != "films") {
            val m = Catalogue.data.movie(parts.firstOrNull().orEmpty()) ?: return null
            val server = ask.query["server"]?.toIntOrNull() ?: 0
            return Answer.json(
                when (val n = parts.getOrNull(1)?.removePrefix("tap-")?.toIntOrNull()) {
                    null -> detail(ask.base, m)
                    else -> mapOf("items" to listOf(mapOf("name" to "$n", "embed" to embedUrl(m, server, n))))
                }
            )
        }
        val listed = when (parts.getOrNull(1)) {
            "search" -> Catalogue.data.searchMovies(ask.query["keyword"].orEmpty())
            "danh-sach" -> movies
            "the-loai" -> movies.filter { m -> m.genres.any { OPhim.slug(it) == parts.getOrNull(2) } }
            "quoc-gia" -> movies.filter { OPhim.slug(it.country) == parts.getOrNull(2) }
            else -> return null
        }
        val items = if ((ask.query["page"] ?: "1") == "1") listed else emptyList()
        return Answer.json(mapOf("status" to "success", "items" to items.map {
            mapOf("name" to it.title, "slug" to it.slug, "original_name" to it.originalTitle, "poster_url" to Media.image(ask.base, it.slug))
        }))
    }

    private fun embedUrl(m: Movie, server: Int, n: Int) = "https://embed.nguonc.com/embed.php?hash=${m.slug}.$server.$n"

    private fun detail(base: String, m: Movie) = mapOf("status" to "success", "movie" to mapOf(
        "name" to m.title, "slug" to m.slug, "original_name" to m.originalTitle, "description" to m.description,
        "poster_url" to Media.image(base, m.slug), "total_episodes" to m.episodes,
        "category" to mapOf(
            "1" to mapOf("group" to mapOf("name" to "Định dạng"), "list" to listOf(mapOf("name" to if (m.episodes > 1) "Phim bộ" else "Phim lẻ"))),
            "2" to mapOf("group" to mapOf("name" to "Thể loại"), "list" to m.genres.map { mapOf("name" to it) }),
            "4" to mapOf("group" to mapOf("name" to "Quốc gia"), "list" to listOf(mapOf("name" to m.country))),
        ),
        "episodes" to m.lang.split(" + ").mapIndexed { server, lang ->
            mapOf("server_name" to lang, "items" to (1..m.episodes).map { n ->
                // A single film is one item named "Full", played from its embed page.
                if (m.episodes == 1) mapOf("name" to "Full", "embed" to embedUrl(m, server, n))
                else mapOf("name" to "$n", "episode_url" to "https://phim.nguonc.com/api/${m.slug}/tap-$n?server=$server")
            })
        },
    ))

    /** The player page of episode `hash` = slug.server.n; its player data is Base64 JSON {sUb, hD, tOk}. */
    private fun embed(ask: Ask): Answer? {
        val hash = ask.query["hash"] ?: return null
        val (slug, server, n) = hash.split('.').takeIf { it.size == 3 } ?: return null
        val m = Catalogue.data.movie(slug) ?: return null
        val lang = m.lang.split(" + ").getOrNull(server.toInt()) ?: return null
        // The playlist is named without its extension, which the player adds.
        val json = Catalogue.mapper.writeValueAsString(mapOf(
            "sUb" to Media.hls(ask.base, "$slug-${OPhim.slug(lang)}-$n").removeSuffix(".m3u8"),
            "hD" to hash, "tOk" to Integer.toHexString(hash.hashCode()),
        ))
        val obf = Base64.getEncoder().encodeToString(json.toByteArray())
        return Answer.html("""<!DOCTYPE html><html><body><div id="player" data-obf="$obf"></div></body></html>""")
    }
}
