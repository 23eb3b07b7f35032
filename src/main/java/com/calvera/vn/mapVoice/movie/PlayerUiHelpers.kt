/*
 * Player-screen UI helpers for a media3 player activity: they show and auto-hide status and
 * profile banners, slide side panels in and out, style focusable TV controls, and parse channel
 * and movie text. Most show functions find views by ids from ProfileIds, StatusBarIds or PanelIds,
 * animate them, and post a delayed hide Runnable. Each such Runnable is kept in a WeakHashMap
 * keyed by the view, so a later call can cancel the pending hide before posting a new one. The
 * top-level flags isOverlayVisible and isRecommendVisible are shared by every activity that uses
 * these helpers. Zoom choices are written to shared preferences by the dialog and read back by
 * applySavedZoomMode.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.leanback.widget.VerticalGridView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.CornerFamily
import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.ChannelListFragment
import com.calvera.vn.mapVoice.R
import java.io.File
import java.text.Normalizer
import java.util.LinkedHashMap
import java.util.Locale
import java.util.WeakHashMap

/**
 * Shared preferences file and keys; showZoomControlDialog writes them and applySavedZoomMode reads
 * them, so both must use the same mode strings.
 */
const val PREF_NAME = "player_zoom_prefs"
const val KEY_ZOOM_MODE = "last_zoom_mode"
const val KEY_ASPECT_RATIO = "last_aspect_ratio"

/**
 * Each of the three views is required: if any id is missing the function returns without changing
 * anything.
 */
fun AppCompatActivity.showProfileNotify(
    ids: ProfileIds,
    durationMs: Long = 6_000L
) {
    val root = findViewById<View?>(ids.notifyId) ?: return
    val userNameLabel = findViewById<TextView?>(ids.userNameId) ?: return
    val avatarImage = findViewById<ImageView?>(ids.avatarId) ?: return

    userNameLabel.textAlignment = View.TEXT_ALIGNMENT_CENTER
    userNameLabel.isSelected = true

    // Both profile files live under the app's private files directory; when a file is missing, the
    // label or image keeps whatever it already showed.
    val avatarFile  = File(filesDir, "profile/avatar.png")
    val usernameFile = File(filesDir, "profile/username.txt")

    if (usernameFile.exists()) userNameLabel.text = usernameFile.readText()
    if (avatarFile.exists()) {
        Glide.with(avatarImage)
            .load(avatarFile)
            .circleCrop()
            .into(avatarImage)
    }

    // Cancels the hide still pending from an earlier call, so a repeated call restarts the full
    // display time instead of being cut short.
    statusHideMap.remove(root)?.let { root.removeCallbacks(it) }

    // The fade-out ends by restoring alpha to 1, so the next slide-in starts from a known state.
    val hideRunnable = Runnable {
        root.animate().alpha(0f).setDuration(140)
            .withEndAction { root.visibility = View.GONE; root.alpha = 1f }.start()
    }
    statusHideMap[root] = hideRunnable

    // The hide is posted only when the slide-in ends, so the banner stays up for about 220 ms of
    // animation plus durationMs.
    root.slideInFromEnd(
        onEnd = {
            root.postDelayed(hideRunnable, durationMs)
        }
    )
}

/**
 * Maps a banner root to its pending hide Runnable. Weak keys let a destroyed view's entry be
 * collected with the view.
 */
private val statusHideMap = WeakHashMap<View, Runnable>()

/**
 * Example: before the first frame videoSize is 0x0, so the loop finds the selected 1280x720 video
 * format and returns "1280x720".
 */
fun Player.currentQualityString(): String {
    val size = videoSize
    if (size.width > 0 && size.height > 0) {
        return "${size.width}x${size.height}"
    }

    val tracks: Tracks = currentTracks
    // Only a track that is both selected and has known positive dimensions is reported; the first
    // such one wins.
    for (group in tracks.groups) {
        if (group.type != C.TRACK_TYPE_VIDEO) continue
        val mtg: TrackGroup = group.mediaTrackGroup
        for (i in 0 until mtg.length) {
            val fmt: Format = mtg.getFormat(i)
            val selected = group.isTrackSelected(i)
            val w = fmt.width
            val h = fmt.height
            if (selected && w != Format.NO_VALUE && h != Format.NO_VALUE && w > 0 && h > 0) {
                return "${w}x${h}"
            }
        }
    }
    // Returned when neither the decoded size nor any selected video format gives dimensions.
    return "Auto"
}

