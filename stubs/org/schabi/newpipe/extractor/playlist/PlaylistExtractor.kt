// Part of the stand-in for NewPipe Extractor (see README "Stand-ins"): a playlist or mix in search results, and its
// videos.
package org.schabi.newpipe.extractor.playlist

import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.stream.StreamInfoItem

class PlaylistInfoItem(name: String, url: String, thumbnails: List<Image>) : InfoItem(name, url, thumbnails)

class PlaylistExtractor(url: String) : ListExtractor<StreamInfoItem>(url)
