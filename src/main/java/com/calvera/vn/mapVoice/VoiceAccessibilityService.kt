/*
 * Listens for hardware key presses. When the key code saved as "hotkey" in the "config"
 * preferences goes down, it starts VoiceOverlayService with ACTION_SHOW and consumes the key. All
 * other keys, key releases and accessibility events pass through untouched.
 */
package com.calvera.vn.mapVoice

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent

class VoiceAccessibilityService : AccessibilityService(){
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onServiceConnected() {
        val info = serviceInfo
        // Without this flag the service never receives onKeyEvent calls.
        info.flags = info.flags or AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS
        serviceInfo = info
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Read on every key press, so a changed hotkey takes effect at once. -1 means no
            // hotkey is set.
            val saved = getSharedPreferences("config", MODE_PRIVATE)
                .getInt("hotkey", -1)
            if (event.keyCode == saved && saved != -1) {
                val i = Intent(this, VoiceOverlayService::class.java)
                    .setAction("ACTION_SHOW")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(i)   // ✅ API 26+ mới dùng
                } else {
                    startService(i)
                }
                // Returning true consumes the key press so other apps never see it; the matching
                // release still goes to super.
                return true
            }
        }
        return super.onKeyEvent(event)
    }

    override fun onInterrupt() {}
}
