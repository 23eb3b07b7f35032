// Part of the stand-in for NewPipe Extractor (see README "Stand-ins"): a channel with its tabs, and a tab's videos.
package org.schabi.newpipe.extractor.channel

import org.schabi.newpipe.extractor.Extractor
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.ask
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler

class ChannelExtractor(url: String) : Extractor(url) {
    var tabs: List<ListLinkHandler> = emptyList()
        private set

    override fun onFetchPage() {
        tabs = ask(url)["tabs"].map { ListLinkHandler(it.textValue()) }
    }
}

class ChannelTabExtractor(url: String) : ListExtractor<InfoItem>(url)
