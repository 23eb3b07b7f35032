package com.calvera.vn.mapVoice.movie

import kotlinx.coroutines.coroutineScope

class LaunchMovieSearchEngine(private val vm: PlayVM) {
    suspend operator fun invoke(query: String) {
        // Sections are cleared before the search starts, so stale results never show while new
        // ones load.
        vm._sections.value = emptyList()
        coroutineScope {
            launchMovieSearchEngineBlock(vm, query)
        }
    }
}
