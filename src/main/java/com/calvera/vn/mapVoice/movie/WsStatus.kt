/*
 * Connection states as a closed sealed hierarchy; only Disconnected carries extra data, a Reason
 * value.
 */
package com.calvera.vn.mapVoice.movie

sealed class WsStatus {
    object Connected : WsStatus()
    object Connecting : WsStatus()

    data class Disconnected(
        val reason: Reason
    ) : WsStatus()

    object Idle : WsStatus()
    object NotDevice : WsStatus()

    enum class Reason {
        SERVER_DEAD,
        NETWORK_LOST,
        TIMEOUT,
        MANUAL_CLOSE
    }
}
