// Part of the stand-in for NewPipe Extractor (see README "Stand-ins"): the search results of a query, videos and
// playlists/mixes.
package org.schabi.newpipe.extractor.search

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor

class SearchExtractor(url: String) : ListExtractor<InfoItem>(url)
