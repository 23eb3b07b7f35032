// Part of the stand-in for NewPipe Extractor (see README "Stand-ins"): the link of a channel tab.
package org.schabi.newpipe.extractor.linkhandler

class ListLinkHandler(val url: String)
