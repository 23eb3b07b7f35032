/*
 * Runs paged video searches against a streaming service on the IO dispatcher and keeps the results
 * per query. search opens an extractor for an uncached query, reads its first page and stores a
 * SearchPageCache. loadMore then uses that extractor to fetch the current query's next page and
 * appends to the same cache. collect turns the stream items of a page into YoutubeSearch entries.
 * search must run before loadMore can return anything.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.search.SearchExtractor
import org.schabi.newpipe.extractor.stream.StreamInfoItem

class SearchPagingController(private val service: StreamingService) {

    private var extractor: SearchExtractor? = null
    private val cacheMap = mutableMapOf<String, SearchPageCache>()
    private var currentQuery: String? = null

    suspend fun search(query: String): List<YoutubeSearch> = withContext(Dispatchers.IO) {
        if (query.isBlank()) return@withContext emptyList()
        currentQuery = query

        val cached = cacheMap[query]
        // A cached query returns the stored mutable list without fetching, so items appended by
        // later loadMore calls appear in it.
        if (cached != null) return@withContext cached.items

        // fetchPage loads the first results; initialPage is read only after it.
        extractor = service.getSearchExtractor(query).apply { fetchPage() }

        val firstPage = extractor!!.initialPage
        val cache = SearchPageCache(
            items = mutableListOf(),
            videoIds = mutableSetOf(),
            nextPage = firstPage.nextPage
        )

        collect(firstPage, cache)

        cacheMap[query] = cache
        return@withContext cache.items
    }

    suspend fun loadMore(): List<YoutubeSearch> = withContext(Dispatchers.IO) {
        val query = currentQuery ?: return@withContext emptyList()
        val cache = cacheMap[query] ?: return@withContext emptyList()
        val ex = extractor ?: return@withContext emptyList()

        // A call made while another is loading returns an empty list instead of waiting.
        if (cache.isLoading) return@withContext emptyList()
        // A null nextPage means there are no more pages to load.
        val next = cache.nextPage ?: return@withContext emptyList()

        cache.isLoading = true

        try {
            val page = ex.getPage(next)
            cache.nextPage = page.nextPage

            collect(page, cache)
        } finally {
            // Reset even when getPage throws, so the next loadMore asks for the same page again.
            cache.isLoading = false
        }
        // The whole accumulated list is returned, not only the page just loaded.
        return@withContext cache.items
    }

    private fun collect(
        page: ListExtractor.InfoItemsPage<InfoItem>,
        cache: SearchPageCache
    ) {
        page.items
            .filterIsInstance<StreamInfoItem>()
            .forEach { item ->

                val vid = extractIdYoutube(item.url) ?: return@forEach

                // Items whose URL yields no video ID are skipped. Set.add returns false for an ID
                // already seen, so an item repeated from an earlier page is not added twice.
                if (cache.videoIds.add(vid)) {
                    cache.items.add(
                        YoutubeSearch(
                            title = item.name ?: "",
                            url = item.url,
                            poster = item.thumbnails.firstOrNull()?.url ?: "",
                            duration = item.duration,
                            uploaderName = item.uploaderName ?: "",
                            videoId = vid,
                            channelUrl = item.uploaderUrl ?: "",
                            avatar = item.uploaderAvatars.firstOrNull()?.url ?: "",
                            viewCount = item.viewCount
                        )
                    )
                }
            }
    }

    /**
     * cacheMap is kept, so a later search for a cached query returns its items. loadMore returns
     * empty while extractor is null.
     */
    fun clear() {
        extractor = null
        currentQuery = null
    }
}
