/*
 * Turns a user-chosen photo into a custom launcher icon that is delivered as an installable module
 * split. The UI opens the system picker, squares the bitmap with squareCrop and previews it with
 * maskPreview. uploadAndBuild then JPEG-encodes it, signs the exact multipart body with
 * DeviceAuthSigner, posts it, and passes the returned manifest to installSplit. installSplit
 * installs the split, selects it through LauncherIconController and removes the split of the icon
 * it replaced. onAppStart reuses installSplit when the selected icon's split is missing, asking
 * the server for the build that matches the current versionCode. Most failures come back as
 * Outcome.Failed, either as a localized text or as a short code, while onAppStart drops them
 * silently.
 */
package org.sylelin.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min
import kotlinx.coroutines.withContext
import org.sylelin.diagnostics.DeviceAuthSigner
import org.sylelin.diagnostics.SignedHeaders
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.coroutines.heliMainDispatcher
import org.sylelin.modules.ModuleInstaller
import org.sylelin.modules.ModuleManifestParser
import org.sylelin.modules.ModulesBootstrap
import org.sylelin.ui.ActionBar.BaseFragment
import org.json.JSONObject

/**
 * Custom launcher icon: pick a photo → crop square → preview → upload to the
 * icon service → install the returned split module → select it as the icon.
 */
object CustomIconController {

    /**
     * Result of the upload and install paths. Done carries the icon id with the "icon_" prefix
     * removed. Failed carries either a localized message or a bare code such as "encode" or
     * "version".
     */
    sealed class Outcome {
        data class Done(val iconId: String) : Outcome()
        data class Failed(val reason: String) : Outcome()
    }

