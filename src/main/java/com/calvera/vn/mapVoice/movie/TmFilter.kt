/*
 * A Flow wrapper that sends each episode list from the source through TmFilterCollector, so
 * collectors see only the TM-labelled episodes.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TmFilter(private val source: Flow<List<Episode>>) :
    Flow<List<Episode>> {

    override suspend fun collect(collector: FlowCollector<List<Episode>>) {
        val filteringCollector = TmFilterCollector(collector)
        source.collect(filteringCollector)
    }

}
