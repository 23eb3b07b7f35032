package com.calvera.vn.mapVoice.movie

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class PlaybackExtrasLambda(
private val extrasProducer: (() -> CreationExtras)?,
private val activity: ComponentActivity,
) : Function0<CreationExtras> {
    /**
     * A non-null producer takes precedence; otherwise the activity's default extras are used.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
