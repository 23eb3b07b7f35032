package com.calvera.vn.mapVoice.movie

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Bắt lỗi coroutine chưa được catch: ghi log rồi xử lý tiếp trên UI thread.
 */
internal class PlaybackErrorHandler(
private val activity: PlaybackActivity,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
CoroutineExceptionHandler {
    /**
     * Only uncaught exceptions reach here; the UI response runs on the main thread.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("Playback", "Unhandled", exception)
        activity.runOnUiThread(ErrorToastRunnable(activity, exception))
    }
}
