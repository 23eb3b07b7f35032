// Stand-in for api.vieon.vn (FilmViet's API, under /backend/cm/v5): search, ribbons and related titles as item lists
// (premium titles marked is_premium), content/<id> details, episode/<id> pages of episodes, and content_detail/<id>
// with the play links (DASH and HLS) of an episode, or of the film itself when eps_id is empty.
package standin

object FilmVietSite : Site {
    override val hosts = listOf("api.vieon.vn")

    override fun answer(ask: Ask): Answer? {
        val parts = ask.path.removePrefix("/backend/cm/v5/").split('/')
        val movies = Catalogue.data.movies
        val page = ask.query["page"]?.toIntOrNull() ?: 0
        val limit = ask.query["limit"]?.toIntOrNull() ?: 30
        val m = Catalogue.data.movie(parts.getOrNull(1).orEmpty())
        val items: List<Map<String, Any?>> = when (parts[0]) {
            "search" -> Catalogue.data.searchMovies(ask.query["keyword"].orEmpty()).map { item(ask.base, it) }
            "ribbon" -> movies.map { item(ask.base, it) }
            "related" -> movies.filter { m != null && it != m }.map { item(ask.base, it) }
            "episode" -> (1..(m ?: return null).episodes).map {
                mapOf("id" to "${m.slug}-tap-$it", "group_id" to m.slug, "type" to 4, "title" to "Tập $it")
            }
            "content" -> return m?.let { Answer.json(content(it)) }
            "content_detail" -> return m?.let { play(ask, it) }
            else -> return null
        }
        return Answer.json(mapOf("items" to items.drop(page * limit).take(limit)))
    }

    private fun item(base: String, m: Movie) = mapOf(
        "id" to m.slug, "group_id" to m.slug, "type" to if (m.episodes > 1) 3 else 1, "title" to m.title,
        "short_description" to m.description, "images" to mapOf("poster_v4" to Media.image(base, m.slug)),
        "is_premium" to if (m.premium) 1 else 0, "episode" to m.episodes, "current_episode" to "${m.episodes}",
        "release_year" to m.year, "seo" to mapOf("slug" to "/phim/${m.slug}"),
    )

    private fun content(m: Movie) = mapOf(
        "id" to m.slug, "title" to m.title, "long_description" to m.description, "runtime" to m.minutes,
        "release_year" to m.year, "episode" to m.episodes, "current_episode" to "${m.episodes}",
        "tags" to listOf(mapOf("name" to m.country, "type" to "country")) + m.genres.map { mapOf("name" to it, "type" to "genre") },
    )

    /** eps_id `<slug>-tap-<n>` is episode n; an empty one is the film itself. */
    private fun play(ask: Ask, m: Movie): Answer? {
        val n = ask.query["eps_id"].orEmpty().ifEmpty { "${m.slug}-tap-1" }.removePrefix("${m.slug}-tap-").toIntOrNull()
        if (n == null || n !in 1..m.episodes) return null
        val id = "${m.slug}-$n"
        return Answer.json(mapOf("play_links" to mapOf("h264" to mapOf("dash" to Media.dash(ask.base, id), "hls" to Media.hls(ask.base, id)))))
    }
}
