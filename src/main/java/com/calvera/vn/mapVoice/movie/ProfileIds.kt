package com.calvera.vn.mapVoice.movie

/**
 * Groups the Int ids for notify, avatar and user name.
 */
data class ProfileIds(
    val notifyId: Int,
    val avatarId: Int,
    val userNameId: Int,
)
