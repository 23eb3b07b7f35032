/*
 * Keeps a local Ktor-based server alive on Android TV and reopens a saved channel in
 * PlaybackActivity when the service starts and when the display wakes. onCreate warms up NewPipe
 * on an IO coroutine. When ClientManager.ktorRunning is false on a TV, it also starts the server
 * and a 30-second watchdog, then takes a wake lock and registers a broadcast receiver and a
 * display listener. onStartCommand promotes the service to foreground once. Both onStartCommand
 * and onDestroy arm an alarm that restarts the service five minutes later, so each start request
 * re-arms it. The display listener and the auto-launch share one SharedPreferences file holding
 * the "tv_is_sleeping" flag and the saved channel ids.
 */
package com.calvera.vn.mapVoice

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.view.Display

import androidx.core.app.NotificationCompat
import androidx.core.content.edit

import com.calvera.vn.mapVoice.movie.ClientManager
import com.calvera.vn.mapVoice.movie.KaraokeKtorServer
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import com.calvera.vn.mapVoice.movie.initNewPipe
import com.calvera.vn.mapVoice.movie.isAndroidTV

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.schabi.newpipe.extractor.stream.StreamInfo

class KtorGuardianService : Service() {

    /**
     * Set by startForegroundOnce so repeated start requests post the foreground notification only
     * once per service instance.
     */
    private var foregroundStarted = false
    /**
     * Acquired in onCreate with a two-hour timeout and released in onDestroy. It is not reference
     * counted, so one release drops it however often it was acquired.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Scope of the watchdog loop; on Dispatchers.Default, so the server restarts it triggers run
     * off the main thread.
     */
    private val watchdog = CoroutineScope(Dispatchers.Default)
    /**
     * Opened on first use, which comes after the service context is attached.
     */
    private val prefs by lazy {
        getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE)
    }
    /**
     * Only onDestroy uses it, to clear any pending callbacks on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var displayListener: DisplayManager.DisplayListener? = null

    /**
     * On screen-on, unlock and power plug or unplug events, starts the server if ClientManager
     * reports it stopped. Exceptions are swallowed so a failed start does not crash the receiver.
     */
    private val systemReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent?) {
            when (i?.action) {
                Intent.ACTION_SCREEN_ON,
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_POWER_DISCONNECTED -> {
                    try {
                        if (!ClientManager.ktorRunning.value) KaraokeKtorServer.start(applicationContext)
                    } catch (_: Exception) {}
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // NewPipe is initialised before the warm-up coroutine is launched, because the warm-up
        // calls StreamInfo.getInfo.
        initNewPipe()
        try {
            CoroutineScope(Dispatchers.IO).launch { warmUpNewPipe() }
            if (!ClientManager.ktorRunning.value) {
                // The server and watchdog start only on Android TV; on other devices the rest of
                // onCreate still runs.
                if (isAndroidTV(applicationContext)) {
                    KaraokeKtorServer.start(applicationContext)
                    startWatchdog()
                }
            }
        } catch (_: Exception) {}
        // A separate try block, so a failure in server startup does not skip the setup below. An
        // exception inside this block still skips the steps after the failing one.
        try {
            // "save_auto" holds the channel to open when the service is created; if nothing is
            // stored, nothing is launched.
            runAutoLaunchIfNeeded("save_auto")
            createNotificationChannel()
            acquireWakeLock()
            registerSystemReceiver()
            registerDisplayCallback()
        } catch (_: Exception) {}

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            startForegroundOnce()
            // Reusing the same PendingIntent replaces the earlier alarm, so each start pushes the
            // restart five minutes ahead instead of adding another.
            scheduleRestart(this)
            // KHÔNG runAutoLaunchIfNeeded ở đây
        } catch (_: Exception) {}
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY
    }

    /**
     * Tracks a sleep/wake cycle. STATE_OFF sets tv_is_sleeping, and the next ON or doze state
     * while the flag is set clears it and opens the "save_sleep" channel. Example: OFF then DOZE
     * launches once, and a later ON finds the flag false and does nothing.
     */
    private fun registerDisplayCallback() {
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val listener = object : DisplayManager.DisplayListener {
            override fun onDisplayChanged(displayId: Int) {
                val display = displayManager.getDisplay(displayId) ?: return
                val state = display.state
                // Read before the when, so every branch sees the flag as it was before this
                // callback changed it.
                val isSleeping = prefs.getBoolean("tv_is_sleeping", false)

                when (state) {
                    Display.STATE_OFF -> {
                        // TV bắt đầu vào sleep
                        prefs.edit { putBoolean("tv_is_sleeping", true) }
                    }

                    Display.STATE_ON -> {
                        if (isSleeping)
                        {
                            prefs.edit { putBoolean("tv_is_sleeping", false) }
                            runAutoLaunchIfNeeded("save_sleep")
                        }
                    }

                    // Doze counts as waking only if an earlier STATE_OFF set the flag.
                    Display.STATE_DOZE, Display.STATE_DOZE_SUSPEND -> {
                        if (isSleeping) {
                            Log.d("SuperService TVPower", "STATE_DOZE → TV waking")
                            prefs.edit { putBoolean("tv_is_sleeping", false) }
                            runAutoLaunchIfNeeded("save_sleep")
                        }
                    }
                }
            }

            override fun onDisplayAdded(displayId: Int) {}
            override fun onDisplayRemoved(displayId: Int) {}
        }
        // A null handler delivers callbacks on the calling thread's looper, here the main thread.
        // The listener is unregistered in onDestroy.
        displayManager.registerDisplayListener(listener, null)
        displayListener = listener
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        try { unregisterReceiver(systemReceiver) } catch (_: Exception) {}
        displayListener?.let { (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).unregisterDisplayListener(it) }
        releaseWakeLock()
        // Arms the five-minute alarm on destroy as well, so the service comes back after being
        // stopped.
        scheduleRestart(this)
        super.onDestroy()
    }

    private fun releaseWakeLock() {
        try {
            // Releases only while the lock is held; any exception from release is ignored.
            if (wakeLock?.isHeld == true) wakeLock?.release()
        } catch (_: Exception) {}
    }

    private fun registerSystemReceiver() {
        val f = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Registered at runtime, so these events arrive only while the service exists; onDestroy
        // unregisters the receiver.
        registerReceiver(systemReceiver, f)
    }

    private fun acquireWakeLock() {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "KtorGuardianService::KTOR"
        ).apply { setReferenceCounted(false); acquire(2 * 60 * 60 * 1000L) }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NotificationManager::class.java)
            // Creates the channel only if it is missing. Android keeps an existing channel's
            // importance, so whichever of this method and startForegroundOnce runs first sets the
            // channel.
            if (nm.getNotificationChannel("ktor_guardian") == null) {
                nm.createNotificationChannel(
                    NotificationChannel("ktor_guardian", "Ktor Guardian", NotificationManager.IMPORTANCE_LOW)
                        .apply { setSound(null, null); enableVibration(false) }
                )
            }
        }
    }

    private fun startForegroundOnce() {
        if (foregroundStarted) return
        foregroundStarted = true

        // Below API 26 no notification is built and startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (nm.getNotificationChannel("ktor_guardian") == null) {
                nm.createNotificationChannel(
                    NotificationChannel(
                        "ktor_guardian",
                        "Ktor Guardian",
                        NotificationManager.IMPORTANCE_MIN
                    )
                )
            }

            val notif = NotificationCompat.Builder(this, "ktor_guardian")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Ktor server đang hoạt động")
                .setContentText("Giữ kết nối nội bộ")
                .setOngoing(true)
                .build()
            // From API 34 startForeground takes a foreground service type, and the platform
            // requires the same type to be declared for the service in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(1001, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(1001, notif)
            }
        }
    }

    private suspend fun warmUpNewPipe() {
        try {
            // Delays the fetch by 1.2 s after the service is created.
            delay(1200)
            val start = System.currentTimeMillis()

            val warmUpUrl = "https://www.youtube.com/watch?v=vCSKYXtw1vQ"

            // Fetches and parses one stream so later extractions start warm
            StreamInfo.getInfo(warmUpUrl)

            // The logged duration covers only the fetch, not the delay before it.
            val duration = System.currentTimeMillis() - start
            Log.d("DebugLog WarmUp", "Warm-up done in $duration ms")
        } catch (e: Exception) {
            // Failures are only logged, and later extractions run without a warm-up.
            Log.e("DebugLog WarmUp", "Warm-up error: ${e.message}")
        }
    }

    companion object {
        /**
         * Usable from any Context. Request code 0 with the same intent means repeated calls share
         * one alarm. Example: t = now + 300,000 ms, and RTC_WAKEUP wakes the device at that
         * wall-clock time.
         */
        fun scheduleRestart(ctx: Context) {
            try {
                val pi = PendingIntent.getForegroundService(
                    ctx,
                    0,
                    Intent(ctx, KtorGuardianService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val t = System.currentTimeMillis() + 5 * 60 * 1000L
                // On API 31+ the alarm may fire during Doze; on older versions setExact may be
                // deferred while the device is idle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, t, pi)
                else am.setExact(AlarmManager.RTC_WAKEUP, t, pi)
            } catch (_: Exception) {}
        }
    }

    private fun startWatchdog() {
        // Each call starts a new loop; onCreate calls it at most once per service instance.
        watchdog.launch {
            while (isActive) {
                // Checks every 30 s; the loop runs until the watchdog scope is cancelled, which
                // nothing does.
                delay(30_000)
                // The check follows the delay, so the first check comes 30 s after the watchdog
                // starts.
                if (!ClientManager.ktorRunning.value) {
                    Log.d("startWatchdog", "KtorServer restart")
                    KaraokeKtorServer.start(applicationContext)
                }
            }
        }
    }

    /**
     * Reads the channel id stored under key and returns silently when none is saved.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service rather than
     * an Activity.
     */
    private fun runAutoLaunchIfNeeded(key: String) {
        val channelId = prefs.getString(key, null) ?: return
        try {
            val intent = Intent(applicationContext, PlaybackActivity::class.java).apply {
                putExtra("ch", channelId)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            applicationContext.startActivity(intent)
        } catch (e: Exception) {
            Log.e("SuperService", "Cannot open channel: ${e.message}")
        }
    }


}
