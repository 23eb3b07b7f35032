package com.calvera.vn.mapVoice

/**
 * Reads an M3U playlist: each `#EXTINF` line (tvg-id, tvg-name, tvg-logo, group-title, then the name after the
 * comma) with the next line that is not a comment as its stream url. Entries without a url are dropped.
 */
object M3uParser {

    class Playlist(val channels: List<Channel>)

    /**
     * Matches key="value" pairs; keys are lowercased below, so TVG-LOGO and tvg-logo are read
     * alike.
     */
    private val attr = Regex("""([\w-]+)="([^"]*)"""")

    /**
     * [filter] is set for the app's own playlists: an entry whose url already came earlier is left out, since a
     * channel is known by its url (history, selected list, playing marker). A user's playlist stays as written.
     */
    fun parse(text: String, filter: Boolean): Playlist {
        val channels = mutableListOf<Channel>()
        val seen = mutableSetOf<String>()
        var info: String? = null
        text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            when {
                line.startsWith("#EXTINF", ignoreCase = true) -> info = line
                // Other directives such as #EXTM3U are skipped without clearing info, so the url
                // after them still pairs with the pending #EXTINF.
                line.startsWith("#") -> Unit
                info != null -> {
                    val head = info!!
                    // Cleared before the duplicate check, so a skipped url still uses up its
                    // #EXTINF and that line cannot attach to a later url.
                    info = null
                    if (filter && !seen.add(line)) return@forEach
                    val attrs = attr.findAll(head)
                        .associate { it.groupValues[1].lowercase() to it.groupValues[2].trim() }
                    val tvgName = attrs["tvg-name"]?.ifEmpty { null }
                    // For `#EXTINF:-1 group-title="A, B",News` the name is "News", since the
                    // search starts after the last quoted value.
                    val name = head.substring(lastAttrEnd(head)).substringAfter(",", "").trim()
                    channels += Channel(
                        name = name.ifEmpty { tvgName.orEmpty() },
                        url = line,
                        logo = attrs["tvg-logo"]?.ifEmpty { null },
                        group = attrs["group-title"]?.ifEmpty { null },
                        tvgId = attrs["tvg-id"]?.ifEmpty { null },
                        tvgName = tvgName,
                        index = channels.size
                    )
                }
            }
        }
        return Playlist(channels)
    }

    /** End of the last quoted attribute, so a comma inside a value is not taken for the name's comma. */
    private fun lastAttrEnd(head: String): Int = attr.findAll(head).lastOrNull()?.range?.last?.plus(1) ?: 0
}
