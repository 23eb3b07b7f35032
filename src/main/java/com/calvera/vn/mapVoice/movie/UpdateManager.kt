/*
 * Downloads an APK over HTTP into the app's external files directory and then hands it to the
 * system installer. downloadAndInstall shows the progress views and streams the response on a new
 * background thread in 8 KB chunks. Each progress change, the final install and any error are
 * posted back through the handler, because the views may only be touched on the main thread.
 * installApk therefore runs on the main thread, after the file is written and closed.
 */
package com.calvera.vn.mapVoice.movie

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

class UpdateManager(
    private val activity: Activity,
    private val progressBar: ProgressBar,
    private val progressText: TextView,
    private val progressContainer: View
) {
    private val client = OkHttpClient()
    /**
     * Bound to the main looper, so posted blocks run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun downloadAndInstall(url: String) {
        progressContainer.visibility = View.VISIBLE
        progressBar.progress = 0
        progressText.text = "0%"

        Thread {
            try {
                val request = Request.Builder().url(url).build()
                val response = client.newCall(request).execute()
                // Any non-2xx status is turned into an exception, so the catch block below reports
                // it.
                if (!response.isSuccessful) throw Exception("HTTP ${response.code}")

                val body = response.body ?: throw Exception("Empty body")
                val contentLength = body.contentLength()
                val input = body.byteStream()
                // The fixed name means each download overwrites the previous update file.
                val file = File(activity.getExternalFilesDir(null), "update.apk")
                val output = file.sink().buffer()

                val buffer = ByteArray(8192)
                var bytesRead: Int
                var total: Long = 0
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    total += bytesRead
                    // An unknown (-1) or zero length shows no progress rather than failing the download.
                    val percent = if (contentLength > 0) (total * 100 / contentLength).toInt() else 0
                    // One block is posted per chunk. For example, 4096 bytes read of 8192 gives
                    // 4096*100/8192 = 50.
                    handler.post {
                        progressBar.progress = percent
                        progressText.text = "$percent%"
                    }
                }

                // The sink is closed before installing, so the installer reads the fully flushed
                // file.
                output.close()
                input.close()

                handler.post {
                    progressContainer.visibility = View.GONE
                    installApk(file)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure (HTTP status, empty body, IO) hides the progress views and shows an
                // error message.
                handler.post {
                    progressContainer.visibility = View.GONE
                    progressText.text = "Lỗi tải xuống!"
                }
            }
        }.start()
    }

    /**
     * Opens the system installer for the file through a FileProvider content URI with authority
     * "<package>.provider". The manifest must declare that authority with a path covering the
     * external files directory, otherwise getUriForFile throws.
     */
    private fun installApk(file: File) {
        // 1. Check permission (Android 8.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()
        ) {
            // On Android 8.0+ without install permission, this opens this app's unknown-sources
            // settings page. A failure to open it is only logged.
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            intent.data = Uri.parse("package:${activity.packageName}")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                Log.e("DebugLog","Check permission failed: ${e.message}",e)
            }
        }

        // 2. Create URI with FileProvider
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.provider",
            file
        )

        // 3. Install intent
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI, which it could not open as a raw file path.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("DebugLog","Install intent failed: ${e.message}",e)

        }
    }

}
