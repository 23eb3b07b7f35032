package com.calvera.vn.mapVoice.movie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PlaybackFactoryLambda(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    /**
     * Read on each call, so the activity's current default factory is returned.
     */
    override fun invoke() = activity.defaultViewModelProviderFactory
}
