package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun PlayVM.launchMovieSearchEngine(scope: CoroutineScope, q: String) {
    // All providers search concurrently in the given scope. awaitAll returns only after every
    // search has finished.
    providers.map { p ->
        scope.async { searchMovieSection(p, q) }
    }.awaitAll()
}
