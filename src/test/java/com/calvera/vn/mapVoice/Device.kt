package com.calvera.vn.mapVoice

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.media.tv.TvContract
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import com.calvera.vn.mapVoice.movie.ClientManager
import com.calvera.vn.mapVoice.movie.KaraokeKtorServer
import com.calvera.vn.mapVoice.movie.PlayerManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import standin.TvProvider
import java.time.Duration

/**
 * Robolectric as the device, for the tests and the start commands: the TV feature, the
 * launcher, the services the program starts, the main thread, and what the screen shows.
 */
object Device {
    /**
     * The current test's Application, read again on each use.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * An Android TV: the leanback feature, television resources, and the host's TV provider stand-in;
     * the process-wide player, queue, song stream cache and the phone's server on 8080 start afresh, as
     * after a reboot, and so does the view model factory that androidx keeps per process (these hold the
     * Application of the test that made them).
     */
    fun tv() {
        // The server is stopped first, so the next start takes port 8080 afresh.
        KaraokeKtorServer.stop()
        // Clears androidx's per-process factory, which would otherwise keep an earlier test's
        // Application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        // streamCache is private to its file, so it is reached by reflection.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(Class.forName("com.calvera.vn.mapVoice.movie.PlayerManagerKt"), "streamCache").clear()
        PlayerManager.release()
        ClientManager._playlistState.value = ClientManager.PlaylistState()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        // The "+" adds these qualifiers to the current ones rather than replacing them.
        RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television")
        Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
    }

    /**
     * Holds the activities started here, so close() can tear them down.
     */
    private val launched = mutableListOf<ActivityController<*>>()

    /** Starts the activity that the manifest's launcher intent of [category] names. */
    fun <T : Activity> launch(category: String): ActivityController<T> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.packageName)
        // single() fails unless exactly one activity matches the category.
        val name = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name
        return start(intent.setClassName(app, name))
    }

    /** Starts the activity that [intent] names, as the system does for the voice, auto-open and the launcher rows. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
            .also { launched += it }

    /** The TV's launcher opens the home screen; its [button] (television, watch_movie, watch_kara) opens the player. */
    fun <T : Activity> fromHome(button: Int, home: Activity = launch<Activity>(Intent.CATEGORY_LEANBACK_LAUNCHER).get()): ActivityController<T> {
        home.findViewById<View>(button).performClick()
        var next: Intent? = null
        // Waits up to 5 s for the click to start an activity. If none starts, next!! throws.
        pump(5_000) { next = shadowOf(home).nextStartedActivity; next != null }
        return start(next!!)
    }

    /**
     * Finishes the launched activities, newest first, as leaving them does: their view models stop
     * and the shared player is released, so they take nothing of the tests that follow (the
     * server on 8080 runs on until the next tv()).
     */
    fun close() {
        // Newest first, so an activity is gone before the one that launched it.
        launched.asReversed().forEach { it.get().finish(); it.pause().stop().destroy() }
        launched.clear()
    }

    /** Creates and starts the services that the program asked for, as the system does. */
    @Suppress("UNCHECKED_CAST")
    fun runStartedServices() {
        // The loop drains every queued start, including ones queued by the services it creates.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent)
                .create().startCommand(0, 1)
        }
    }

    /** Runs the main thread for up to [ms] of real time, while background work goes on, until [done]. */
    fun pump(ms: Long, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Each round idles the main looper for 50 ms and then sleeps 50 ms of real time, so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        // One last check after the time runs out.
        return done()
    }

    /** The first shown view under [root] whose text is [text]. */
    fun find(root: View, text: String): View? = when {
        // A hidden view and everything under it is skipped.
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Keeps the program running for start.seconds (default 30), printing each change of [activity]'s screen. */
    fun show(activity: Activity, title: String) {
        // start.seconds is read as whole seconds; "45" runs for 45000 ms.
        val end = System.currentTimeMillis() + System.getProperty("start.seconds", "30").toLong() * 1000
        var shown = ""
        while (System.currentTimeMillis() < end) {
            pump(1000)
            val now = screen(activity.window.decorView)
            // A screen is printed only when its text differs from the last one printed.
            if (now != shown) println("---- $title ----\n$now".also { shown = now })
        }
    }

    /** The texts on screen, a line per visible view that shows one, indented by depth. */
    fun screen(view: View, depth: Int = 0): String = buildString {
        if (!view.isShown) return@buildString
        val pad = "  ".repeat(depth)
        when (view) {
            is TextView -> if (view.text.isNotBlank()) appendLine("$pad${view.javaClass.simpleName}: ${view.text}")
            is PlayerView -> appendLine("${pad}PlayerView: ${view.player?.currentMediaItem?.localConfiguration?.uri ?: "(nothing)"}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) append(screen(view.getChildAt(i), depth + 1))
    }
}
