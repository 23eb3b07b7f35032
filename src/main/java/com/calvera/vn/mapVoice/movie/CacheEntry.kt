/*
 * Pairs a StreamInfo with a Long timestamp stored alongside it.
 */
package com.calvera.vn.mapVoice.movie

import org.schabi.newpipe.extractor.stream.StreamInfo

internal data class CacheEntry(
    val timestamp: Long,
    val info: StreamInfo
)
