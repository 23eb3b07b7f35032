/*
 * Defines the connection states: idle, scanning, connected with a device, or failed with an
 * optional reason.
 */
package com.calvera.vn.mapVoice.movie

sealed class ConnectionState {
    object Idle : ConnectionState()
    object Scanning : ConnectionState()
    data class Connected(val device: KaraokeDevice) : ConnectionState()
    data class Failed(val reason: String? = null) : ConnectionState()

}
