package com.calvera.vn.mapVoice.movie

/** Gọi goNext() bên trong coroutine */
private suspend fun PlaybackActivity.goNextSuspended() {
    // Wraps goNext() so it can be called from a coroutine, without adding any suspension of its
    // own.
    this.goNext()
}
