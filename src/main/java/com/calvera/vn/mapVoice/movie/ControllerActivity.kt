/*
 * Hosts a shared player from PlayerManager and an overlay PlayerView that plays it fullscreen,
 * while ControllerMainFragment fills the phone container. showFullscreen moves the player from an
 * inline PlayerView to the overlay, and exitFullscreen or Back moves it back and restores the
 * system bars. A quality popup lists the view model's qualities and asks it to play the one
 * picked. A Player listener applies a pending quality once tracks change and keeps the play/pause
 * icon and screen-on flag in step with playback. PlayerManager.init must run before exoPlayer is
 * read.
 */
package com.calvera.vn.mapVoice.movie

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.QualityAdapter
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.VideoGestureController
import java.io.File

class ControllerActivity : AppCompatActivity() {
    /**
     * Overlay view that shows the player in fullscreen; it is hidden again when fullscreen ends.
     */
    lateinit var playerView: PlayerView
        private set
    /**
     * Read by the Back callback to decide whether Back only leaves fullscreen.
     */
    private var isFullscreen: Boolean = false
    /**
     * Inline view that exitFullscreen hands the player back to; it is not cleared on exit.
     */
    var currentInlinePlayerView: PlayerView? = null

    private val vmKara: ControllerUiViewModel by viewModels()
    private var popupQuality: PopupWindow? = null
    /**
     * Placeholder that is replaced on each popup open; the click lambda reads this field, so it
     * always acts on the latest adapter.
     */
    private var qualityAdapter: QualityAdapter = QualityAdapter(null) { }

    /**
     * The getter runs on every access, so it must not be read before PlayerManager.init in
     * onCreate.
     */
    private val exoPlayer get() = PlayerManager.player()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the gesture controller and the listener below read exoPlayer.
        PlayerManager.init(application)
        setContentView(R.layout.activity_controller)

        playerMode = PlayerMode.KARAOKE

        playerView = findViewById(R.id.playerOverlay)
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL

        // Only a single tap has an effect here, and it shows the playback controls.
        val gestureController = VideoGestureController(
            activity = this,
            player = exoPlayer,
            playerView = playerView,
            rootView = findViewById(android.R.id.content),
            onWipe = {},
            onSingleTap = { playerView.showController() },
            onDouble = {}
        )
        playerView.setOnTouchListener(gestureController)
        val playPauseBtn = playerView.findViewById<ImageButton>(R.id.btn_play_pause)

        // Sets the icon at once; onIsPlayingChanged below sets the same icon when the playing
        // state actually changes.
        playPauseBtn.setOnClickListener {
            if (exoPlayer.isPlaying) {
                exoPlayer.pause()
                playPauseBtn.setImageResource(R.drawable.ic_play_24)
            } else {
                exoPlayer.play()
                playPauseBtn.setImageResource(R.drawable.ic_pause_24)
            }
        }

