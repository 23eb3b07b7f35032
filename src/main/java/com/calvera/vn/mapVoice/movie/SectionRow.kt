/*
 * A list row is either the single header or one wrapped section.
 */
package com.calvera.vn.mapVoice.movie

sealed class SectionRow {
    object Header : SectionRow()
    data class SectionItem(val section: MovieSection) : SectionRow()
}
