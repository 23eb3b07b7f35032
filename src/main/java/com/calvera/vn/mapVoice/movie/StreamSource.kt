/*
 * Ties a server name to the single stream file it offers.
 */
package com.calvera.vn.mapVoice.movie

data class StreamSource(
    val serverName: String,
    val files: StreamFile
)
