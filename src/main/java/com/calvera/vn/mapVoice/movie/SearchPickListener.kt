/*
 * Callback interface through which a chosen MovieSearch is handed to its receiver.
 */
package com.calvera.vn.mapVoice.movie

interface SearchPickListener {
    fun onSearchPicked(movie: MovieSearch)
}
