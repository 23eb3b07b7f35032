/*
 * Runs the NewPipe extractor against the StandInServer, which answers for the YouTube host. It
 * checks paged search, mixes, channel tabs and stream info for muxed and video-only songs. The
 * second test makes one next-page request fail and checks that SearchPagingController asks for the
 * same page again.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import standin.Catalogue
import standin.StandIn
import standin.StandInServer

class NewPipeDownloaderTest {
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchPagesAndStreamsComeFromTheYoutubeHost() {
        // initNewPipe must run before NewPipe.getService, which needs its setup.
        initNewPipe()
        val service = NewPipe.getService(0)
        // The app's own search: the first page, then the next one as the phone's list scrolls.
        val paging = SearchPagingController(service)
        val firstPage = runBlocking { paging.search("karaoke") }.size
        val found = runBlocking { paging.loadMore() }
        // The first page must be non-empty and strictly smaller than the total, so loadMore really
        // added a page.
        assertTrue(firstPage in 1 until found.size)
        assertEquals(Catalogue.data.searchSongs("karaoke").map { it.title }, found.map { it.title })
        // Every recorded request went to the YouTube results path for this query.
        assertTrue(server.requests.all { it.startsWith("www.youtube.com/results?search_query=karaoke") })

        // The mix of the first song starts with it; the channel's videos tab holds its songs.
        val first = service.getSearchExtractor("karaoke").apply { fetchPage() }.initialPage
        // The first page holds exactly one playlist item: the mix.
        val mix = first.items.filterIsInstance<PlaylistInfoItem>().single()
        val mixItems = service.getPlaylistExtractor(mix.url).apply { fetchPage() }.initialPage.items
        assertEquals(found[0].url, mixItems[0].url)
        val channel = service.getChannelExtractor(found[0].channelUrl).apply { fetchPage() }
        val videos = service.getChannelTabExtractor(channel.tabs.single()).apply { fetchPage() }.initialPage.items
        assertTrue(videos.isNotEmpty() && videos.all { (it as StreamInfoItem).uploaderName == found[0].uploaderName })

        // The catalogue's videoOnly flag splits the results into split and muxed songs.
        val (split, muxed) = found.partition { Catalogue.data.song(it.videoId)!!.videoOnly }
        val muxedInfo = StreamInfo.getInfo(muxed[0].url)
        assertTrue(muxedInfo.videoStreams.isNotEmpty() && muxedInfo.videoOnlyStreams.isEmpty())
        val splitInfo = StreamInfo.getInfo(split[0].url)
        assertTrue(splitInfo.videoStreams.isEmpty())
        // The video-only song offers 360 and 720 and no muxed stream.
        assertEquals(listOf(360, 720), splitInfo.videoOnlyStreams.map { it.height })
        assertTrue(splitInfo.videoOnlyStreams.all { it.isVideoOnly && "mime=video%2Fmp4&expire=" in it.url })
        // Audio for the split song is served by the local server.
        assertTrue(splitInfo.audioStreams.single().url.startsWith(server.base + "/media/"))
    }

    @Test
    fun aNextPageThatFailedIsAskedForAgain() {
        initNewPipe()
        val paging = SearchPagingController(NewPipe.getService(0))
        val firstPage = runBlocking { paging.search("karaoke") }.size
        // Port 1 on loopback refuses connections, so the next page request fails.
        System.setProperty(StandIn.PROPERTY, "http://127.0.0.1:1") // the network fails once
        assertTrue(runCatching { runBlocking { paging.loadMore() } }.isFailure)
        System.setProperty(StandIn.PROPERTY, server.base)
        // After the address is restored, loadMore returns more than the first page, so the failed
        // page was fetched again rather than skipped.
        assertTrue(runBlocking { paging.loadMore() }.size > firstPage)
    }
}