/**
 * The button shows the action the next press will perform, so a playing player gets the play icon
 * and label, then pauses.
 */
fun Player.togglePlayPause(context: Context, btnPlay: MaterialButton) {
    if (isPlaying) {
        btnPlay.icon = AppCompatResources.getDrawable(context, R.drawable.ic_play_24)
        btnPlay.text = "Phát"
        pause()
    } else {
        btnPlay.icon = AppCompatResources.getDrawable(context, R.drawable.ic_pause_24)
        btnPlay.text = "Tạm dừng"
        play()
    }
}

fun AppCompatActivity.showStatusBarFor(
    ids: StatusBarIds,
    line1Text: CharSequence,
    line2Text: CharSequence,
    durationMs: Long = 3_000L,
    slideDp: Int = 24
) {
    // Any of the three required views missing ends the call silently.
    val root = findViewById<View>(ids.statusBarId) ?: return

    val line1 = findViewById<TextView>(ids.line1Id) ?: return
    val line2 = findViewById<TextView>(ids.line2Id) ?: return

    // The part that slides can be a child of root; without contentId, root both fades and slides.
    val content = ids.contentId?.let { findViewById<View>(it) } ?: root

    line1.text = line1Text
    line2.text = line2Text
    line1.textAlignment = View.TEXT_ALIGNMENT_CENTER
    line2.textAlignment = View.TEXT_ALIGNMENT_CENTER
    line1.isSelected = true

    // Example: at density 2.0 the default 24 dp gives 48 px; the bounce on an already visible bar
    // then moves up 16 px.
    val slidePx = slideDp.dp(this)

    statusHideMap.remove(root)?.let { root.removeCallbacks(it) }

    // A hidden bar fades in while its content drops from above; a visible bar only gets a short
    // upward bounce, so new text does not re-run the full entrance.
    if (root.visibility != View.VISIBLE) {

        root.visibility = View.VISIBLE
        root.alpha = 0f
        content.translationY = -slidePx
        root.animate().alpha(1f).setDuration(160).start()
        content.animate().translationY(0f).setDuration(160).start()
    } else {
        // Pending animations are cancelled first so a half-finished fade-out cannot end by hiding
        // the bar that was just refreshed.
        content.animate().cancel()
        root.animate().cancel()
        content.animate().translationY(-slidePx / 3f).setDuration(90).withEndAction {
            content.animate().translationY(0f).setDuration(110).start()
        }.start()
    }

    // The fade-out resets translationY and alpha at the end, so the next show starts from the
    // offsets set above.
    val r = Runnable {
        root.animate().alpha(0f).setDuration(140).withEndAction {
            root.visibility = View.GONE
            root.alpha = 1f
            content.translationY = 0f
        }.start()
        content.animate().translationY(-slidePx * 0.4f).setDuration(140).start()
    }
    statusHideMap[root] = r
    root.postDelayed(r, durationMs)
}

/**
 * Converts dp to fractional pixels with the screen density, without rounding.
 */
private fun Int.dp(context: Context): Float =
    this * context.resources.displayMetrics.density

/**
 * Builds the status text from the view model's playing episode and shows it for 5 seconds with the
 * current quality on the second line.
 */
fun AppCompatActivity.showStatusBarFor5sFromEpisodes(
    ids: StatusBarIds,
    vm: PlayVM,
    player: Player,
) {
    val episodes = vm.episodes.value
    // With no playing index, episode 0 is used; an index outside the list yields the fallback
    // title and an empty name.
    val idx = vm.playingAbsIdx.value ?: 0
    val epTitle = episodes.getOrNull(idx)?.title?.takeIf { it.isNotBlank() } ?: "Đang phát"
    val epName  = episodes.getOrNull(idx)?.name ?: ""

    val quality = player.currentQualityString()

    showStatusBarFor(
        ids = ids,
        line1Text = "${vm.currentServerName.value} - $epTitle - $epName",
        line2Text = quality,
        durationMs = 5_000L
    )
}

/**
 * Only a visible bar is touched; the bar is hidden at once, with no animation.
 */
fun AppCompatActivity.hideStatusBar(ids: StatusBarIds) {
    val root = findViewById<View>(ids.statusBarId)
    if (root.visibility == View.VISIBLE) {
        bottomHideMap.remove(root)?.let { root.removeCallbacks(it) }
        root.visibility = View.GONE
    }
}

/**
 * Maps the overlay view to its auto-hide Runnable; showOverlayView, resetOverlayAutoHide and
 * hideOverlayView all cancel through it.
 */
