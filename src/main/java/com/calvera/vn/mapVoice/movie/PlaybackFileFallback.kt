package com.calvera.vn.mapVoice.movie

/**
 * Phát danh sách stream qua logic phát có fallback tự động.
 */
internal fun PlaybackActivity.playFileFallback(sourceStream: List<StreamSource>) {
        // Pure delegation; any ordering or retry across sources lives in playWithAutoFallback.
        playWithAutoFallback(sourceStream)
}
