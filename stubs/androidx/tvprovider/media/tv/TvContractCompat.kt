// Stand-in for androidx.tvprovider's TvContractCompat (not served by the registry): only the members mapVoice calls,
// handed to the framework's android.media.tv.TvContract.
package androidx.tvprovider.media.tv

import android.content.Context
import android.media.tv.TvContract
import android.net.Uri
import android.provider.BaseColumns

object TvContractCompat {

    object Channels {
        val CONTENT_URI: Uri = TvContract.Channels.CONTENT_URI
        const val _ID = BaseColumns._ID
        const val COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME
        const val COLUMN_TYPE = TvContract.Channels.COLUMN_TYPE
        const val COLUMN_APP_LINK_INTENT_URI = TvContract.Channels.COLUMN_APP_LINK_INTENT_URI
        const val TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW
    }

    object PreviewPrograms {
        val CONTENT_URI: Uri = TvContract.PreviewPrograms.CONTENT_URI
        const val _ID = BaseColumns._ID
        const val COLUMN_CHANNEL_ID = TvContract.PreviewPrograms.COLUMN_CHANNEL_ID
        const val COLUMN_INTERNAL_PROVIDER_ID = TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID
        const val COLUMN_INTENT_URI = TvContract.PreviewPrograms.COLUMN_INTENT_URI
        const val COLUMN_TITLE = TvContract.PreviewPrograms.COLUMN_TITLE
        const val COLUMN_SHORT_DESCRIPTION = TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION
        const val COLUMN_POSTER_ART_URI = TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI
        const val COLUMN_TYPE = TvContract.PreviewPrograms.COLUMN_TYPE
    }

    object PreviewProgramColumns {
        const val TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE
    }

    /** Asks the TV launcher to show the channel (a framework call; apps may only ask for their own channels). */
    fun requestChannelBrowsable(context: Context, channelId: Long) =
        TvContract.requestChannelBrowsable(context, channelId)
}
