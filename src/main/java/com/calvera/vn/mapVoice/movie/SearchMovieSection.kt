/*
 * Searches one provider and appends its results as a section named after the provider's class.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

suspend fun PlayVM.searchMovieSection(provider: MovieProvider, q: String) {
    // A search slower than 20 seconds yields an empty section rather than none.
    val res = withTimeoutOrNull(20_000) { searchProvider(provider, q) } ?: emptyList()
    // update appends atomically, so concurrent searches don't drop each other's sections; order
    // follows completion.
    _sections.update { it + MovieSection(provider::class.java.simpleName, res) }
}
