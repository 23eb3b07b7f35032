// Stand-in for ophim1.com (OFilm's API) and img.ophim.live (its posters), in the JSON it shares with phimapi.com
// (OPhim in KKFilmSite.kt).
package standin

object OFilmSite : Site {
    override val hosts = listOf("ophim1.com", "img.ophim.live")

    override fun answer(ask: Ask): Answer? =
        if (ask.host.endsWith("img.ophim.live")) OPhim.poster(ask) else OPhim.answer(ask) { "${it.slug}-thumb.jpg" }
}
