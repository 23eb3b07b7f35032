/*
 * Filters each emitted episode list down to the entries whose label maps to Lang.TM, then forwards
 * the result downstream.
 */
package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.flow.FlowCollector

class TmFilterCollector(
    private val collector: FlowCollector<List<Episode>>
) : FlowCollector<List<Episode>> {

    override suspend fun emit(value: List<Episode>) {
        // A list with no TM entries is still emitted as an empty list rather than skipped.
        val filteredList = value.filter {
            labelToLang(it.label) == EpisodesPanelFragment.Lang.TM
        }
        collector.emit(filteredList)
    }

}
