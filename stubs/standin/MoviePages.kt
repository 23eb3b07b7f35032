// Part of the stand-in for the outside servers (see README "Stand-ins"): what the HTML movie sites (HoLiTV,
// SieuTamFilm, Xem14Net, YanHH3D) and their players share: a movie's languages, stream ids, playlists.
package standin

import java.net.URI

object MoviePages {
    fun dub(m: Movie) = "Thuyết Minh" in m.lang

    /** The media id of one episode (the same media whatever the player). */
    fun streamId(m: Movie, ep: Int) = "${m.slug}-$ep"

    /** Movie and episode of a media id. */
    fun fromStreamId(id: String): Pair<Movie, Int>? {
        val ep = id.substringAfterLast('-').toIntOrNull() ?: return null
        return Catalogue.data.movie(id.substringBeforeLast('-'))?.let { it to ep }
    }

    fun status(m: Movie) = if (m.episodes > 1) "Tập ${m.episodes} ${m.lang}" else "Full ${m.lang}"

    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** The server's master playlist of a stream with every URI made absolute, for hosts that serve a copy. */
    fun absoluteMaster(base: String, id: String): String {
        val url = Media.hls(base, id)
        val master = Media.answer(Ask("", URI(url).path, emptyMap(), "GET", emptyMap(), "", base))!!.bytes.decodeToString()
        return master.lines().joinToString("\n") { if (it.isBlank() || it.startsWith("#")) it else URI(url).resolve(it).toString() }
    }
}
