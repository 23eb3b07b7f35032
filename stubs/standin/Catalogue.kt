// Part of the stand-in for the outside servers (see README "Stand-ins"): the one small catalogue that every answer
// is computed from (stubs/catalogue.json: channels, movies with their episodes, songs).
package standin

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.text.Normalizer

data class Channel(val id: String, val name: String, val group: String)

data class Movie(
    val slug: String,
    val title: String,
    val originalTitle: String,
    val year: Int,
    val genres: List<String>,
    val country: String,
    val description: String,
    /** Number of episodes; 1 for a single film. */
    val episodes: Int,
    /** "Vietsub", "Thuyết Minh" or both joined by " + ". */
    val lang: String,
    val quality: String,
    /** Minutes per episode. */
    val minutes: Int,
    /** Paid-only on the sites that sell a subscription (api.vieon.vn marks it is_premium). */
    val premium: Boolean = false,
)

data class Song(
    val id: String,
    val title: String,
    val channel: String,
    val channelId: String,
    val seconds: Long,
    val views: Long,
    /** Video-only streams with a separate audio stream (the DASH-manifest case), else muxed streams. */
    val videoOnly: Boolean,
)

data class Catalogue(val channels: List<Channel>, val movies: List<Movie>, val songs: List<Song>) {
    fun searchMovies(query: String): List<Movie> = movies.filter { matches(query, it.title, it.originalTitle) }
    fun movie(slug: String): Movie? = movies.firstOrNull { it.slug == slug }
    fun searchSongs(query: String): List<Song> = songs.filter { matches(query, it.title, it.channel) }
    fun song(id: String): Song? = songs.firstOrNull { it.id == id }

    companion object {
        val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val data: Catalogue by lazy {
            Catalogue::class.java.getResourceAsStream("/catalogue.json")!!.use { mapper.readValue<Catalogue>(it) }
        }

        /** Accents, case, dashes and spaces aside, every word of the query stands in one of the texts. */
        fun matches(query: String, vararg texts: String): Boolean {
            val words = plain(query).split(' ').filter { it.isNotEmpty() }
            return words.isNotEmpty() && texts.any { t -> plain(t).let { p -> words.all { it in p } } }
        }

        fun plain(s: String): String = Normalizer.normalize(s, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "").replace('đ', 'd').replace('Đ', 'D')
            .lowercase().replace(Regex("[^a-z0-9]+"), " ").trim()
    }
}