private val bottomHideMap = WeakHashMap<View, Runnable>()
private val OverlayHideMap: MutableMap<View, Runnable> = LinkedHashMap()

fun AppCompatActivity.showBottomBar(ids: PanelIds) {
    findViewById<View>(ids.bottomBarId)
        .fadeSlideIn(fromUp = true)
}

fun AppCompatActivity.hideBottomBar(ids: PanelIds) {
    findViewById<View>(ids.bottomBarId)
        .fadeSlideOut(up = true)
}
fun AppCompatActivity.showKaraView(ids: PanelIds) {
    val kara = findViewById<View>(ids.karaViewId)
    kara.fadeSlideIn(fromUp = true)
    kara.requestFocus()
}

fun AppCompatActivity.hideKaraView(ids: PanelIds) {
    findViewById<View>(ids.karaViewId)
        .fadeSlideOut(up = true)
}


/**
 * Process-wide flags: the overlay auto-hide reads isRecommendVisible, and the show and hide
 * functions test these before animating.
 */
var isOverlayVisible = false
var isRecommendVisible = false

/**
 * The overlay slides back to translationY 0 from wherever hideOverlayView left it; focus zoom is
 * attached to the listed buttons on each entry, replacing their earlier focus listeners.
 */
fun AppCompatActivity.showOverlayView(ids: PanelIds, autoHideMs: Long = 10_000L) {
    val overlay = findViewById<View>(ids.overlayViewId)
    if (!isOverlayVisible) {
        isOverlayVisible = true
        overlay.visibility = View.VISIBLE
        overlay.animate().translationY(0f).setDuration(200).start()
        addFocusZoom(
            findViewById(R.id.btnMore),
            findViewById(R.id.btnEpisodes),
            findViewById(R.id.btnPlay),
            findViewById(R.id.btnNext),
            findViewById(R.id.btnQuality)
        )
    }
    // Every call restarts the countdown, whether or not the overlay was already visible.
    bottomHideMap.remove(overlay)?.let { overlay.removeCallbacks(it) }
    // While the recommend panel is up, the hide is re-posted every 3000 ms instead of running, so
    // the overlay outlives the panel.
    val r = object : Runnable {
        override fun run() {
            if (isRecommendVisible) {
                overlay.postDelayed(this, 3000)
                return
            }
            if (isOverlayVisible) hideOverlayView(ids)
        }
    }
    bottomHideMap[overlay] = r
    overlay.postDelayed(r, autoHideMs)
}

/**
 * Restarts the overlay countdown without showing it, with a shorter default delay than
 * showOverlayView.
 */
fun AppCompatActivity.resetOverlayAutoHide(ids: PanelIds, autoHideMs: Long = 5_000L) {
    val overlay = findViewById<View>(ids.overlayViewId)
    bottomHideMap.remove(overlay)?.let { overlay.removeCallbacks(it) }
    val r = object : Runnable {
        override fun run() {
            if (isRecommendVisible) {
                overlay.postDelayed(this, 3000)
                return
            }
            if (isOverlayVisible) hideOverlayView(ids)
        }
    }
    bottomHideMap[overlay] = r
    overlay.postDelayed(r, autoHideMs)
}

/**
 * Slides the overlay down by its own height, then marks it GONE and brings the bottom bar back.
 */
fun AppCompatActivity.hideOverlayView(ids: PanelIds) {
    val overlay = findViewById<View>(ids.overlayViewId)
    bottomHideMap.remove(overlay)?.let { overlay.removeCallbacks(it) }
    if (isOverlayVisible) {
        isOverlayVisible = false
        overlay.animate().translationY(overlay.height.toFloat()).setDuration(200)
            .withEndAction {
                overlay.visibility = View.GONE
                showBottomBar(ids)
            }.start()
    }
}

/**
 * Does nothing when there is nothing to recommend or the panel is already open.
 */
fun AppCompatActivity.showRecommendPanel(ids: PanelIds, rvMovies: RecyclerView) {
    if (recommendKara.isEmpty() && recommendList.isEmpty()) return
    if (isRecommendVisible) return
    isRecommendVisible = true
    val recommendPanel = findViewById<View>(ids.recommendId)
    recommendPanel.visibility = View.VISIBLE
    rvMovies.visibility = View.VISIBLE
    rvMovies.requestFocus()
    // Posting waits for rvMovies to be laid out, so its height is known; the panel then moves up
    // by that height while the list slides to its resting place.
    rvMovies.post {
        val h = rvMovies.height.toFloat()
        recommendPanel.animate().translationY(-h).setDuration(250).setInterpolator(DecelerateInterpolator()).start()
        rvMovies.animate().translationY(0f).setDuration(250).setInterpolator(DecelerateInterpolator()).start()
    }
}

