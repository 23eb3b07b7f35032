// Stand-in for the TV host's TV provider (authority android.media.tv, see README "Stand-ins"): a plain content
// provider over SQLite that keeps the launcher channels, their preview programs and channel logos, for the
// android.media.tv.TvContract URIs the app uses. Tests and the start commands register it in Robolectric
// (Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)).
package standin

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.media.tv.TvContract
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

class TvProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    /**
     * Only channel and preview-program URIs match here; watch-next, program and the other
     * TvContract tables that the platform's provider serves throw IllegalArgumentException in
     * target.
     */
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(TvContract.AUTHORITY, "channel", CHANNELS)
        addURI(TvContract.AUTHORITY, "channel/#", CHANNEL)
        addURI(TvContract.AUTHORITY, "channel/#/logo", LOGO)
        addURI(TvContract.AUTHORITY, "preview_program", PROGRAMS)
        addURI(TvContract.AUTHORITY, "preview_program/#", PROGRAM)
    }

    override fun onCreate(): Boolean {
        // A null database name gives an in-memory SQLite database, so channels and programs vanish
        // with the provider, unlike the platform's provider, which keeps them on disk.
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, input_id TEXT, " +
                    "type TEXT, display_name TEXT, description TEXT, app_link_intent_uri TEXT, internal_provider_id TEXT, " +
                    "browsable INTEGER NOT NULL DEFAULT 0)")
                db.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, " +
                    "channel_id INTEGER, type INTEGER, title TEXT, short_description TEXT, poster_art_uri TEXT, " +
                    "intent_uri TEXT, internal_provider_id TEXT, browsable INTEGER NOT NULL DEFAULT 1)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }.writableDatabase
        return true
    }

    /** The table of [uri], and the where clause and its arguments narrowed to the row id when the uri names one. */
    private fun target(uri: Uri, where: String?, args: Array<out String>?): Triple<String, String?, Array<out String>?> {
        val code = matcher.match(uri)
        val table = when (code) {
            CHANNELS, CHANNEL -> "channel"
            PROGRAMS, PROGRAM -> "preview_program"
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        if (code != CHANNEL && code != PROGRAM) return Triple(table, where, args)
        val byId = "_id=?" + (where?.let { " AND ($it)" } ?: "")
        return Triple(table, byId, arrayOf(uri.lastPathSegment!!) + (args ?: emptyArray()))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?): Cursor {
        val (table, where, args) = target(uri, selection, selectionArgs)
        // No caller or permission check narrows the rows: every package's channels come back,
        // whereas the platform's provider limits apps without full EPG access to their own rows.
        return db.query(table, projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val (table, _, _) = target(uri, null, null)
        val row = ContentValues(values ?: ContentValues())
        if (!row.containsKey("package_name")) row.put("package_name", context!!.packageName)
        val id = db.insertOrThrow(table, null, row)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (table, where, args) = target(uri, selection, selectionArgs)
        return db.update(table, values, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (table, where, args) = target(uri, selection, selectionArgs)
        if (table == "channel") {
            db.query(table, arrayOf("_id"), where, args, null, null, null).use { c ->
                while (c.moveToNext()) db.delete("preview_program", "channel_id=?", arrayOf(c.getLong(0).toString()))
            }
        }
        return db.delete(table, where, args)
    }

    override fun getType(uri: Uri): String? = when (matcher.match(uri)) {
        CHANNELS -> TvContract.Channels.CONTENT_TYPE
        CHANNEL -> TvContract.Channels.CONTENT_ITEM_TYPE
        PROGRAMS -> TvContract.PreviewPrograms.CONTENT_TYPE
        PROGRAM -> TvContract.PreviewPrograms.CONTENT_ITEM_TYPE
        LOGO -> "image/png"
        else -> null
    }

    /** A channel's logo, kept as a file per channel. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (matcher.match(uri) != LOGO) throw FileNotFoundException(uri.toString())
        val file = File(File(context!!.filesDir, "tv_logos").apply { mkdirs() }, "${uri.pathSegments[1]}.png")
        if (mode == "r" && !file.exists()) throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private companion object {
        const val CHANNELS = 1
        const val CHANNEL = 2
        const val LOGO = 3
        const val PROGRAMS = 4
        const val PROGRAM = 5
    }
}
