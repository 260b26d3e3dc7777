package org.sylelin.messenger.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.sylelin.messenger.FileLog

/** Opens links: the app's own links go to the app, others to the device's browser. */
object Browser {

    /** Shows that a link is being resolved; [end] finishes it, [onCancel] runs when the user cancels. */
    open class Progress {
        private var cancelListener: Runnable? = null
        private var ended = false

        open fun init() {}

        open fun end() = end(false)

        /** Ends the progress; [error] tells that the work failed. */
        open fun end(error: Boolean) {
            ended = true
        }

        fun onCancel(listener: Runnable?) {
            cancelListener = listener
        }

        /** Cancels the pending work (runs the cancel listener once) and ends the progress. */
        fun cancel() {
            if (ended) return
            cancelListener?.run()
            cancelListener = null
            end()
        }

        fun cancel(byUser: Boolean) = cancel()
    }

    /** Whether [url] is one of the app's own links (tg: scheme or a t.me address). */
    @JvmStatic
    fun isInternalUrl(url: String?, forceBrowser: BooleanArray?): Boolean {
        val uri = url?.let { runCatching { Uri.parse(it) }.getOrNull() } ?: return false
        val host = uri.host?.lowercase()?.removePrefix("www.")
        return uri.scheme == "tg" || host == "t.me"
    }

    @JvmStatic
    fun openUrl(context: Context?, url: String?) {
        if (url == null) return
        openUrl(context, Uri.parse(url), true, true)
    }

    @JvmStatic
    fun openUrl(context: Context?, uri: Uri?) = openUrl(context, uri, true, true)

    /** Opens [uri]: internal links are handed to the app's launcher activity, others to a browser. */
    @JvmStatic
    fun openUrl(context: Context?, uri: Uri?, allowCustom: Boolean, tryTelegraph: Boolean) {
        if (context == null || uri == null) return
        // A link written without its scheme ("example.org/a") is a web address.
        val intent = Intent(Intent.ACTION_VIEW, if (uri.scheme == null) Uri.parse("http://$uri") else uri)
        if (isInternalUrl(intent.dataString, null)) intent.setPackage(context.packageName)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FileLog.e(e)
        }
    }
}
