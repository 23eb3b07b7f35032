package com.calvera.vn.mapVoice.movie

/**
     * Ghi 1 lượt xem kênh hiện tại (watchChannelHome) vào history kênh.
     */
    internal suspend fun PlaybackActivity.recordChannelHistory() {
        // Runs on the caller's dispatcher, unlike the watch record, which switches to IO.
        ChannelHistoryManager.addChannel(this, watchChannelHome)
    }
