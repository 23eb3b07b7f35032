package com.calvera.vn.mapVoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import com.calvera.vn.mapVoice.movie.ChannelHistoryManager
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import com.calvera.vn.mapVoice.movie.Update
import com.calvera.vn.mapVoice.movie.UpdateManager
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.watchChannelHome
import kotlinx.coroutines.launch

/**
 * Màn hình chính và cài đặt (the TV's launcher entry, and the system's "app settings" entry): opens the TV program
 * on channels, movies or karaoke, and writes the settings that the program reads: the playlist URL (`m3u_value`,
 * PlayVM), auto-open of the last channel on start and on wake (`save_auto` / `save_sleep`, KtorGuardianService), the
 * voice hotkey (`config` / `hotkey`, VoiceAccessibilityService). It checks the update server that the system property
 * `mapvoice.update` names (Update JSON) and installs a newer version through UpdateManager.
 */
class MainActivity : AppCompatActivity() {

    private val prefs by lazy { getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE) }
    private val config by lazy { getSharedPreferences("config", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<View>(R.id.television).setOnClickListener {
            // Run in a coroutine because finding the last channel may read the saved history.
            lifecycleScope.launch { openPlayback("ch", lastChannelQuery()) }
        }
        findViewById<View>(R.id.watch_movie).setOnClickListener { openPlayback("movie", "mới") }
        findViewById<View>(R.id.watch_kara).setOnClickListener { openPlayback("kara", "karaoke") }

        // Danh sách kênh: a blank URL falls back to the built-in playlist (PlayVM reads it the same way);
        // m3u_change has the TV program fetch the list again (PlaybackActivity -> PlayVM.resetChannelList).
        val m3u = findViewById<EditText>(R.id.m3u)
        m3u.setText(prefs.getString("m3u_value", ""))
        findViewById<View>(R.id.select_m3u).setOnClickListener {
            // The trimmed text is saved even when blank, which means the built-in playlist;
            // m3u_change is set on every press, even for an unchanged URL.
            prefs.edit { putString("m3u_value", m3u.text.toString().trim()); putBoolean("m3u_change", true) }
        }

        // Tự mở kênh: one switch holds both the start and the wake key; a saved channel query means on.
        val auto = findViewById<CompoundButton>(R.id.switchWidget)
        // Set before the listener is attached, so restoring the switch does not rewrite the keys.
        auto.isChecked = prefs.getString("save_auto", null) != null
        auto.setOnCheckedChangeListener { _, on ->
            lifecycleScope.launch {
                // Turning on saves the last channel, or an empty string when none is known, which
                // still counts as on; turning off stores null, which removes both keys.
                val q = if (on) lastChannelQuery() else null
                prefs.edit { putString("save_auto", q); putString("save_sleep", q) }
            }
        }

        // Phím tắt giọng nói: btnSetKey hands the focus to btnKey, which takes the next key press.
        val tvHotkey = findViewById<TextView>(R.id.tvHotkey)
        val btnSetKey = findViewById<Button>(R.id.btnSetKey)
        val btnKey = findViewById<Button>(R.id.btnKey)
        showHotkey(tvHotkey, config.getInt("hotkey", -1))
        btnSetKey.setOnClickListener {
            btnKey.visibility = View.VISIBLE
            btnKey.requestFocus()
        }
        btnKey.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener true
            config.edit { putInt("hotkey", keyCode) }
            showHotkey(tvHotkey, keyCode)
            btnKey.visibility = View.GONE
            btnSetKey.requestFocus()
            true
        }

        val info = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.current_version).text = "Phiên bản ${info.versionName}"
        lifecycleScope.launch { checkUpdate() }
    }

    private fun openPlayback(key: String, value: String) {
        startActivity(Intent(this, PlaybackActivity::class.java).putExtra(key, value))
    }

    /** The channel last watched (now playing, else the head of the history), as the `ch` query finds it. */
    private suspend fun lastChannelQuery(): String {
        val ch = watchChannelHome ?: ChannelHistoryManager.getChannel(this).firstOrNull() ?: return ""
        // A channel with a tvg-id is saved by it, otherwise by its name; an empty string means no
        // channel is known.
        return ch.tvgId.orEmpty().ifBlank { ch.name }
    }

    private fun showHotkey(view: TextView, keyCode: Int) {
        // -1 is the unset value, the same default that getInt uses above.
        view.text = "Phím tắt giọng nói: ${if (keyCode == -1) "—" else KeyEvent.keyCodeToString(keyCode)}"
    }

    /** Offers the server's version when it is newer than the installed one; button_update downloads it. */
    internal suspend fun checkUpdate() {
        // No update check runs unless the property is set.
        val url = System.getProperty("mapvoice.update") ?: return
        val update = try {
            app.get(url).parsedSafe<Update>()
        } catch (_: Exception) {
            null
        } ?: return
        val installed = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        // Compared as long version codes, so an equal or older server build is never offered.
        if (update.code <= installed) return
        findViewById<TextView>(R.id.new_version).text = "Bản mới ${update.name}"
        findViewById<View>(R.id.version_container).visibility = View.VISIBLE
        findViewById<View>(R.id.button_update).setOnClickListener {
            // A new UpdateManager is created on each press, bound to this screen's progress views.
            UpdateManager(
                this,
                findViewById<ProgressBar>(R.id.progress_bar),
                findViewById(R.id.progress_text),
                findViewById(R.id.progress_container)
            ).downloadAndInstall(update.file)
        }
    }
}