/**
 * Reverses showRecommendPanel: the list moves down by its height, the panel returns to 0, and both
 * end GONE.
 */
fun AppCompatActivity.hideRecommendPanel(ids: PanelIds, rvMovies: RecyclerView) {
    if (!isRecommendVisible) return
    isRecommendVisible = false
    val recommendPanel = findViewById<View>(ids.recommendId)
    val h = rvMovies.height.toFloat()
    rvMovies.animate().translationY(h).setDuration(250)
        .withEndAction { rvMovies.visibility = View.GONE }
        .start()
    recommendPanel.animate().translationY(0f).setDuration(250)
        .withEndAction { recommendPanel.visibility = View.GONE }
        .start()
}

/**
 * Moves by half the view's height while fading; at the end the view is GONE with translation reset
 * but alpha left at 0, which fadeSlideIn resets anyway.
 */
fun View.fadeSlideOut(up: Boolean = true, duration: Long = 250L) {
    if (visibility != View.VISIBLE) return
    animate().cancel()
    animate()
        .translationY((if (up) -height.toFloat() else height.toFloat())/2)
        .alpha(0f)
        .setDuration(duration)
        .withEndAction { visibility = View.GONE; translationY = 0f }
        .start()
}
/**
 * A view that has never been laid out has height 0, so it only fades in without sliding.
 */
fun View.fadeSlideIn(fromUp: Boolean = true, duration: Long = 250L) {
    if (visibility == View.VISIBLE) return
    alpha = 0f
    translationY = (if (fromUp) -height.toFloat() else height.toFloat())/2
    visibility = View.VISIBLE
    animate().cancel()
    animate().translationY(0f).alpha(1f).setDuration(duration).start()
}

/**
 * Returns 1 for left-to-right layout and -1 for right-to-left, so multiplying a width by it points
 * toward the end edge; signForStart gives the opposite.
 */
fun View.signForEnd(): Int =
    if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1

fun View.signForStart(): Int =
    if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) 1 else -1

/**
 * Calls back at once when the view already has a width; otherwise waits for the next pre-draw pass
 * and reads the width then.
 */
fun View.ensureMeasured(onReady: (w: Int) -> Unit) {
    if (width > 0) onReady(width)
    else OneShotPreDrawListener.add(this) { onReady(width) }
}

/**
 * The view starts a full width off toward the end edge and slides in while fading up from 0.
 */
fun View.slideInFromEnd(
    duration: Long = 220L,
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null
) {
    ensureMeasured { w ->
        animate().cancel()
        visibility = View.VISIBLE
        translationX = (w * signForEnd()).toFloat()
        alpha = 0f
        // A hardware layer is used only for the animation and dropped in the end action.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        onStart?.invoke()
        animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(duration)
            .setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
            .withEndAction {
                setLayerType(View.LAYER_TYPE_NONE, null)
                onEnd?.invoke()
            }
            .start()
    }
}

/**
 * At the end the view is GONE, and translation and alpha are reset so a later slide-in starts
 * clean.
 */
fun View.slideOutToEnd(
    duration: Long = 180L,
    onStart: (() -> Unit)? = null,
    onEndGone: (() -> Unit)? = null
) {
    ensureMeasured { w ->
        animate().cancel()
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        onStart?.invoke()
        animate()
            .translationX((w * signForEnd()).toFloat())
            .alpha(0f)
            .setDuration(duration)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                setLayerType(View.LAYER_TYPE_NONE, null)
                visibility = View.GONE
                translationX = 0f
                alpha = 1f
                onEndGone?.invoke()
            }
            .start()
    }
}

/**
 * Same as slideInFromEnd but enters from the start edge, using signForStart.
 */
fun View.slideInFromStart(duration: Long = 220L, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) {
    ensureMeasured { w ->
        animate().cancel()
        visibility = View.VISIBLE
        translationX = (w * signForStart()).toFloat()
        alpha = 0f
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        onStart?.invoke()
        animate().translationX(0f).alpha(1f)
            .setDuration(duration)
            .setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
            .withEndAction { setLayerType(View.LAYER_TYPE_NONE, null); onEnd?.invoke() }
            .start()
    }
}

/**
 * Mirrors slideOutToEnd toward the start edge, with the same reset on completion.
 */
