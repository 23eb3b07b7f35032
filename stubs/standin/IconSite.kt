// Part of the stand-in for the outside servers (see README "Stand-ins"): the icon host (cdn.example) that the
// launcher channels take their logo from (ChannelHelper.ensureAppChannel): a PNG per icon name.
package standin

object IconSite : Site {
    override val hosts = listOf("cdn.example")

    override fun answer(ask: Ask): Answer? {
        if (!ask.path.startsWith("/icon/") || !ask.path.endsWith(".png")) return null
        return Answer(type = "image/png", bytes = Media.png(ask.path.substringAfterLast('/').removeSuffix(".png")))
    }
}
