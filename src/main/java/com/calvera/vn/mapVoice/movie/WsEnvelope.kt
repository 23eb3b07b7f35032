/*
 * Message wrapper: a type tag plus an optional untyped payload.
 */
package com.calvera.vn.mapVoice.movie

data class WsEnvelope(
    val type: String,
    val payload: Any? = null
)
