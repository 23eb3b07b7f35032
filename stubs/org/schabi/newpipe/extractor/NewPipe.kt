// Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor, not served by the registry; see README "Stand-ins"):
// only the members mapVoice calls. Service 0 is YouTube: its extractors ask www.youtube.com through the Downloader
// given to NewPipe.init (routed to the stand-in server when standin.StandIn says so) and read the host's JSON answers
// (stubs/standin/YoutubeSite.kt).
package org.schabi.newpipe.extractor

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.net.URLEncoder
import org.schabi.newpipe.extractor.channel.ChannelExtractor
import org.schabi.newpipe.extractor.channel.ChannelTabExtractor
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler
import org.schabi.newpipe.extractor.playlist.PlaylistExtractor
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.search.SearchExtractor
import org.schabi.newpipe.extractor.stream.StreamInfoItem

object NewPipe {
    @Volatile
    private var downloader: Downloader? = null
    private val youtube = StreamingService(0)

    fun init(d: Downloader) {
        downloader = d
    }

    /**
     * Before init this stub throws, unlike the library's getDownloader, which returns null.
     */
    fun getDownloader(): Downloader = downloader ?: throw IllegalStateException("NewPipe.init was not called")

    /**
     * An unknown id throws IllegalArgumentException in this stub, while the library throws
     * ExtractionException.
     */
    fun getService(serviceId: Int): StreamingService =
        if (serviceId == youtube.serviceId) youtube else throw IllegalArgumentException("No service $serviceId")
}

/** YouTube (service 0). */
class StreamingService(val serviceId: Int) {
    fun getSearchExtractor(query: String) =
        SearchExtractor("https://www.youtube.com/results?search_query=" + URLEncoder.encode(query, "UTF-8"))

    fun getChannelExtractor(url: String) = ChannelExtractor(url)

    fun getChannelTabExtractor(tab: ListLinkHandler) = ChannelTabExtractor(tab.url)

    fun getPlaylistExtractor(url: String) = PlaylistExtractor(url)
}

abstract class Extractor(val url: String) {
    private var fetched = false

    /** Asks the first page (once). */
    fun fetchPage() {
        if (!fetched) onFetchPage()
        fetched = true
    }

    protected abstract fun onFetchPage()
}

/** A list of items in pages; the first page comes with fetchPage, the next ones with getPage(nextPage). */
abstract class ListExtractor<R : InfoItem>(url: String) : Extractor(url) {
    private var first: InfoItemsPage<R>? = null

    val initialPage: InfoItemsPage<R> get() = first ?: throw IllegalStateException("fetchPage was not called")

    override fun onFetchPage() {
        first = getPage(Page(url))
    }

    @Suppress("UNCHECKED_CAST")
    fun getPage(page: Page): InfoItemsPage<R> {
        val answer = ask(page.url)
        return InfoItemsPage(
            answer["items"].map { InfoItem.from(it) as R },
            answer["nextPage"]?.textValue()?.let { Page(it) },
        )
    }

    class InfoItemsPage<T>(val items: List<T>, val nextPage: Page?)
}

abstract class InfoItem(val name: String, val url: String, val thumbnails: List<Image>) {
    internal companion object {
        fun from(n: JsonNode): InfoItem = when (n["type"].textValue()) {
            "playlist" -> PlaylistInfoItem(n["name"].textValue(), n["url"].textValue(), images(n["thumbnails"]))
            else -> StreamInfoItem(
                n["name"].textValue(), n["url"].textValue(), images(n["thumbnails"]),
                duration = n["duration"].asLong(),
                uploaderName = n["uploaderName"]?.textValue(),
                uploaderUrl = n["uploaderUrl"]?.textValue(),
                uploaderAvatars = images(n["uploaderAvatars"]),
                viewCount = n["viewCount"].asLong(),
            )
        }

        fun images(n: JsonNode?) = n?.map { Image(it.textValue()) }.orEmpty()
    }
}

class Image(val url: String)

class Page(val url: String)

private val json = ObjectMapper()

/** GETs [url] through NewPipe's downloader and reads the JSON answer. */
internal fun ask(url: String): JsonNode {
    val res = NewPipe.getDownloader().get(url)
    if (res.responseCode !in 200..299) throw IOException("HTTP ${res.responseCode} for $url")
    return json.readTree(res.responseBody)
}