        val qualityBtn = playerView.findViewById<ImageButton>(R.id.btn_quality)
        qualityBtn.setOnClickListener { v ->
            showQualityPopup(v)
        }

        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself and a replace would create a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.containerPhone, ControllerMainFragment())
                .commit()
        }

        handleBackPressed()

        exoPlayer.addListener(object : Player.Listener {
            // Áp dụng chất lượng đang chờ khi danh sách track thay đổi
            override fun onTracksChanged(tracks: Tracks) {
                // Nếu có lệnh chờ chuyển chất lượng
                if (deferredQuality != null) {

                    // Applied on the first track change after deferredQuality is set, then cleared
                    // so it runs only once.
                    vmKara.playQuality(deferredQuality!!)

                    deferredQuality = null
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Keeps the screen awake only while playing.
                playerView.keepScreenOn = isPlaying
                // A nullable lookup, so a layout without this button is left unchanged.
                val ivPlayPause = playerView.findViewById<ImageButton?>(R.id.btn_play_pause)
                ivPlayPause?.setImageResource(if (isPlaying) R.drawable.ic_pause_24 else R.drawable.ic_play_24)
            }
        })
    }

    /**
     * Takes a snapshot of the current height and quality list when opened, so the list is not
     * refreshed while the popup is showing; a selection updates the highlight, plays that quality
     * and stores its height.
     */
    fun showQualityPopup(anchor: View) {
        val currentHeight = vmKara.currentQualityHeight.value
        val qualities = vmKara.qualityKara.value

        val context = anchor.context
        val popupView = LayoutInflater.from(context)
            .inflate(R.layout.layout_quality_popup, null)

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.rvQuality)
        recyclerView.layoutManager = LinearLayoutManager(context)

        qualityAdapter = QualityAdapter(currentHeight) { selected ->
            qualityAdapter.updateCurrentHeight(selected.height)
            vmKara.playQuality(selected)
            vmKara.currentQualityHeight.value = selected.height
        }

        recyclerView.adapter = qualityAdapter
        qualityAdapter.submitList(qualities)

        // With focusable set and a background drawable, a touch outside the popup closes it.
        popupQuality = PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT, true).apply {
            setBackgroundDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.popup_background
                )
            )
        }

        popupQuality?.isOutsideTouchable = true
        popupQuality?.isFocusable = true
        popupQuality?.elevation = 20f

        // Places the popup's top-left corner at the anchor's x and 10 px above the anchor's
        // height; an anchor at (500, 900) with height 48 puts the popup at (500, 842).
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        popupQuality?.showAtLocation(
            anchor,
            Gravity.NO_GRAVITY,
            location[0],
            location[1] - anchor.height - 10
        )
    }

    private fun handleBackPressed() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // In fullscreen, the first Back only leaves fullscreen.
                    if (isFullscreen) {
                        exitFullscreen()
                    } else {
                        // Disabled so the dispatcher passes Back to the next callback or to the
                        // default finish, instead of calling this one again.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true // so that Back leaves a later fullscreen
                    }
                }
            })
    }

    fun showFullscreen(fromInline: PlayerView, name: String) {
        isFullscreen = true
        currentInlinePlayerView = fromInline

        // Clears the stored height so no quality is marked as current until the user picks one.
        vmKara.currentQualityHeight.value = null

        playerView.findViewById<TextView>(R.id.tvCurrentTitle).text = name

        playerView.player = exoPlayer
        // Moves the player's output from the inline view to the overlay; the inline view stops
        // showing video.
        PlayerView.switchTargetView(exoPlayer, fromInline, playerView)

        playerView.isVisible = true
        requestedOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // API 30 and above use WindowInsetsController, and older versions use the deprecated
        // flags; in both cases a swipe shows the bars for a short time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(
                    android.view.WindowInsets.Type.statusBars() or
                            android.view.WindowInsets.Type.navigationBars()
                )
                systemBarsBehavior =
                    android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    fun exitFullscreen() {
        isFullscreen = false

        // With no inline view recorded, the overlay stays visible and keeps the player.
        currentInlinePlayerView?.let {
            exitFullscreenAndReturnInline(it)
        }

        // Returns orientation to the system default after the forced landscape.
        requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
        // Compat calls undo the fullscreen settings on every API level.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowInsetsControllerCompat(window, playerView)
            .show(WindowInsetsCompat.Type.systemBars())
    }

    fun exitFullscreenAndReturnInline(inlineView: PlayerView) {
        PlayerView.switchTargetView(exoPlayer, playerView, inlineView)

        // Hidden only after the player has moved, so the video is not left without a visible view.
        playerView.isVisible = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player for every user of PlayerManager.
        PlayerManager.release()

    }

    override fun onStop() {
        super.onStop()
        try {
            // Deletes the mpd_cache folder each time the activity stops; any failure is ignored
            // and the activity carries on.
            val cacheDir = File(this.cacheDir, "mpd_cache")
            if (cacheDir.exists()) {
                cacheDir.deleteRecursively()
            }
        } catch (e: Exception) {

        }
    }
}
