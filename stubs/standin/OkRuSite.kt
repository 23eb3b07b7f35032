// Stand-in for ok.ru's video embed page (a SieuTamFilm player): the OKVideo module's options name the episode's HLS
// and DASH streams.
package standin

import standin.MoviePages.esc

object OkRuSite : Site {
    override val hosts = listOf("ok.ru")

    override fun answer(ask: Ask): Answer? {
        val id = ask.path.removePrefix("/videoembed/").takeIf { ask.path.startsWith("/videoembed/") } ?: return null
        MoviePages.fromStreamId(id) ?: return null
        val metadata = Catalogue.mapper.writeValueAsString(
            mapOf("hlsManifestUrl" to Media.hls(ask.base, id), "dashManifestUrl" to Media.dash(ask.base, id))
        )
        val options = Catalogue.mapper.writeValueAsString(mapOf("flashvars" to mapOf("metadata" to metadata)))
        return Answer.html("""<html><body><div data-module="OKVideo" data-options="${esc(options)}"></div></body></html>""")
    }
}
