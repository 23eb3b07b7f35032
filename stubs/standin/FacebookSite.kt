// Stand-in for www.facebook.com video pages (a YanHH3D player): the page's requireLazy data names the video's
// separate video and audio files (MP4).
package standin

object FacebookSite : Site {
    override val hosts = listOf("www.facebook.com")

    override fun answer(ask: Ask): Answer? {
        val parts = ask.path.trim('/').split('/')
        if (parts.size != 3 || parts[1] != "videos") return null
        val m = Catalogue.data.movie(parts[0]) ?: return null
        val ep = parts[2].toIntOrNull()?.takeIf { it in 1..m.episodes } ?: return null
        val id = MoviePages.streamId(m, ep)
        val data = Catalogue.mapper.writeValueAsString(listOf("VideoDashPrefetchCache", "loadVideo", emptyList<Any>(),
            listOf(mapOf("video" to listOf(mapOf("url" to Media.mp4(ask.base, id))), "audio" to listOf(mapOf("url" to "${ask.base}/media/mp4/$id-audio.mp4"))))))
        return Answer.html("""<html><body><script>requireLazy(["ServerJS"],function(s){s.handle({"define":[$data]});});</script></body></html>""")
    }
}
