// Stand-in for androidx.tvprovider's ChannelLogoUtils (not served by the registry): fetches the logo (OkHttp, routed
// by standin.StandIn), decodes it and writes it as PNG to the channel's logo in the TV provider (TvContract).
package androidx.tvprovider.media.tv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.tv.TvContract
import android.net.Uri
import okhttp3.OkHttpClient
import okhttp3.Request
import standin.StandIn

object ChannelLogoUtils {
    private val client by lazy { OkHttpClient() }

    /** Blocking: call off the main thread. False when the logo can't be fetched, decoded or stored. */
    fun storeChannelLogo(context: Context, channelId: Long, logoUri: Uri): Boolean {
        val bitmap = try {
            // This fetches every URI over HTTP, unlike the library, which also reads content and
            // file URIs.
            client.newCall(StandIn.route(Request.Builder().url(logoUri.toString()).build())).execute().use { res ->
                if (!res.isSuccessful) return false
                val bytes = res.body.bytes()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        } catch (e: Exception) {
            null
        } ?: return false
        return try {
            context.contentResolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))!!.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: Exception) {
            false
        }
    }
}
