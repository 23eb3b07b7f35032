// Stand-in for www.dailymotion.com (a YanHH3D player): the embed page's player config, and the video metadata that
// names its HLS stream, answered only for the config's v1st and ts.
package standin

object DailymotionSite : Site {
    override val hosts = listOf("www.dailymotion.com")

    /** Video ids are letters and digits: "x", the slug with Z for "-", N, the episode. */
    fun videoId(streamId: String) = "x" + streamId.substringBeforeLast('-').replace('-', 'Z') + "N" + streamId.substringAfterLast('-')
    fun embedUrl(streamId: String) = "https://www.dailymotion.com/embed/video/${videoId(streamId)}"
    private fun streamId(videoId: String) = videoId.removePrefix("x").substringBeforeLast('N').replace('Z', '-') + "-" + videoId.substringAfterLast('N')

    private fun ts(video: String) = 1_700_000_000L + (video.hashCode().toLong() and 0xFFFFFF)
    private fun v1st(video: String) = "v1st-" + video.hashCode().toUInt().toString(16)

    override fun answer(ask: Ask): Answer? {
        val video = ask.path.substringAfterLast('/')
        val id = streamId(video).takeIf { MoviePages.fromStreamId(it) != null } ?: return null
        return when {
            ask.path.startsWith("/embed/video/") -> {
                val config = mapOf(
                    "dmInternalData" to mapOf("ts" to ts(video), "v1st" to v1st(video)),
                    "context" to mapOf("embedder" to (ask.headers["referer"] ?: "https://www.dailymotion.com/")),
                )
                Answer.html("<html><body><script>window.__PLAYER_CONFIG__ = ${Catalogue.mapper.writeValueAsString(config)};</script></body></html>")
            }
            ask.path.startsWith("/player/metadata/video/") && ask.query["dmV1st"] == v1st(video) && ask.query["dmTs"] == "${ts(video)}" ->
                Answer.json(mapOf("qualities" to mapOf("auto" to listOf(mapOf("type" to "application/x-mpegURL", "url" to Media.hls(ask.base, id))))))
            else -> null
        }
    }
}
