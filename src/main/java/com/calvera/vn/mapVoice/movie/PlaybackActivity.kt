package com.calvera.vn.mapVoice.movie

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calvera.vn.mapVoice.R

/** Tiêu đề karaoke đang phát. */
var titleKaraoke = "Đang phát"

/**
 * Top-level mutable state, shared by every caller in the process rather than held per activity.
 */
var playerIdle = false

/** Mode phát hiện tại; null khi chưa set. */
var playerMode: PlayerMode? = null

/** Từ khoá tìm kiếm gần nhất. */
var searchOnIntent: String? = null

/** Ngưỡng 5 phút (ms). */
private const val REMOVE_THRESHOLD_MS = 5 * 60 * 1000

/** User-Agent giả làm Android TV. */
const val UA_ANDROID_TV =
    "Mozilla/5.0 (Linux; Android 10; Android TV) " +
    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 mapVoice/1.0"

class PlaybackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)
    }
}
