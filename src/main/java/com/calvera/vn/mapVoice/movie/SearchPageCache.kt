/*
 * Search state for one query: the collected results, video IDs used to skip duplicates, the next
 * page to fetch, and a loading flag.
 */
package com.calvera.vn.mapVoice.movie

import org.schabi.newpipe.extractor.Page

data class SearchPageCache(
    val items: MutableList<YoutubeSearch>,
    val videoIds: MutableSet<String>,
    var nextPage: Page?,
    var isLoading: Boolean = false
)
