package com.calvera.vn.mapVoice.movie

import android.content.Intent
import androidx.media3.ui.PlayerView
import com.calvera.vn.mapVoice.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaybackActivityTest {
    @Test
    fun launcherIntentBringsUpThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val target = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
        val activity = Robolectric.buildActivity(Class.forName(target) as Class<PlaybackActivity>, launch).setup().get()
        assertNotNull(activity.findViewById<PlayerView>(R.id.playerView))
    }
}
