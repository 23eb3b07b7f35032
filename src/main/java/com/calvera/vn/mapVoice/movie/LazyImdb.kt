/*
 * Mutable holder of nullable descriptive values for a title, runtime kept as Int.
 */
package com.calvera.vn.mapVoice.movie

data class LazyImdb(
    var content: String?,
    var genres: List<String>?,
    var vote: String?,
    var runtime: Int?,
    var country: String?
)
