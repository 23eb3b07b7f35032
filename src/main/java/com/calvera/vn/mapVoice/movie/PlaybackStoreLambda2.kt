package com.calvera.vn.mapVoice.movie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PlaybackStoreLambda2(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    /**
     * Same behavior as PlaybackStoreLambda, returning the activity's own store.
     */
    override fun invoke() = activity.viewModelStore
}