fun View.slideOutToStart(duration: Long = 180L, onStart: (() -> Unit)? = null, onEndGone: (() -> Unit)? = null) {
    ensureMeasured { w ->
        animate().cancel()
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        onStart?.invoke()
        animate().translationX((w * signForStart()).toFloat()).alpha(0f)
            .setDuration(duration)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                setLayerType(View.LAYER_TYPE_NONE, null)
                visibility = View.GONE
                translationX = 0f; alpha = 1f
                onEndGone?.invoke()
            }
            .start()
    }
}

// -------- Panel Show/Hide --------
fun AppCompatActivity.showGroupPanel(
    ids: PanelIds
) {
    hideOverlayView(ids)
    val panel = findViewById<ViewGroup>(ids.groupPanelId)
    if (panel.visibility == View.VISIBLE) return
    panel.visibility = View.VISIBLE

    // The fragment is shown only after the slide ends, then its list takes focus.
    panel.slideInFromStart(
        onEnd = {
            val frag = supportFragmentManager.findFragmentByTag("group_channel") as ChannelListFragment
            supportFragmentManager.beginTransaction()
                .setReorderingAllowed(true).show(frag)
                .commit()
            frag.view?.findViewById<RecyclerView>(R.id.recycler)?.requestFocus()
        }
    )
}

/**
 * While the favourites edit fragment exists, a hide only pops the edit back stack and leaves the
 * panel open.
 */
fun AppCompatActivity.hideGroupPanel(
    ids: PanelIds
) {
    val panel = findViewById<View>(ids.groupPanelId)
    if (panel.visibility != View.VISIBLE) return
    val fm = supportFragmentManager
    val editFrag = fm.findFragmentByTag("channel_edit_fav")
    val frag = fm.findFragmentByTag("group_channel") as ChannelListFragment
    if (editFrag != null) {
        fm.popBackStack("edit", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        frag.view?.findViewById<RecyclerView>(R.id.recycler)?.requestFocus()
        return
    }
    panel.visibility = View.GONE
    // After the slide-out the fragment is hidden and focus returns to the player view.
    panel.slideOutToStart(
        onEndGone = {
            fm.beginTransaction().hide(frag).commit()
            findViewById<View>(ids.playerViewId).requestFocus()
        }
    )
}

/**
 * Works like showGroupPanel, but a missing search fragment is skipped instead of failing.
 */
fun AppCompatActivity.showSearchPanel(
    ids: PanelIds
) {
    hideOverlayView(ids)
    val panel = findViewById <ViewGroup>(ids.searchPanelId)
    if(panel.visibility == View.VISIBLE) return
    panel.visibility = View.VISIBLE
    panel.slideInFromStart(
        onEnd = {
            val searchpanel = supportFragmentManager.findFragmentByTag("search")
            if(searchpanel != null) {
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true).show(searchpanel)
                    .commit()
                searchpanel.view?.findViewById<VerticalGridView>(R.id.tvSections)?.requestFocus()
            }
        }
    )
}

fun AppCompatActivity.hideSearchPanel(
    ids: PanelIds
) {
    val panel = findViewById<View>(ids.searchPanelId)
    if(panel.visibility != View.VISIBLE) return
    panel.visibility = View.GONE
    panel.slideOutToStart(
        onEndGone = {
            val searchpanel = supportFragmentManager.findFragmentByTag("search")
            if(searchpanel != null) {
                supportFragmentManager.beginTransaction().hide(searchpanel).commit()

            }
            findViewById<View>(ids.playerViewId).requestFocus()
        }
    )
}

/**
 * commitNow shows the episode fragment synchronously, so it is attached before the view model
 * moves focus to the playing episode, or to 0 when none is set.
 */
fun AppCompatActivity.showEpisodesPanel(
    ids: PanelIds,
    vm: PlayVM
) {
    hideOverlayView(ids)

    val panel = findViewById<ViewGroup>(ids.leftPanelId)
    if (panel.visibility == View.VISIBLE) return
    panel.slideInFromStart(
        onEnd = {
            val episodelist = supportFragmentManager.findFragmentByTag("left")
            if(episodelist != null) {
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true).show(episodelist)
                    .commitNow()
                vm.requestFocus(vm.playingAbsIdx.value?: 0)
                panel.requestFocus()
            }
        }
    )


}

/**
 * commitNow hides the fragment before focus goes back to the player view.
 */
