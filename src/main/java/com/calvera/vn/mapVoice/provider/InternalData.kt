/*
 * Pairs a required Long ts with a required String v1st, both read-only.
 */
package com.calvera.vn.mapVoice.provider

data class InternalData(
    val ts: Long,
    val v1st: String
)
