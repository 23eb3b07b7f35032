/*
 * Immutable record holding one answer's name, numeric type, TTL and data.
 */
package com.calvera.vn.mapVoice.movie

data class DoHAnswer(
    val name: String,
    val type: Int,
    val TTL: Int,
    val data: String
)
