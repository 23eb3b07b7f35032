package com.calvera.vn.mapVoice.provider

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Maps every element concurrently, keeping the order of the results. */
suspend fun <A, B> Iterable<A>.parallelMap(f: suspend (A) -> B): List<B> = coroutineScope {
    // All elements start at once with no limit. If one fails, coroutineScope cancels the rest and
    // rethrows the failure.
    map { async { f(it) } }.awaitAll()
}
