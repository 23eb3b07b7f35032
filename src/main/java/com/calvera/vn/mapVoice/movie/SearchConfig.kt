/*
 * Bundles an idx value with an isDub flag; both are required.
 */
package com.calvera.vn.mapVoice.movie

data class SearchConfig(
    val idx: Int,
    val isDub: Boolean
)
