// Part of the stand-in for NewPipe Extractor (see README "Stand-ins"): a video in a list, and a video's streams as
// its watch page gives them.
package org.schabi.newpipe.extractor.stream

import com.fasterxml.jackson.databind.JsonNode
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ask

class StreamInfoItem(
    name: String,
    url: String,
    thumbnails: List<Image>,
    /** Seconds. */
    val duration: Long,
    val uploaderName: String?,
    val uploaderUrl: String?,
    val uploaderAvatars: List<Image>,
    val viewCount: Long,
) : InfoItem(name, url, thumbnails)

class StreamInfo(
    val url: String,
    val hlsUrl: String?,
    val dashMpdUrl: String?,
    /** Video with its sound. */
    val videoStreams: List<VideoStream>,
    val videoOnlyStreams: List<VideoStream>,
    val audioStreams: List<AudioStream>,
) {
    companion object {
        /** Asks the watch page [url]. */
        fun getInfo(url: String): StreamInfo {
            val n = ask(url)
            return StreamInfo(
                url,
                n["hlsUrl"]?.textValue(),
                n["dashMpdUrl"]?.textValue(),
                n["videoStreams"].map { video(it, false) },
                n["videoOnlyStreams"].map { video(it, true) },
                n["audioStreams"].map {
                    AudioStream(it["url"].textValue(), it["bitrate"].asInt(), it["codec"]?.textValue(),
                        it["initStart"].asInt(), it["initEnd"].asInt(), it["indexStart"].asInt(), it["indexEnd"].asInt())
                },
            )
        }

        private fun video(n: JsonNode, videoOnly: Boolean) = VideoStream(
            n["url"].textValue(), n["height"].asInt(), n["width"].asInt(), n["fps"].asInt(), n["bitrate"].asInt(),
            n["codec"]?.textValue(), videoOnly,
            n["initStart"].asInt(), n["initEnd"].asInt(), n["indexStart"].asInt(), n["indexEnd"].asInt(),
        )
    }
}

/** Byte ranges (initStart..initEnd, indexStart..indexEnd) are those of the file's header and index, for DASH. */
class VideoStream(
    val url: String,
    val height: Int,
    val width: Int,
    val fps: Int,
    val bitrate: Int,
    val codec: String?,
    val isVideoOnly: Boolean,
    val initStart: Int,
    val initEnd: Int,
    val indexStart: Int,
    val indexEnd: Int,
)

class AudioStream(
    val url: String,
    val bitrate: Int,
    val codec: String?,
    val initStart: Int,
    val initEnd: Int,
    val indexStart: Int,
    val indexEnd: Int,
)

class SubtitlesStream(val url: String)
