/*
 * A foreground service that, when started with ACTION_SHOW, adds a bar window along the bottom of
 * the screen over other apps. It then starts Vietnamese speech recognition with partial results
 * and copies the partial words into the bar. The service is its own RecognitionListener. At the
 * end of speech the mic icon gives way to a loading animation. A non-blank final result opens
 * PlaybackActivity with the words. Both a final result and an error stop the service. The binding
 * field marks whether the bar is showing, and onDestroy uses it to remove the window and release
 * the recognizer.
 */
package com.calvera.vn.mapVoice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.calvera.vn.mapVoice.databinding.OverlayBarBinding
import com.calvera.vn.mapVoice.movie.PlaybackActivity

/**
 * Thanh giọng nói: VoiceAccessibilityService starts it with ACTION_SHOW when the hotkey is
 * pressed. It shows overlay_bar above every app, listens through the device's recogniser, and
 * hands the words to PlaybackActivity as a channel query (extra "ch", matched by
 * findChannelIndex), then hides and stops.
 */
class VoiceOverlayService : Service(), RecognitionListener {
    /**
     * Non-null while the overlay window is attached. onStartCommand checks it so a second bar is
     * not added, and onDestroy checks it before removing the view.
     */
    private var binding: OverlayBarBinding? = null
    private var recognizer: SpeechRecognizer? = null

    /**
     * The service is started, not bound, so binding is refused.
     */
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every startForegroundService needs its startForeground, even while the bar is showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every start.
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("voice", getString(R.string.voice_search), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, "voice")
            .setSmallIcon(R.drawable.ic_mic)
            .setContentTitle(getString(R.string.voice_listening))
            .build()
        // The microphone service type is passed from Android R up. On earlier versions the type
        // argument is 0.
        ServiceCompat.startForeground(this, 1002, notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0)
        // If ACTION_SHOW arrives while the bar is already up, only the foreground notification is
        // renewed. No second window or recognizer is created.
        if (intent?.action == "ACTION_SHOW" && binding == null) show()
        // If the process is killed, the system does not restart the service with a null intent, so
        // a listening session is never resumed on its own.
        return START_NOT_STICKY
    }

    private fun show() {
        val b = OverlayBarBinding.inflate(LayoutInflater.from(this))
        binding = b
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        val lp = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.BOTTOM }
        getSystemService(WindowManager::class.java).addView(b.root, lp)

        // The recognizer is created and started from the service's main thread, as
        // SpeechRecognizer calls require.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this).apply {
            setRecognitionListener(this@VoiceOverlayService)
            startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi-VN")
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true))
        }
    }

    /**
     * Takes the first, top-ranked hypothesis of RESULTS_RECOGNITION. Returns null when the bundle
     * or its list is missing or empty.
     */
    private fun words(results: Bundle?) =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()

    override fun onPartialResults(partialResults: Bundle?) {
        words(partialResults)?.let { binding?.tvText?.text = it }
    }

    // Hết nói: the mic gives way to the loading animation while the recogniser works.
    override fun onEndOfSpeech() {
        binding?.apply {
            ivMic.visibility = View.GONE
            loadingAnim.visibility = View.VISIBLE
            loadingAnim.playAnimation()
        }
    }

    override fun onResults(results: Bundle?) {
        val text = words(results)
        // When the words are missing or blank, nothing is opened, but the service still stops.
        if (!text.isNullOrBlank()) {
            binding?.tvText?.text = text
            // NEW_TASK is required because a service has no activity task to start the activity
            // in.
            startActivity(Intent(this, PlaybackActivity::class.java)
                .putExtra("ch", text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // Stopping leads to onDestroy, which removes the bar and destroys the recognizer.
        stopSelf()
    }

    /**
     * Any recognizer error, such as no match or a timeout, closes the bar without a message.
     */
    override fun onError(error: Int) = stopSelf()

    override fun onDestroy() {
        recognizer?.destroy()
        // Only a bar that was added is removed. A start without ACTION_SHOW leaves binding null.
        binding?.let { getSystemService(WindowManager::class.java).removeView(it.root) }
        binding = null
        super.onDestroy()
    }

    /**
     * The remaining listener callbacks are not used here.
     */
    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}
