// Stand-in for the app's update server (update.example): the Update JSON (confirm, versionCode, versionName, apkUrl)
// offers the app's own version plus one; the stand-in serves that APK itself (/media/apk/..., with its Content-Length).
// start() points the app's update check (system property mapvoice.update) at URL.
package standin

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object UpdateSite : Site {
    const val PROPERTY = "mapvoice.update"
    const val URL = "https://update.example/mapvoice/update.json"
    override val hosts = listOf("update.example")

    override fun answer(ask: Ask): Answer? {
        if (ask.path != "/mapvoice/update.json") return null
        val (code, name) = next()
        return Answer.json(
            mapOf("confirm" to true, "versionCode" to code, "versionName" to name, "apkUrl" to apkUrl(ask.base, code))
        )
    }

    fun apkUrl(base: String, code: Long) = "$base/media/apk/mapvoice-$code.apk"

    /** A fixed entry time, so every request and the test's copy give the same bytes. */
    private const val ENTRY_TIME = 946684800000L

    /** The APK of the next version: a zip holding the app's manifest with that version. */
    fun apk(): ByteArray {
        val (code, name) = next()
        val text = manifest().replace(Regex("""android:versionCode="\d+""""), """android:versionCode="$code"""")
            .replace(Regex("""android:versionName="[^"]*""""), """android:versionName="$name"""")
        return ByteArrayOutputStream().also { b ->
            ZipOutputStream(b).use { it.putNextEntry(ZipEntry("AndroidManifest.xml").apply { time = ENTRY_TIME }); it.write(text.toByteArray()) }
        }.toByteArray()
    }

    /** The manifest that the build hands Robolectric (its test config names it); empty where there is none. */
    private fun manifest(): String {
        val config = Properties().apply {
            UpdateSite::class.java.getResourceAsStream("/com/android/tools/test_config.properties")?.use { load(it) }
        }
        return config.getProperty("android_merged_manifest")?.let { File(it) }?.takeIf { it.isFile }?.readText().orEmpty()
    }

    /** The app's own versionCode plus one, and its versionName with the last number plus one. */
    private fun next(): Pair<Long, String> {
        val text = manifest()
        val code = Regex("""android:versionCode="(\d+)"""").find(text)?.groupValues?.get(1)?.toLong() ?: 0L
        val name = Regex("""android:versionName="([^"]*)"""").find(text)?.groupValues?.get(1) ?: "0"
        val last = name.substringAfterLast('.').toIntOrNull() ?: 0
        return code + 1 to (if ('.' in name) name.substringBeforeLast('.') + "." else "") + (last + 1)
    }
}
