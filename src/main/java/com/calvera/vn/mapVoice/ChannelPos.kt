/*
 * Gives a channel's group index and its index within that group.
 */
package com.calvera.vn.mapVoice

data class ChannelPos(
    val groupPos: Int,
    val channelPos: Int
)
