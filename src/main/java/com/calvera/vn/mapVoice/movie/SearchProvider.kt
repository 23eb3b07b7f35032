/*
 * Queries one provider, turning a null result or any exception into an empty list.
 */
package com.calvera.vn.mapVoice.movie

suspend fun searchProvider(provider: MovieProvider, q: String): List<MovieSearch> =
    runCatching { provider.search(q, true) ?: emptyList() }.getOrElse { emptyList() }