fun AppCompatActivity.hideEpisodesPanel(
    ids: PanelIds
) {
    val panel = findViewById< View>(ids.leftPanelId)
    if(panel.visibility != View.VISIBLE) return
    panel.slideOutToStart(
        onEndGone = {
        val episodelist = supportFragmentManager.findFragmentByTag("left")
        if(episodelist != null) {
            supportFragmentManager.beginTransaction().hide(episodelist).commitNow()
        }
        findViewById<View>(ids.playerViewId).requestFocus()
    })

}

/**
 * The right panel enters from the end edge; the safe cast means a missing or differently typed
 * fragment only skips the show.
 */
fun AppCompatActivity.showVariantsPanel(
    ids: PanelIds,
) {
    hideOverlayView(ids)
    val panel = findViewById<View>(ids.rightPanelId)
    if(panel.visibility == View.VISIBLE) return
    panel.slideInFromEnd(
        onEnd = {
            val frag = supportFragmentManager.findFragmentByTag("right") as? VariantsPanelFragment

            if(frag != null) {
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true).show(frag)
                    .commitNow()
                frag.requestInitialFocus()
            }
        }
    )
}

fun AppCompatActivity.hideVariantsPanel(
    ids: PanelIds
) {
    val panel = findViewById<View>(ids.rightPanelId)
    if(panel.visibility == View.VISIBLE){
        panel.slideOutToEnd(
            onEndGone = {
                val frag = supportFragmentManager.findFragmentByTag("right")
                if(frag != null) {
                    supportFragmentManager.beginTransaction().hide(frag).commitNow()
                }
                findViewById<View>(ids.playerViewId).requestFocus()
            }
        )}

}

/**
 * Matching is case-insensitive by substring; the dub phrases are checked before the subtitle
 * phrases, so a label with both maps to TM, and null or unmatched labels map to OTHER.
 */
fun labelToLang(label: String?): EpisodesPanelFragment.Lang {
    val s = label?.lowercase() ?: return EpisodesPanelFragment.Lang.OTHER
    return when {
        "thuyết minh" in s || "lồng tiếng" in s -> EpisodesPanelFragment.Lang.TM
        "vietsub" in s || "phụ đề" in s -> EpisodesPanelFragment.Lang.SUB
        else -> EpisodesPanelFragment.Lang.OTHER
    }
}

/**
 * Creates a checkable, outlined pill chip; label selects which checked background color is used,
 * and both variants share the same unchecked tint.
 */
fun makeChip(text: String, context: Context, label: Boolean = true): MaterialButton {
    val btn = MaterialButton(context, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
        this.text = text
        isCheckable = true
        // Corner radius, insets and padding here are raw pixels, not dp.
        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, 24f)
            .build()
        insetTop = 0; insetBottom = 0
        setPadding(36, 18, 36, 18)
        if (label)
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(0xFF2B7FFF.toInt(), 0x33FFFFFF)
            )
        else{
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(0xFF4CAF50.toInt(), 0x33FFFFFF)
            )
        }

    }
    // Text and icon stay the same color in checked and unchecked states.
    val colors = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt())
    )
    btn.setTextColor(colors)
    btn.iconTint = colors

    return btn
}
/**
 * Attaches a listener that scales each view to 1.08 on focus and back to 1 on loss, replacing any
 * focus listener already set.
 */
fun addFocusZoom(vararg views: View) {
    views.forEach { v ->
        v.setOnFocusChangeListener { view, hasFocus ->
            view.animate().scaleX(if (hasFocus) 1.08f else 1f)
                .scaleY(if (hasFocus) 1.08f else 1f)
                .setDuration(120).start()
        }
    }
}

/**
 * With bg the focus ring is inset by edgeInsetDp and the view scales and rises on focus; without
 * bg the ring is drawn plain and the view is raised permanently.
 */
fun View.applyFocusRing(
    zoom: Float = 1.04f,
    edgeInsetDp: Int = 2,
    bg: Boolean = true
) {
    isFocusable = true

    if (background == null && bg) {
        background = AppCompatResources.getDrawable(context, R.drawable.focus_outline_bg)
    }
    if(bg) {background = null}

    val ring = AppCompatResources.getDrawable(context, R.drawable.focus_ring)
    // edgeInsetDp is converted with the Int-to-View helper, which truncates, so 2 dp at density
    // 1.5 gives 3 px.
    foreground = if (bg) InsetDrawable(ring, edgeInsetDp.dp(this)) else ring

    if (bg){
        // The parent's clipping is turned off so the enlarged, raised view is not cut at the
        // parent's edges.
        outlineProvider = ViewOutlineProvider.BACKGROUND
        (parent as? ViewGroup)?.clipToPadding = false

        (parent as? ViewGroup)?.clipChildren  = false

        setOnFocusChangeListener { v, has ->
            v.animate().scaleX(if (has) zoom else 1f)
                .scaleY(if (has) zoom else 1f)
                .setDuration(120).start()
            ViewCompat.setElevation(v, if (has) 12f else 0f)
            v.translationZ = if (has) 12f else 0f
        }

    } else {
        // chỉ draw ring, không clip theo outline
        outlineProvider = ViewOutlineProvider.PADDED_BOUNDS

        clipToOutline = false

        // nổi lên
        ViewCompat.setElevation(this, 12f)
        translationZ = 12f
    }

}

