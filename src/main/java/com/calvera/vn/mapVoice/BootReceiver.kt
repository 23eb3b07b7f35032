package com.calvera.vn.mapVoice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/** Starts KtorGuardianService when the TV boots; its onCreate reopens the saved channel (`save_auto`). */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast is ignored, so the service starts only after boot.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // Started as a foreground service because the app is in the background when the boot
            // broadcast arrives.
            ContextCompat.startForegroundService(context, Intent(context, KtorGuardianService::class.java))
        }
    }
}
