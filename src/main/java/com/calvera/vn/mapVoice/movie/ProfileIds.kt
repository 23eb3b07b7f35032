package com.calvera.vn.mapVoice.movie

/**
 * Groups the Int ids for notify, avatar and UserName.
 */
data class ProfileIds(
    val notifyId: Int,
    val avatarId: Int,
    val UserNameId: Int,
)
