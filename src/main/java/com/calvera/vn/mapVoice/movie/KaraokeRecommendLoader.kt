package com.calvera.vn.mapVoice.movie

/**
     * Lấy danh sách karaoke đề xuất từ kênh rồi lưu lại; lỗi thì bỏ qua.
     */
    internal suspend fun PlaybackActivity.loadKaraokeRecommend(data: YoutubeSearch) {
        // A failed fetch returns early, so nothing is saved and the old recommendations stay.
        val related = try {
            fetchChannelRecommend(data.channelUrl, "karaoke")
        } catch (e: Exception) {
            return
        }

        // Saving failures are swallowed separately so they never reach the coroutine's error
        // handler.
        try {
            recommendKara = related
        } catch (e: Exception) {
            // bỏ qua lỗi khi lưu danh sách đề xuất
        }
    }
