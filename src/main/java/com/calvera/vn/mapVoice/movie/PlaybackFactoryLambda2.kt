package com.calvera.vn.mapVoice.movie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PlaybackFactoryLambda2(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    /**
     * Same behavior as PlaybackFactoryLambda, reading the default factory on each call.
     */
    override fun invoke() = activity.defaultViewModelProviderFactory
}
