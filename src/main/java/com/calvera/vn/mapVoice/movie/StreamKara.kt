/*
 * Enumerates five stream kinds, with video-only and audio-only kinds besides mixed, HLS and DASH.
 */
package com.calvera.vn.mapVoice.movie

enum class StreamKara {
    MIXED,
    VIDEO_ONLY,
    AUDIO_ONLY,
    HLS,
    DASH
}
