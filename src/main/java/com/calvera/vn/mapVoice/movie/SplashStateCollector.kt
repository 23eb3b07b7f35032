/*
 * Drives the loading overlays from each emitted splash state: with show true it fades the splash
 * view out and the Lottie overlay in with the message, otherwise it stops the animation, fades the
 * Lottie overlay out and fades the splash back in with the message.
 */
package com.calvera.vn.mapVoice.movie

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class SplashStateCollector(private val activity: PlaybackActivity) : FlowCollector<PlayVM.SplashState?> {
    override suspend fun emit(state: PlayVM.SplashState?) {
        // A null state or null text returns early, so the overlays keep their current state.
        val (text, show) = state ?: return
        val message = text ?: return
        if (show) {
            // chuyển dần sang lottie
            activity.splash.animate().alpha(0f).setDuration(100).withEndAction {
                activity.splash.visibility = View.GONE
            }.start()
            activity.txtAnim.text = message
            // Repeated show states only update the text; a hidden overlay fades in over 120 ms
            // before the animation starts.
            if (activity.animLottie.visibility != View.VISIBLE) {
                activity.animLottie.alpha = 0f
                activity.animLottie.visibility = View.VISIBLE
                activity.animLottie.animate().alpha(1f).setDuration(120).withEndAction {
                    activity.animSearch.playAnimation()
                }.start()
            } else if (!activity.animSearch.isAnimating) {
                activity.animSearch.playAnimation()
            }
        } else {
            if (activity.animLottie.visibility == View.VISIBLE) {
                activity.animSearch.cancelAnimation()
                activity.animLottie.animate().alpha(0f).setDuration(100).withEndAction {
                    activity.animLottie.visibility = View.GONE
                }.start()
            }
            activity.txtLoading.text = message
            if (activity.splash.visibility != View.VISIBLE) {
                activity.splash.alpha = 0f
                activity.splash.visibility = View.VISIBLE
                activity.splash.animate().alpha(1f).setDuration(120).start()
            }
        }
    }
}
