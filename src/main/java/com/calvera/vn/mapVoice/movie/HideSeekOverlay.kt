/*
 * Hides the seek overlay after a delay with a short fade.
 */
package com.calvera.vn.mapVoice.movie

import android.view.View
import kotlinx.coroutines.delay

internal suspend fun PlaybackActivity.hideSeekOverlayAfter(delayMs: Long) {
        delay(delayMs)
        // GONE applies only once the 120 ms fade ends.
        seekOverlayMin.animate().alpha(0f).setDuration(120)
            .withEndAction { seekOverlayMin.visibility = View.GONE }.start()
}
