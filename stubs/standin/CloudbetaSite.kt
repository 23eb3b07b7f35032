// Stand-in for player.cloudbeta.win (a Xem14Net and YanHH3D player): <player>/master.html is the episode's master
// playlist, with absolute URIs, which the sources hand to the player through their interceptors.
package standin

object CloudbetaSite : Site {
    override val hosts = listOf("cloudbeta.win")

    override fun answer(ask: Ask): Answer? {
        if (!ask.path.startsWith("/v/") || !ask.path.endsWith("/master.html")) return null
        val id = ask.path.removePrefix("/v/").removeSuffix("/master.html")
        MoviePages.fromStreamId(id) ?: return null
        return Answer.text(MoviePages.absoluteMaster(ask.base, id), "text/html; charset=utf-8")
    }
}
