package com.calvera.vn.mapVoice.movie

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs every task at the same time and returns when all have ended. A task that fails is logged
 * and ends alone; the others go on.
 */
suspend fun runAllAsync(vararg tasks: suspend () -> Unit) = coroutineScope {
    tasks.forEach { task ->
        launch {
            try {
                task()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("DebugLog runAllAsync", "task failed: ${e.message}")
            }
        }
    }
}
