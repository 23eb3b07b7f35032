/*
 * Names the three formats a StreamFile can take: HLS, DASH or MP4.
 */
package com.calvera.vn.mapVoice.movie

enum class StreamType {
    HLS,
    DASH,
    MP4
}
