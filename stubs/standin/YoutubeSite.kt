// Part of the stand-in for the outside servers (see README "Stand-ins"): YouTube (www.youtube.com) as the NewPipe
// Extractor stand-in asks it, small JSON at the page URLs: /results?search_query= (songs matching the query, a mix of
// the first one), /watch?v= (the song's streams, served by the stand-in), /channel/ID and /channel/ID/videos,
// /playlist?list=RD<video id> (the mix). Lists come in pages (page=, nextPage).
package standin

import java.net.URLEncoder

object YoutubeSite : Site {
    override val hosts = listOf("youtube.com")
    private const val YT = "https://www.youtube.com"
    private const val PAGE = 3

    override fun answer(ask: Ask): Answer? {
        val data = Catalogue.data
        val path = ask.path.trimEnd('/')
        return when {
            path == "/results" -> list(ask, data.searchSongs(ask.query["search_query"].orEmpty()), mix = true)
            path == "/watch" -> data.song(ask.query["v"].orEmpty())?.let { Answer.json(watch(ask.base, it)) }
            path == "/playlist" -> ask.query["list"].orEmpty().removePrefix("RD").let(data::song)?.let { seed ->
                list(ask, listOf(seed) + (data.songs - seed).sortedByDescending { it.channelId == seed.channelId })
            }
            path.startsWith("/channel/") -> {
                val id = path.removePrefix("/channel/").substringBefore('/')
                val songs = data.songs.filter { it.channelId == id }.ifEmpty { return null }
                if (path.endsWith("/videos")) list(ask, songs)
                else Answer.json(mapOf("name" to songs[0].channel, "tabs" to listOf("$YT/channel/$id/videos")))
            }
            else -> null
        }
    }

    private fun list(ask: Ask, songs: List<Song>, mix: Boolean = false): Answer {
        val page = ask.query["page"]?.toIntOrNull() ?: 1
        val items = songs.drop((page - 1) * PAGE).take(PAGE).map { item(ask.base, it) }.toMutableList()
        if (mix && page == 1 && songs.isNotEmpty()) items += mapOf("type" to "playlist",
            "name" to "Mix - ${songs[0].title}", "url" to "$YT/playlist?list=RD${songs[0].id}",
            "thumbnails" to listOf(Media.image(ask.base, songs[0].id)))
        val next = if (page * PAGE < songs.size) (ask.query + ("page" to "${page + 1}")).entries.joinToString(
            "&", "$YT${ask.path}?") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" } else null
        return Answer.json(mapOf("items" to items, "nextPage" to next))
    }

    private fun item(base: String, s: Song) = mapOf(
        "type" to "stream", "name" to s.title, "url" to "$YT/watch?v=${s.id}",
        "thumbnails" to listOf(Media.image(base, s.id)), "duration" to s.seconds, "uploaderName" to s.channel,
        "uploaderUrl" to "$YT/channel/${s.channelId}", "uploaderAvatars" to listOf(Media.image(base, s.channelId)),
        "viewCount" to s.views,
    )

    /** Muxed MP4 streams, or (videoOnly) video-only MP4 streams and an audio stream, with DASH byte ranges. */
    private fun watch(base: String, s: Song): Map<String, Any?> {
        val expire = System.currentTimeMillis() / 1000 + 6 * 3600
        // The served MP4 is a header box (ftyp), the movie box, then the samples: the first is the init range, the
        // second the index.
        val mp4 = java.nio.ByteBuffer.wrap(Media.answer(Ask("", "/media/mp4/${s.id}.mp4", emptyMap(), "GET", emptyMap(), "", base))!!.bytes)
        val head = mp4.getInt(0)
        val ranges = mapOf("initStart" to 0, "initEnd" to head - 1, "indexStart" to head, "indexEnd" to head + mp4.getInt(head) - 1)
        val videos = Media.HEIGHTS.map { h ->
            mapOf("url" to "${Media.mp4(base, s.id, h)}?mime=video%2Fmp4&expire=$expire", "height" to h,
                "width" to h * 16 / 9, "fps" to 30, "bitrate" to h * 2000, "codec" to "avc1.4d401f") + ranges
        }
        val audio = mapOf("url" to "$base/media/mp4/${s.id}-audio.mp4?mime=audio%2Fmp4&expire=$expire",
            "bitrate" to 128_000, "codec" to "mp4a.40.2") + ranges
        return mapOf(
            "hlsUrl" to null, "dashMpdUrl" to null,
            "videoStreams" to if (s.videoOnly) emptyList() else videos,
            "videoOnlyStreams" to if (s.videoOnly) videos else emptyList(),
            "audioStreams" to if (s.videoOnly) listOf(audio) else emptyList(),
        )
    }
}
