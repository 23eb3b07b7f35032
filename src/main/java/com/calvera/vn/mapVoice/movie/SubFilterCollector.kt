package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.flow.FlowCollector

class SubFilterCollector(
    private val collector: FlowCollector<List<Episode>>
) : FlowCollector<List<Episode>> {

    override suspend fun emit(value: List<Episode>) {
        // Áp dụng logic lọc cho danh sách
        val filteredList = value.filter {
            // Keeps only episodes whose label maps to SUB; lists with no match are emitted empty,
            // not skipped.
            labelToLang(it.label) == EpisodesPanelFragment.Lang.SUB
        }
        // Gửi danh sách *đã được lọc* đến collector ban đầu
        collector.emit(filteredList)
    }
}