/**
 * Gives the button a rounded shape and a stroke that is colored only while focused, plus the same
 * focus scale and elevation as applyFocusRing.
 */
fun MaterialButton.applyButtonFocusStroke(radiusDp: Float = 16f,
                                   strokeDp: Float = 2f) {
    isFocusable = true
    isFocusableInTouchMode = true

    val d = resources.displayMetrics.density
    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
        .setAllCornerSizes(radiusDp * d)
        .build()

    // Cấu hình stroke
    strokeWidth = (strokeDp * d).toInt()
    val brandColor = Color.parseColor("#FFC107")
    // ColorStateList uses the first state set that matches, so the empty set must stay last as the
    // fallback; checked without focus is transparent.
    strokeColor = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        ),
        intArrayOf(brandColor, brandColor, Color.TRANSPARENT, Color.TRANSPARENT)
    )

    setOnFocusChangeListener { v, has ->
        v.animate().scaleX(if (has) 1.04f else 1f)
            .scaleY(if (has) 1.04f else 1f)
            .setDuration(120).start()
        ViewCompat.setElevation(v, if (has) 12f else 0f)
        v.translationZ = if (has) 12f else 0f
    }
}

private fun Float.dp(v: View): Float =
    this * v.resources.displayMetrics.density

/**
 * Reads colorPrimary from the theme, falling back to white, and recycles the typed array even when
 * returning from try.
 */
private fun MaterialButton.resolvePrimaryColor(): Int {
    context.theme.obtainStyledAttributes(intArrayOf(com.google.android.material.R.attr.colorPrimary)).apply {
        try { return getColor(0, Color.WHITE) } finally { recycle() }
    }
}

/**
 * Truncates to whole pixels, unlike the Float-returning dp helpers.
 */
private fun Int.dp(v: View): Int =
    (this * v.resources.displayMetrics.density).toInt()


/**
 * Removes accents after NFD decomposition, lowercases, deletes every occurrence of mo and kenh
 * even inside words, then drops all non-alphanumerics; example: "Kênh VTV 1" becomes "vtv1".
 */
fun norm(s: String?): String {
    val t = Normalizer.normalize(s ?: "", Normalizer.Form.NFD)
    return t.replace("\\p{M}+".toRegex(), "")
        .lowercase()
        .replace("mo","")
        .replace("kenh","")
        .replace("[^a-z0-9]+".toRegex(), "")
}

/**
 * Returns null for a query that normalizes to empty and 1000 for the query edit; otherwise tries
 * four passes in order (exact tvgId, exact name or tvgName, prefix, substring) and returns the
 * first list index matched by the earliest pass.
 */
fun findChannelIndex(query: String, list: List<Channel>): Int? {
    val q = norm(query)
    if (q.isEmpty()) return null
    if (q == "edit") return 1000
    return list.indexOfFirst { norm(it.tvgId) == q }.takeIf { it >= 0 }
        ?: list.indexOfFirst { norm(it.name) == q || norm(it.tvgName) == q }.takeIf { it >= 0 }
        ?: list.indexOfFirst { norm(it.name).startsWith(q) || norm(it.tvgName).startsWith(q) }.takeIf { it >= 0 }
        ?: list.indexOfFirst { norm(it.name).contains(q) || norm(it.tvgName).contains(q) }.takeIf { it >= 0 }
}
/**
 * Returns the title, the episode number (1 when none is found) and whether a dub phrase appeared;
 * the input is lowercased, so the title comes back lowercase.
 */
