/*
 * Posts a long toast naming a load failure and then calls the activity's fadeOutSplash.
 */
package com.calvera.vn.mapVoice.movie

import android.widget.Toast

/* ---------------- Báo lỗi tải dữ liệu rồi ẩn splash ---------------- */
internal class ErrorToastRunnable(
    private val activity: PlaybackActivity,
    private val e: Throwable
) : Runnable {
    override fun run() {
        // Uses the exception's class name when it has no localized message.
        Toast.makeText(
            activity, "Không tải được dữ liệu: ${
                e.localizedMessage ?: e::class.java.simpleName
            }", Toast.LENGTH_LONG
        ).show()
        activity.fadeOutSplash()
    }
}
