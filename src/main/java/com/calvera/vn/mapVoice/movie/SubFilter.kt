/*
 * A Flow wrapper that passes each episode list from the source through SubFilterCollector, which
 * keeps only the episodes whose label maps to SUB.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubFilter(private val source: Flow<List<Episode>>) :
    Flow<List<Episode>> {

    override suspend fun collect(collector: FlowCollector<List<Episode>>) {
        val filteringCollector = SubFilterCollector(collector)
        source.collect(filteringCollector)
    }
}
