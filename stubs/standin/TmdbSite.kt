// Stand-in for api.themoviedb.org (the title details of the info panels, asked by ImdbPro): search by name, and a
// title's details, from the catalogue (a title's id is its place in the catalogue).
package standin

object TmdbSite : Site {
    override val hosts = listOf("api.themoviedb.org")

    override fun answer(ask: Ask): Answer? {
        val parts = ask.path.trim('/').split('/')
        val movies = Catalogue.data.movies
        return when {
            // No API key is checked here, unlike the real API.
            parts.size == 3 && parts[0] == "3" && parts[1] == "search" ->
                Answer.json(mapOf("results" to Catalogue.data.searchMovies(ask.query["query"].orEmpty()).map { mapOf("id" to movies.indexOf(it) + 1) }))
            parts.size == 3 && parts[0] == "3" && parts[1] in listOf("movie", "tv") -> {
                val m = parts[2].toIntOrNull()?.let { movies.getOrNull(it - 1) } ?: return null
                val runtime = if (parts[1] == "movie") mapOf("runtime" to m.minutes) else mapOf("last_episode_to_air" to mapOf("runtime" to m.minutes))
                Answer.json(mapOf("overview" to m.description, "genres" to m.genres.map { mapOf("name" to it) }, "origin_country" to listOf(m.country)) + runtime)
            }
            else -> null
        }
    }
}