fun parseMovie(input: String): Triple<String, Int, Boolean> {
    val s = input.trim().lowercase()
    val isDub = ("lồng tiếng" in s) || ("thuyết minh" in s)
    val isSub = ("vietsub" in s) || ("phụ đề" in s)

    // The greedy first group takes the last episode marker; example: "running man tập 12 vietsub"
    // gives ("running man", 12, false).
    val regex = Regex("^(.*)\\s+tập\\s+(\\d+)", RegexOption.IGNORE_CASE)
    val m = regex.find(s)
    return if (m != null) {
        val name = m.groupValues[1].trim()
        // Only digits are captured, but a number too large for Int makes toInt throw.
        val ep = m.groupValues[2].toInt()
        Triple(name, ep, isDub)
    } else {
        Triple(
            s.replace("vietsub", "")
                .replace("phụ đề", "")
                .replace("lồng tiếng", "")
                .replace("thuyết minh", "")

                .trim(),
            1,
            isDub
        )
    }
}

/**
 * Splits on single spaces, so repeated spaces survive as empty words and are rejoined unchanged.
 */
fun String.toTitleCase(): String =
    this.lowercase()
        .split(" ")
        .joinToString(" ") {
            it.replaceFirstChar { c -> c.uppercase() }
        }

/**
 * A device counts as TV when it reports either the leanback or the television system feature.
 */
fun isAndroidTV(context: Context): Boolean {
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
}

/**
 * Reaches the AspectRatioFrameLayout through the surface view's parent; when the surface is absent
 * or its parent is another type, nothing changes.
 */
fun PlayerView.setAspectRatio(ratio: Float) {
    val contentFrame = videoSurfaceView?.parent as? AspectRatioFrameLayout
    contentFrame?.setAspectRatio(ratio)
}

fun PlayerView.showZoomControlDialog(
    context: Context,
    vm: PlayVM
) {
    // The click index follows this array order, so reordering it requires reordering the cases
    // below.
    val options = arrayOf("Fit", "Fill", "Zoom", "16:9", "4:3")
    val builder = AlertDialog.Builder(context)
    builder.setTitle("Chọn chế độ Zoom")
        .setItems(options) { _, which ->
            val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()

            when (which) {
                0 -> {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    vm.savedZoomMode.value = "Fit"
                    editor.putString(KEY_ZOOM_MODE, "fit")
                }
                1 -> {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    vm.savedZoomMode.value = "FiLL"
                    editor.putString(KEY_ZOOM_MODE, "fill")
                }
                2 -> {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    vm.savedZoomMode.value = "Zoom"
                    editor.putString(KEY_ZOOM_MODE, "zoom")
                }
                3 -> {
                    // A fixed ratio shows only in FIT; FILL would stretch the picture over it.
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setAspectRatio(16f / 9f)
                    vm.savedZoomMode.value = "16:9"
                    editor.putString(KEY_ZOOM_MODE, "ratio")
                    editor.putFloat(KEY_ASPECT_RATIO, 16f / 9f)
                }
                4 -> {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setAspectRatio(4f / 3f)
                    vm.savedZoomMode.value = "4:3"
                    editor.putString(KEY_ZOOM_MODE, "ratio")
                    editor.putFloat(KEY_ASPECT_RATIO, 4f / 3f)
                }
            }
            // apply writes the preferences asynchronously after the player is updated.
            editor.apply()
        }
        .show()
}

/**
 * Without a saved mode the default is zoom; an unrecognized stored value leaves the player and
 * view model unchanged.
 */
fun PlayerView.applySavedZoomMode(context: Context, vm: PlayVM) {
    val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    val mode = pref.getString(KEY_ZOOM_MODE, "zoom")

    when (mode) {
        "fit" -> {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            vm.savedZoomMode.value = "Fit"
        }
        "fill" -> {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            vm.savedZoomMode.value = "FiLL"
        }
        "zoom" -> {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            vm.savedZoomMode.value = "Zoom"
        }
        "ratio" -> {
            val ratio = pref.getFloat(KEY_ASPECT_RATIO, 16f / 9f)
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            setAspectRatio(ratio)
            // Only the two stored ratios exist, so 1.6 separates them: 16/9 is about 1.78 and 4/3
            // is about 1.33.
            vm.savedZoomMode.value = if (ratio > 1.6f) "16:9" else "4:3"
        }
    }
}

/**
 * Hours appear only when nonzero and minutes are not padded then; example: 3725 gives "1:02:05"
 * and 125 gives "2:05".
 */
fun formatDurationYoutube(durationSec: Long): String {
    val hours = durationSec / 3600
    val minutes = (durationSec % 3600) / 60
    val seconds = durationSec % 60

    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%d:%02d", minutes, seconds)
    }
}
