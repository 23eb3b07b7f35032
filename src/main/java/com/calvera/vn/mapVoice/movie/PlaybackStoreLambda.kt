package com.calvera.vn.mapVoice.movie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PlaybackStoreLambda(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    /**
     * Resolved lazily, returning the activity's store at the time of the call.
     */
    override fun invoke() = activity.viewModelStore
}
