/*
 * Runs one query against every provider concurrently, adding each provider's results to the shared
 * sections state.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun PlayVM.searchAllProviders(scope: CoroutineScope, q: String) {
    providers.map { p ->
        scope.async { searchMovieSection(p, q) }
    }.awaitAll()
}

class MovieSearchRunner(private val vm: PlayVM) {
    suspend operator fun invoke(query: String) {
        // Cleared first so sections from a previous query don't mix with new ones.
        vm._sections.value = emptyList()
        // invoke returns only after every provider search finishes.
        coroutineScope {
            vm.searchAllProviders(this, query)
        }
    }
}