    /** Opens the image picker for [fragment]; [delegate] is set on a fresh crop screen. */
    fun pickImage(fragment: BaseFragment, delegate: PhotoCropActivity.PhotoEditActivityDelegate) {
        // Nothing can be started without a host activity, so the call is a no-op then.
        if (fragment.parentActivityProperty() == null) return
        val args = Bundle().apply { putBoolean("freeform", false) }
        PhotoCropActivity(args).apply {
            setDelegate(delegate)
        }
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
            // The chosen image comes back through the fragment's onActivityResult under request
            // code 8127. Any failure to launch the picker is only logged.
            fragment.startActivityForResult(intent, /*CODE_GET_IMAGE*/ 8127)
        } catch (oom: Throwable) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-icons: пикер не открылся: $oom")
        }
    }

    /** Crops [src] to a centered square, scaled down to at most 864px. */
    fun squareCrop(src: Bitmap): Bitmap {
        // Takes the shorter side as the square edge and centres the crop window on the longer
        // axis.
        val edge = min(src.width, src.height)
        val x = (src.width - edge) / 2
        val y = (src.height - edge) / 2
        // A source that is already square is used as is, without copying.
        val cropped = if (x != 0 || y != 0 || src.width != src.height) {
            Bitmap.createBitmap(src, x, y, edge, edge)
        } else src
        val out = 864
        // Example: a 1200x900 photo gives edge 900, x 150, y 0. That yields a 900x900 crop, which
        // is then scaled to 864x864 because 900 > 864. Smaller squares are returned at their own
        // size.
        return if (edge > out) {
            val scaled = Bitmap.createScaledBitmap(cropped, out, out, true)
            // The intermediate crop is freed once a scaled copy exists. If the source was already
            // square and larger than 864, that means src itself is recycled.
            if (scaled !== cropped) cropped.recycle()
            scaled
        } else cropped
    }

    /**
     * Renders [src] at [size]px clipped to [shape]:
     * 1 = rounded square, 2 = square, anything else = circle.
     */
    fun maskPreview(src: Bitmap, shape: Int, size: Int): Bitmap {
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // The source is stretched to size x size, so callers should pass an already square bitmap
        // to avoid distortion.
        val scaled = Bitmap.createScaledBitmap(src, size, size, true)
        when (shape) {
            1 -> { // rounded square, corner radius 0.28 of the edge
                val clip = Path()
                // Example: size 192 gives a corner radius of 53.76px.
                val radius = size * 0.28f
                clip.addRoundRect(
                    RectF(0f, 0f, size.toFloat(), size.toFloat()),
                    radius, radius, Path.Direction.CW,
                )
                canvas.clipPath(clip)
                canvas.drawBitmap(scaled, 0f, 0f, null)
            }
            2 -> canvas.drawBitmap(scaled, 0f, 0f, null) // square
            else -> {
                val clip = Path()
                clip.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW)
                canvas.clipPath(clip)
                canvas.drawBitmap(scaled, 0f, 0f, null)
            }
        }
        // createScaledBitmap can return src itself when the size already matches, so only a
        // distinct copy is recycled.
        if (scaled !== src) scaled.recycle()
        return out
    }

    /** Encode → sign → multipart upload → install the returned split.
     *  The signature covers the exact body, boundary included. */
    fun uploadAndBuild(bitmap: Bitmap, onProgress: (Float) -> Unit): Outcome {
        val jpeg = try {
            val bos = ByteArrayOutputStream()
            // Encodes at quality 92. The size check below applies to these encoded bytes, not to
            // the bitmap's memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, bos)
            bos.toByteArray()
        } catch (t: Throwable) {
            return Outcome.Failed("encode")
        }
        // The limit is 2,097,152 bytes, and the check runs before any network work.
        if (jpeg.size > 2 * 1024 * 1024) {
            return Outcome.Failed(LocaleController.getString(R.string.HeliIconTooLarge))
        }
        onProgress(0.10f)
        val versionCode = hostVersionCode()
        // Callers of hostVersionCode get -1 on failure, so zero or less aborts before anything is
        // sent.
        if (versionCode <= 0L) return Outcome.Failed("version")
        // Example: a clock ending in ...4123456 ms gives the boundary "heliIcon123456". The same
        // string must appear in the body and in the Content-Type header.
        val boundary = "heliIcon" + (System.currentTimeMillis() % 1_000_000)
        val head = buildString {
            append("--").append(boundary).append("\r\n")
            append("Content-Disposition: form-data; name=\"image\"; filename=\"icon.jpg\"\r\n")
            append("Content-Type: image/jpeg\r\n\r\n")
        }.toByteArray(Charsets.UTF_8)
        val tail = (
            "\r\n--" + boundary + "\r\n" +
            "Content-Disposition: form-data; name=\"version_code\"\r\n\r\n" +
            versionCode + "\r\n" +
            "--" + boundary + "--\r\n"
            ).toByteArray(Charsets.UTF_8)
        // The body is assembled once and sent byte for byte, because the signature is computed
        // over exactly these bytes.
        val body = head + jpeg + tail
        val hdrs = try {
            // A null result means no device credentials are available, which is reported
            // separately from an exception thrown while signing.
            DeviceAuthSigner.headers("POST", "/v1/icons", body)
                ?: return Outcome.Failed(LocaleController.getString(R.string.HeliModulesErrorNoAuth))
        } catch (t: Throwable) {
            return Outcome.Failed(LocaleController.getString(R.string.HeliModulesErrorRequest))
        }
        onProgress(0.30f)
        val manifest = try {
            postMultipart("/v1/icons", body, "multipart/form-data; boundary=$boundary", hdrs)
        } catch (he: HttpStatusException) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-icons: POST /v1/icons HTTP ${he.code} ${he.detail}")
            return Outcome.Failed(serverErrorText(he.code, he.detail))
        } catch (io: IOException) {
            return Outcome.Failed(io.message.orEmpty().let {
                LocaleController.formatString(R.string.HeliModulesErrorNetwork, it)
            })
        }
        onProgress(0.90f)
        val obj = try { JSONObject(manifest) } catch (t: Throwable) {
            return Outcome.Failed(LocaleController.getString(R.string.HeliModulesErrorBadManifest))
        }
        // All three fields are required. Missing keys read as empty strings and fail the same way
        // as malformed JSON.
        val moduleId = obj.optString("module_id", "")
        val artifactUrl = obj.optString("artifact_url", "")
        val document = obj.optString("document", "")
        if (moduleId.isEmpty() || artifactUrl.isEmpty() || document.isEmpty()) {
            return Outcome.Failed(LocaleController.getString(R.string.HeliModulesErrorBadManifest))
        }
        return installSplit(moduleId, artifactUrl, document, onProgress)
    }

    /** Installs an already-built icon split from [documentJson] and [artifactUrl],
     *  then selects it as the launcher icon. Shared by the upload and the
     *  start-up reinstall. */
    fun installSplit(
        moduleId: String,
        artifactUrl: String,
        documentJson: String,
        onProgress: (Float) -> Unit,
    ): Outcome {
        val doc = ModuleManifestParser.parseOrNull(documentJson)
            ?: return Outcome.Failed(LocaleController.getString(R.string.HeliModulesErrorBadManifest))
        // The manifest must describe the same module the server named, otherwise nothing is
        // installed.
        if (doc.coreSpec.moduleId != moduleId) return Outcome.Failed(
            LocaleController.getString(R.string.HeliModulesErrorBadManifest))
        val installer = ModulesBootstrap.installer
            ?: return Outcome.Failed(LocaleController.getString(R.string.HeliModulesErrorRequest))
        onProgress(0.95f)
        // Only an explicit Failed result stops the flow. Any other result continues to icon
        // selection.
        when (val r = installer.install(doc, artifactUrl)) {
            is ModuleInstaller.Result.Failed -> {
                if (BuildVars.LOGS_ENABLED) FileLog.d("heli-icons: install отказ — ${r.reason}")
                return Outcome.Failed(r.reason)
            }
            else -> Unit
        }
        // Example: "icon_ab12" becomes "ab12", and an id without the prefix is kept unchanged.
        val iconId = moduleId.removePrefix("icon_")
        // The previous id is read before setIcon overwrites it, so the old split can still be
        // found afterwards.
        val previous = LauncherIconController.customIconId()
        LauncherIconController.setIcon(LauncherIconController.LauncherIcon.CUSTOM, iconId)
        if (previous != null && previous != iconId) {
            // The replaced icon's split is no longer needed.
            try {
                // The old split is removed only after the new icon is selected. A failed removal
                // is just logged and does not fail the outcome.
                installer.remove("icon_" + previous)
            } catch (t: Throwable) {
                if (BuildVars.LOGS_ENABLED) FileLog.d(
                    "heli-icons: прежний сплит icon_$previous не удалён: $t")
            }
        }
        onProgress(1f)
        return Outcome.Done(iconId)
    }

    /**
     * If a custom icon is selected but its split is not installed, asks the
     * server for the icon's build for this versionCode and installs it.
     * Any failure is skipped silently.
     */
    fun onAppStart() {
        val iconId = LauncherIconController.customIconId() ?: return
        if (LauncherIconController.isCustomSplitInstalled()) return
        val versionCode = hostVersionCode()
        if (versionCode <= 0L) return
        val noBody = ByteArray(0)
        // The query string travels in the request URL, but the signature is computed over the path
        // without it.
        val url = "/v1/icons/$iconId?versionCode=$versionCode"
        val path = "/v1/icons/$iconId"
        val headers = try {
            DeviceAuthSigner.headers("GET", path, noBody)
        } catch (t: Throwable) { null } ?: return
        val manifest = try {
            get(url, headers)
        } catch (t: Throwable) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-icons: rebuild не удался: $t")
            return
        } ?: return
        val obj = try { JSONObject(manifest) } catch (t: Throwable) { return }
        val moduleId = obj.optString("module_id", "")
        val artifactUrl = obj.optString("artifact_url", "")
        val document = obj.optString("document", "")
        if (moduleId.isEmpty() || artifactUrl.isEmpty() || document.isEmpty()) return
        // The outcome is ignored and progress is discarded, so a failed reinstall leaves the state
        // unchanged until the next start.
        installSplit(moduleId, artifactUrl, document) { }
    }

    /** Runs the restart confirmation for [fragment] on the main dispatcher. */
    suspend fun confirmTaskRestart(fragment: BaseFragment) =
        withContext(heliMainDispatcher, CustomIconControllerConfirmTaskRestartClosure2(fragment))

    /**
     * Carries the HTTP status and a trimmed error body, so uploadAndBuild can map them to user
     * text.
     */
    private class HttpStatusException(val code: Int, val detail: String) : IOException("HTTP $code")

    /** Installed app versionCode, or -1 when it cannot be read. */
    fun hostVersionCode(): Long = try {
        val ctx = ApplicationLoader.applicationContext
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // Before API 28, the int versionCode is widened as unsigned. For example, -1 becomes
        // 4294967295 instead of staying negative.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode
        else pi.versionCode.toLong() and 0xFFFFFFFFL
    } catch (t: Throwable) { -1L }

    private fun postMultipart(
        path: String,
        body: ByteArray,
        contentType: String,
        hdrs: SignedHeaders,
    ): String {
        // The base URL can be overridden with the sylelin.icons.url system property, and path is
        // appended unchanged.
        val url = URL((System.getProperty("sylelin.icons.url") ?: "https://api.app.example") + path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = 10_000
            conn.readTimeout = 60_000
            conn.doOutput = true
            // Redirects are not followed, so a 3xx response falls into the non-2xx branch below
            // and is thrown as HttpStatusException.
            conn.instanceFollowRedirects = false
            conn.setRequestProperty("Content-Type", contentType)
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Authorization", hdrs.authorization)
            conn.setRequestProperty("x-heli-ts", hdrs.ts)
            conn.setRequestProperty("x-heli-sig", hdrs.sig)
            conn.setRequestProperty("User-Agent", "Sylelin")
            // Writing the body sends the request, and the responseCode read below waits for the
            // reply.
            conn.outputStream.use { it.write(body) }
            val code = conn.responseCode
            if (code !in 200..299) {
                // At most 512 chars of the error body are kept, whitespace runs are collapsed to
                // single spaces, and the result is cut to 200. A missing or unreadable error
                // stream gives an empty detail.
                val detail = try {
                    conn.errorStream?.let { s ->
                        BufferedReader(InputStreamReader(s, Charsets.UTF_8)).use { r ->
                            r.readText().take(512)
                        }
                    }
                } catch (t: IOException) { null }.orEmpty()
                    .replace(Regex("\\s+"), " ").trim().take(200)
                throw HttpStatusException(code, detail)
            }
            // The full response is read, but only its first 65,536 chars are returned.
            return BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { r ->
                r.readText().take(64 * 1024)
            }
        } finally {
            // The connection is released on every path, and errors during disconnect are ignored.
            try { conn.disconnect() } catch (t: Throwable) {}
        }
    }

    private fun get(path: String, hdrs: SignedHeaders): String? {
        val url = URL((System.getProperty("sylelin.icons.url") ?: "https://api.app.example") + path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "GET"
            conn.connectTimeout = 10_000
            conn.readTimeout = 60_000
            conn.instanceFollowRedirects = false
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Authorization", hdrs.authorization)
            conn.setRequestProperty("x-heli-ts", hdrs.ts)
            conn.setRequestProperty("x-heli-sig", hdrs.sig)
            conn.setRequestProperty("User-Agent", "Sylelin")
            val code = conn.responseCode
            // Unlike postMultipart, a non-2xx status is reported as null, which onAppStart treats
            // as "nothing to install".
            if (code !in 200..299) return null
            return BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { r ->
                r.readText().take(64 * 1024)
            }
        } finally {
            try { conn.disconnect() } catch (t: Throwable) {}
        }
    }

    /**
     * 413 and 429 get dedicated messages. Any other status is formatted with the server detail, or
     * with "HTTP <status>" when the detail is empty, capped at 120 chars.
     */
    private fun serverErrorText(status: Int, detail: String): String {
        return when (status) {
            413 -> LocaleController.getString(R.string.HeliIconTooLarge)
            429 -> LocaleController.getString(R.string.HeliIconRateLimited)
            else -> LocaleController.formatString(
                R.string.HeliModulesErrorHttp, status, detail.ifEmpty { "HTTP $status" }.take(120))
        }
    }
}
