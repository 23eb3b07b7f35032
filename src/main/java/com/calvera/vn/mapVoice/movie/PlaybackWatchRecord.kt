/*
 * Records the current movie in watch history and channel setup off the main thread.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.setupChannelApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlaybackActivity.recordWatchInBackground() {
        // Both calls run on the IO dispatcher, in order.
        withContext(Dispatchers.IO) {
            WatchHistoryManager.addMovie(this@recordWatchInBackground, watchMovieHome, indexSearch)
            setupChannelApp(this@recordWatchInBackground, watchMovieHome, null, indexSearch)
        }
}
