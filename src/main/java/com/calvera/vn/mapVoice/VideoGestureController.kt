/*
 * Turns touches on the player into playback controls. A pinch zooms the PlayerView between 1x and
 * 2.5x. A horizontal drag seeks. A vertical drag changes window brightness on the left half, and
 * on the right half either changes music volume or, in MOVIE mode, calls onWipe once per gesture.
 * onTouch feeds every event to the scale detector and then the gesture detector, and onDown resets
 * the per-gesture flags. One shared overlay shows an icon, progress and text, and a main-thread
 * handler hides it 800 ms after the last update.
 */
package com.calvera.vn.mapVoice

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.OptIn
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.calvera.vn.mapVoice.movie.PlayerMode
import com.calvera.vn.mapVoice.movie.playerMode

import kotlin.math.abs

@OptIn(UnstableApi::class)
class VideoGestureController(
    private val activity: Activity,
    private val player: Player,
    private val playerView: PlayerView,
    private val rootView: View,
    private val onWipe : (Boolean) -> Unit,
    private val onSingleTap : () -> Unit,
    private val onDouble : () -> Unit
) : View.OnTouchListener {

    private val detector: GestureDetector
    private val scaleDetector: ScaleGestureDetector
    private val audioManager: AudioManager =
        activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Read once at construction; it scales volume drags and converts the volume to a percentage.
     */
    private val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    // With no brightness override on the window (a negative value), the drag starts from the system's level.
    private var brightness = activity.window.attributes.screenBrightness.takeIf { it >= 0f }
        ?: (Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f)

    /**
     * isSeeking runs from the first horizontal scroll until ACTION_UP. seekStartPosition anchors
     * every seek in that drag, so each event computes from the origin instead of adding up steps.
     */
    private var isSeeking = false
    private var seekStartPosition = 0L
    private var isVolumeChanging = false
    private var initialVolume = 0
    /**
     * Set after onWipe fires and cleared in onDown, which limits onWipe to one call per gesture.
     */
    private var isWiped = false

    private var overlay : FrameLayout
    private var overlayIcon : ImageView
    private var overlayProgress : ProgressBar
    private var overlayText : TextView

    /**
     * Shared by all overlay updates, so clearing its queue cancels any pending hide.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        overlay = rootView.findViewById(R.id.gestureOverlay)
        overlayIcon = rootView.findViewById(R.id.overlayIcon)
        overlayProgress = rootView.findViewById(R.id.overlayProgress)
        overlayText = rootView.findViewById(R.id.overlayText)

        detector = GestureDetector(activity, GestureListener())

        scaleDetector = ScaleGestureDetector(activity,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Lives in this listener for the controller's lifetime, so a new pinch continues
                // from the previous factor. For example, 2.0 × 1.5 = 3.0 is clamped to 2.5.
                private var scaleFactor = 1f
                override fun onScale(d: ScaleGestureDetector): Boolean {
                    scaleFactor *= d.scaleFactor
                    scaleFactor = scaleFactor.coerceIn(1f, 2.5f)
                    playerView.scaleX = scaleFactor
                    playerView.scaleY = scaleFactor
                    // Above 1.05 the view switches to ZOOM so the enlarged video fills the frame.
                    playerView.resizeMode =
                        if (scaleFactor > 1.05f) AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        else AspectRatioFrameLayout.RESIZE_MODE_FIT
                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                    // A pinch that ends at 1.1x or less snaps the view back to 1x and FIT.
                    if (playerView.scaleX <= 1.1f) {
                        playerView.scaleX = 1f
                        playerView.scaleY = 1f
                        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
                }
            })
    }

    /**
     * The scale detector's result is ignored; the return value comes from the gesture detector.
     * The end of a seek is caught only here, because showSeekOverlay schedules no hide itself.
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        if (event == null) return false
        scaleDetector.onTouchEvent(event)
        val handled = detector.onTouchEvent(event)

        if (event.action == MotionEvent.ACTION_UP && isSeeking) {
            isSeeking = false
            hideOverlayWithDelay()
        }
        return handled
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true is what lets GestureDetector go on to deliver scroll and tap callbacks
         * for this gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            isVolumeChanging = false
            isWiped = false
            return true
        }

        /**
         * Called only once the double-tap timeout has passed, so a double tap never also fires
         * onSingleTap.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDouble()
            return super.onDoubleTap(e)
        }

        /**
         * dx and dy are offsets from where the gesture began (e1), not per-event steps. The larger
         * offset picks the mode on every event, so one drag can switch between seeking and the
         * vertical controls.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val width = rootView.width.toFloat()
            val height = rootView.height.toFloat()
            if (e1 == null) return false

            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            val absX = abs(dx)
            val absY = abs(dy)

            if (absX > absY) {
                // Nothing to seek in while the duration is unknown (not prepared yet, or live).
                if (player.duration < 0) return false
                if (!isSeeking) {
                    isSeeking = true
                    seekStartPosition = player.currentPosition
                }
                // A drag across the full width moves 15% of the duration. For a 600,000 ms video
                // that is 90,000 ms, and half the width to the left is −45,000 ms.
                val delta = ((dx / width) * player.duration * 0.15f).toLong()
                val newPos = (seekStartPosition + delta).coerceIn(0L, player.duration)
                player.seekTo(newPos)

                showSeekOverlay(dx > 0, newPos)
            } else {
                // The side is chosen by where the drag started, not where the finger is now.
                if (e1.x < width / 2f) {
                    // Each event adds only its own step (distanceY, positive upward), so a full-height
                    // drag changes brightness by 0.3; the result is clamped to 0..1.
                    brightness = (brightness + (distanceY / height) * 0.3f).coerceIn(0f, 1f)
                    val lp = activity.window.attributes
                    lp.screenBrightness = brightness
                    // Assigning the attributes back is what makes the window apply the new
                    // brightness.
                    activity.window.attributes = lp
                    showOverlay(R.drawable.ic_brightness, (brightness * 100).toInt(), 100, "${(brightness * 100).toInt()}%")
                } else {
                    // The right side waits for the vertical offset to reach 10% of the height,
                    // e.g. 108 px on a 1080 px view.
                    if (absY < height * 0.1f) return false
                    // A negative dy means the finger moved up.
                    if (dy < 0) {
                        // In MOVIE mode, a vertical swipe on the right calls onWipe once per swipe
                        // instead of changing volume: up passes false, down passes true.
                        if(playerMode == PlayerMode.MOVIE)
                        {
                            if (!isWiped) onWipe.invoke(false)
                            isWiped = true
                        }
                        else {
                            changeVolume(dy, height)
                        }

                    } else {
                        if(playerMode == PlayerMode.MOVIE)
                        {
                            if (!isWiped) onWipe.invoke(true)
                            isWiped = true
                        }
                        else {
                            changeVolume(dy, height)
                        }
                    }
                }
            }
            return true
        }

        /**
         * Volume is measured from the level read at the first volume step of this gesture, so
         * repeated events don't compound. For example, with a max of 15, a start of 5 and a 540 px
         * upward drag on 1080 px: 0.5 × 1.2 = 0.6, and 5 + 0.6 × 15 = 14. The flag value 0 shows
         * no system volume UI.
         */
        private fun changeVolume(dy: Float, height: Float) {
            if (!isVolumeChanging) {
                isVolumeChanging = true
                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }

            val percentChange = (-dy / height) * 1.2f
            val newVol = (initialVolume + percentChange * maxVolume).toInt().coerceIn(0, maxVolume)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)

            // Integer division, so 14 × 100 / 15 gives 93.
            val percent = newVol * 100 / maxVolume
            showOverlay(R.drawable.ic_volume, percent, 100, "$percent%")
        }
    }

    private fun showOverlay(iconRes: Int, progress: Int, max: Int, text: String) {
        overlayIcon.setImageResource(iconRes)
        overlayProgress.max = max
        overlayProgress.progress = progress
        overlayText.text = text
        overlay.visibility = View.VISIBLE
        // Every update restarts the 800 ms hide timer.
        hideOverlayWithDelay()
    }

    /**
     * Leaves the progress bar as it was and schedules no hide; onTouch hides the overlay on
     * ACTION_UP.
     */
    private fun showSeekOverlay(isForward: Boolean, posMs: Long) {
        val iconRes = if (isForward) R.drawable.ic_skip_next_24 else R.drawable.ic_rewind
        overlayIcon.setImageResource(iconRes)
        overlayText.text = formatTime(posMs)
        overlay.visibility = View.VISIBLE
    }

    private fun hideOverlayWithDelay() {
        // Removes every pending hide first, so the delay always counts from the latest call.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ overlay.visibility = View.GONE }, 800)
    }

    /**
     * Minutes are not wrapped into hours: 3,725,000 ms is 3725 s, which gives "62:05".
     */
    private fun formatTime(ms: Long): String {
        val sec = ms / 1000
        return "%02d:%02d".format(sec / 60, sec % 60)
    }
}
