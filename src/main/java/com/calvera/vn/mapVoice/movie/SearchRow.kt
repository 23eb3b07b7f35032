/*
 * Marks a search keyword as either a history entry or a suggestion.
 */
package com.calvera.vn.mapVoice.movie

sealed class SearchRow {
    data class History(val keyword: String) : SearchRow()
    data class Suggest(val keyword: String) : SearchRow()
}
