/*
 * Pairs a numeric status with an answer list that may be null.
 */
package com.calvera.vn.mapVoice.movie

data class DoHResponse(
    val Status: Int,
    val Answer: List<DoHAnswer>?
)
