/*
 * Wraps the given URL, unchanged, as one HLS stream source named OFilm. It runs inside ioFetch
 * with a 15-second timeout, and the block makes no request itself.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType

internal suspend fun ofilmLoadLink(url: String): List<StreamSource> {
    return ioFetch(timeoutSec = 15L) {
        return@ioFetch mutableListOf(
            StreamSource(serverName = "OFilm", files = StreamFile(url, StreamType.HLS))
        )
    }

}
