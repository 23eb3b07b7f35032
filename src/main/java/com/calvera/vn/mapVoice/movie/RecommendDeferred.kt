package com.calvera.vn.mapVoice.movie

import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.search.SearchExtractor

/** Loads the playlist recommendations for a search; both arguments must be set. */
fun recommendDeferred(
    service: StreamingService?,
    extractor: SearchExtractor?,
): List<YoutubeSearch> = fetchPlaylistRecommend(service!!, extractor!!)
