// Stand-in for phimapi.com (KKFilm's API) and phimimg.com (its posters). The JSON is the one that phimapi.com and
// ophim1.com share (OPhim below, also used by OFilmSite): lists and search, and /phim/<slug> with one server per
// language of the movie and the m3u8 link of each episode.
package standin

object KKFilmSite : Site {
    override val hosts = listOf("phimapi.com", "phimimg.com")

    override fun answer(ask: Ask): Answer? =
        if (ask.host.endsWith("phimimg.com")) OPhim.poster(ask) else OPhim.answer(ask) { "upload/vod/${it.slug}-thumb.jpg" }
}

object OPhim {
    fun slug(s: String) = Catalogue.plain(s).replace(' ', '-')

    /** `thumb` is a movie's poster path under the site's image host. */
    fun answer(ask: Ask, thumb: (Movie) -> String): Answer? {
        val parts = ask.path.trim('/').split('/').filter { it != "v1" && it != "api" }
        val movies = Catalogue.data.movies
        val listed = when (parts.firstOrNull()) {
            "phim" -> return movies.firstOrNull { it.slug == parts.getOrNull(1) }?.let { Answer.json(detail(ask.base, it, thumb(it))) }
            "tim-kiem" -> Catalogue.data.searchMovies(ask.query["keyword"].orEmpty())
            "danh-sach" -> movies
            "the-loai" -> movies.filter { m -> m.genres.any { slug(it) == parts.getOrNull(1) } }
            "quoc-gia" -> movies.filter { slug(it.country) == parts.getOrNull(1) }
            else -> return null
        }
        // The catalogue fits on page 1.
        val items = (if ((ask.query["page"] ?: "1") == "1") listed else emptyList()).map { item(it, thumb(it)) }
        // The newest-updates list has its items at the top level, every other list under "data".
        return Answer.json(if (ask.path.startsWith("/danh-sach/")) mapOf("items" to items) else mapOf("data" to mapOf("items" to items)))
    }

    private fun item(m: Movie, thumb: String) = mapOf(
        "name" to m.title, "slug" to m.slug, "origin_name" to m.originalTitle, "thumb_url" to thumb, "lang" to m.lang,
        "quality" to m.quality, "year" to m.year,
        "episode_current" to if (m.episodes == 1) "Full" else "Hoàn Tất (${m.episodes}/${m.episodes})",
    )

    private fun detail(base: String, m: Movie, thumb: String) = mapOf(
        "status" to true,
        "movie" to item(m, thumb) + mapOf(
            "content" to "<p>${m.description}</p>",
            "category" to m.genres.map { mapOf("name" to it) },
            "country" to listOf(mapOf("name" to m.country)),
            "time" to "${m.minutes} phút" + if (m.episodes > 1) "/tập" else "",
        ),
        "episodes" to m.lang.split(" + ").map { lang ->
            mapOf("server_name" to "#Hà Nội ($lang)", "server_data" to (1..m.episodes).map { n ->
                mapOf(
                    "name" to if (m.episodes == 1) "Full" else "$n", "slug" to "tap-$n",
                    "link_m3u8" to Media.hls(base, "${m.slug}-${slug(lang)}-$n"),
                )
            })
        },
    )

    /** An image host's `<path>/<slug>-thumb.jpg` is the stand-in's image of that movie. */
    fun poster(ask: Ask): Answer? {
        val slug = ask.path.substringAfterLast('/').removeSuffix("-thumb.jpg")
        return Catalogue.data.movie(slug)?.let { Answer.redirect(Media.image(ask.base, it.slug)) }
    }
}
