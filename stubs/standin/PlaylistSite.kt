// Part of the stand-in for the outside servers (see README "Stand-ins"): the M3U playlist hosts that the code names
// (playlist.example: the default playlist; stream.example: the playlist whose URLs the channel sync takes by logo).
package standin

object PlaylistSite : Site {
    override val hosts = listOf("playlist.example", "stream.example")

    override fun answer(ask: Ask): Answer? {
        if (!ask.path.endsWith(".m3u")) return null
        val sync = ask.host == "stream.example"
        val text = buildString {
            appendLine("#EXTM3U")
            Catalogue.data.channels.forEach { c ->
                val url = if (sync) Media.dash(ask.base, c.id) else Media.hls(ask.base, c.id)
                appendLine("""#EXTINF:-1 tvg-id="${c.id}" tvg-name="${c.name}" tvg-logo="${Media.image(ask.base, c.id)}" group-title="${c.group}",${c.name}""")
                appendLine(url)
            }
        }
        return Answer.text(text, "audio/x-mpegurl; charset=utf-8")
    }
}
