/*
 * Keeps process-wide screen metrics that checkDisplaySize fills from the application context, and
 * builds size conversion, main-thread posting, typefaces, text spans, formatting and view
 * animations on top of them. The fields are refreshed when the object is first touched and again
 * whenever a caller passes a new Configuration, so dp and the other size helpers use whatever
 * density was stored last. Main-thread posting goes through ApplicationLoader's handler and does
 * nothing before onCreate has set it. Typefaces are cached per asset path behind a lock, while
 * mediumTypeface and rectTmp are plain fields for main-thread use.
 */
package org.sylelin.messenger

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Typeface
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.system.ErrnoException
import android.system.OsConstants
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import java.io.File
import java.util.Locale
import kotlin.math.ceil

/** Screen metrics, typefaces, the main-thread helpers and small text and view utilities. */
object AndroidUtilities {
    /**
     * Scale from dp to pixels; it stays 1 until checkDisplaySize reads real metrics, so an early
     * dp(4f) returns 4.
     */
    @JvmField var density = 1f
    /**
     * Updated in place with set(), so code holding this Point sees the new size without fetching
     * it again.
     */
    @JvmField val displaySize = Point()
    @JvmField var displayMetrics = DisplayMetrics()
    /**
     * Both bar heights stay 0 when the system has no dimen resource of that name.
     */
    @JvmField var statusBarHeight = 0
    @JvmField var navigationBarHeight = 0
    @JvmField var screenRefreshRate = 60f
    /**
     * True only when a hardware keyboard exists and is currently exposed, as computed in
     * checkDisplaySize.
     */
    @JvmField var usingHardwareInput = false
    @JvmField var isInMultiwindow = false
    /** Scratch rectangle for drawing code on the main thread. */
    @JvmField val rectTmp = RectF()
    /**
     * Interpolators keep no per-animation state, so one shared instance of each serves every
     * animation.
     */
    @JvmField val decelerateInterpolator = DecelerateInterpolator()
    @JvmField val accelerateInterpolator = AccelerateInterpolator()
    /** The bold face that [bold] hands out; null makes the next call pick it again. */
    @JvmField var mediumTypeface: Typeface? = null

    /**
     * Keyed by asset path and guarded by synchronizing on the map itself in getTypeface.
     */
    private val typefaceCache = HashMap<String, Typeface>()

    /**
     * Runs on first access to the object; before ApplicationLoader.onCreate the context is null,
     * checkDisplaySize returns at once and the defaults above stay.
     */
    init {
        checkDisplaySize(ApplicationLoader.applicationContextOrNull(), null)
    }

    /** Reads density, display size and bar heights from [context]'s resources. */
    @JvmStatic
    fun checkDisplaySize(context: Context?, newConfiguration: Configuration?) {
        // A null context leaves every field as it was.
        val res = context?.resources ?: return
        displayMetrics = res.displayMetrics
        density = displayMetrics.density
        // A configuration passed in, as from onConfigurationChanged, is preferred over the one the
        // resources hold.
        val configuration = newConfiguration ?: res.configuration
        // Needs both a keyboard present and one not hidden; a slide-out keyboard that is closed
        // gives false.
        usingHardwareInput = configuration.keyboard != Configuration.KEYBOARD_NOKEYS &&
            configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
        displaySize.set(displayMetrics.widthPixels, displayMetrics.heightPixels)
        statusBarHeight = dimen(context, "status_bar_height")
        navigationBarHeight = dimen(context, "navigation_bar_height")
    }

    /**
     * getIdentifier returns 0 when the framework has no such dimen, which maps to 0 pixels here.
     */
    private fun dimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Rounds up, so any positive fraction gives at least one pixel: at density 2.625, dp(1f) is
     * ceil(2.625) = 3; negative values round toward zero, and 0 short-circuits to 0.
     */
    @JvmStatic
    fun dp(value: Float): Int = if (value == 0f) 0 else ceil(density * value).toInt()

    @JvmStatic
    fun dp(value: Int): Int = dp(value.toFloat())

    /**
     * Unlike dp this keeps the fraction: dpf2(1.5f) at density 2.625 gives 3.9375.
     */
    @JvmStatic
    fun dpf2(value: Float): Float = if (value == 0f) 0f else density * value

    @JvmStatic
    fun runOnUIThread(runnable: Runnable) = runOnUIThread(runnable, 0)

    /** Posts [runnable] to the main looper, after [delay] ms when it is positive. */
    @JvmStatic
    fun runOnUIThread(runnable: Runnable, delay: Long) {
        // Before the handler exists the runnable is dropped, not queued for later.
        val handler = ApplicationLoader.applicationHandlerOrNull() ?: return
        // A zero or negative delay still posts for a later loop pass rather than running inline,
        // even when called on the main thread.
        if (delay <= 0) handler.post(runnable) else handler.postDelayed(runnable, delay)
    }

    @JvmStatic
    fun runOnUIThread(runnable: Runnable, delay: Int) = runOnUIThread(runnable, delay.toLong())

    @JvmStatic
    fun cancelRunOnUIThread(runnable: Runnable?) {
        // Removes every pending post of this exact instance, so cancelling needs the same Runnable
        // object that was posted.
        if (runnable != null) ApplicationLoader.applicationHandlerOrNull()?.removeCallbacks(runnable)
    }

    /**
     * f outside 0..1 extrapolates: lerp(10f, 20f, 1.5f) gives 25.
     */
    @JvmStatic
    fun lerp(a: Float, b: Float, f: Float): Float = a + f * (b - a)

    /**
     * The Int version truncates toward zero: lerp(0, 10, 0.55f) gives 5.
     */
    @JvmStatic
    fun lerp(a: Int, b: Int, f: Float): Int = (a + f * (b - a)).toInt()

    @JvmStatic
    fun lerp(a: Double, b: Double, f: Float): Double = a + f * (b - a)

    /** The fraction at which [x] stands between [a] and [b]. */
    @JvmStatic
    fun ilerp(x: Float, a: Float, b: Float): Float = if (a == b) 0f else (x - a) / (b - a)

    /**
     * Creates the face only on the first call after mediumTypeface is null; every later call
     * returns that same stored instance.
     */
    @JvmStatic
    fun bold(): Typeface {
        return mediumTypeface ?: Typeface.create(Typeface.DEFAULT, Typeface.BOLD).also { mediumTypeface = it }
    }

    /** A typeface from the app's assets; the default face of the same style when the asset is missing. */
    @JvmStatic
    fun getTypeface(assetPath: String): Typeface = synchronized(typefaceCache) {
        // getOrPut stores the fallback face too, so a missing asset is tried only once per path.
        typefaceCache.getOrPut(assetPath) {
            try {
                Typeface.createFromAsset(ApplicationLoader.applicationContext.assets, assetPath)
            } catch (e: Exception) {
                // The fallback style comes from case-sensitive substrings of the path:
                // "fonts/medium_italic.ttf" contains both "medium" and "italic" and maps to
                // BOLD_ITALIC.
                val bold = assetPath.contains("bold") || assetPath.contains("medium")
                val italic = assetPath.contains("italic")
                val style = when {
                    bold && italic -> Typeface.BOLD_ITALIC
                    bold -> Typeface.BOLD
                    italic -> Typeface.ITALIC
                    else -> Typeface.NORMAL
                }
                // Paths containing "mw_" fall back to the monospace family, all others to the
                // default family.
                Typeface.create(if (assetPath.contains("mw_")) Typeface.MONOSPACE else Typeface.DEFAULT, style)
            }
        }
    }

    @JvmStatic
    fun isTablet(): Boolean {
        // Without an application context this reports a phone layout.
        val ctx = ApplicationLoader.applicationContextOrNull() ?: return false
        // smallestScreenWidthDp does not change with rotation, so a device stays on one side of
        // the 600 threshold in both orientations.
        return ctx.resources.configuration.smallestScreenWidthDp >= 600
    }

    /** Largest side of a photo size the app asks for. */
    @JvmStatic
    fun getPhotoSize(): Int = 1280

    @JvmStatic
    fun addToClipboard(text: CharSequence?): Boolean {
        val ctx = ApplicationLoader.applicationContextOrNull() ?: return false
        // Any failure, including a null service that fails the cast, is logged and reported as
        // false.
        return try {
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A null text is copied as an empty string.
            clipboard.setPrimaryClip(ClipData.newPlainText("label", text ?: ""))
            true
        } catch (e: Exception) {
            FileLog.e(e)
            false
        }
    }

    /** Android 13 and later show their own toast for copied text. */
    @JvmStatic
    fun shouldShowClipboardToast(): Boolean = Build.VERSION.SDK_INT < 33

    @JvmStatic
    fun requestAdjustResize(activity: Activity?, classGuid: Int) {
        // Sets the whole soft input mode to adjust-resize, replacing any state flags set on the
        // window before.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        // Returns silently when the input method service is unavailable.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View?): Boolean {
        if (view == null) return false
        // Focus is requested first because showSoftInput acts on the focused view; the result is
        // whether the input method accepted the request.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return false
        return imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Turns `**text**` into bold spans and `<br>` into line breaks. */
    @JvmStatic
    fun replaceTags(str: String): SpannableStringBuilder {
        // Line-break tags are replaced before the marker scan so the deletions below work on the
        // final text.
        val builder = SpannableStringBuilder(str.replace("<br>", "\n").replace("<br/>", "\n"))
        // Each pass removes one pair, the closing marker first so the opening index stays valid.
        // Example: "a **b** c" gives start 2 and end 5; deleting 5..7 then 2..4 leaves "a b c",
        // and the bold span covers 2..3, the letter b.
        while (true) {
            val start = builder.indexOf("**")
            if (start < 0) break
            val end = builder.indexOf("**", start + 2)
            // An unmatched opening marker ends the loop and stays in the text as typed.
            if (end < 0) break
            builder.delete(end, end + 2)
            builder.delete(start, start + 2)
            builder.setSpan(StyleSpan(Typeface.BOLD), start, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /** Makes the first `**text**` part of [str] a link that runs [onClick]. */
    @JvmStatic
    fun replaceSingleTag(str: String, onClick: Runnable?): SpannableStringBuilder {
        val start = str.indexOf("**")
        val end = if (start >= 0) str.indexOf("**", start + 2) else -1
        // Without a complete pair the text comes back unchanged and without a span.
        if (start < 0 || end < 0) return SpannableStringBuilder(str)
        // Both markers are cut out by slicing, so the linked text shifts left by two: "Tap
        // **here** now" has start 4 and end 10, giving "Tap here now" with the span over 4..8,
        // "here".
        val builder = SpannableStringBuilder(str.substring(0, start) + str.substring(start + 2, end) + str.substring(end + 2))
        builder.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the link colour from the default draw state but removes the underline.
                ds.isUnderlineText = false
            }
            override fun onClick(widget: View) {
                onClick?.run()
            }
        }, start, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    @JvmStatic
    fun replaceNewLines(text: CharSequence?): CharSequence? = text?.toString()?.replace('\n', ' ')

    /** [text] with each of [words] marked in the theme's highlight colour, or null when none occurs. */
    @JvmStatic
    fun highlightText(text: CharSequence?, words: ArrayList<String>?, resourcesProvider: Any?): CharSequence? {
        if (text == null || words.isNullOrEmpty()) return null
        val builder = SpannableStringBuilder(text)
        // Matching is case-insensitive by lowercasing both text and words with the default locale;
        // spans are placed on the original text at the same indices.
        val lower = text.toString().lowercase(Locale.getDefault())
        var found = false
        for (word in words) {
            if (word.isEmpty()) continue
            val w = word.lowercase(Locale.getDefault())
            var index = lower.indexOf(w)
            while (index >= 0) {
                builder.setSpan(org.sylelin.ui.Components.ForegroundColorSpanThemable(org.sylelin.ui.ActionBar.Theme.key_windowBackgroundWhiteBlueText4,
                    resourcesProvider as? org.sylelin.ui.ActionBar.Theme.ResourcesProvider), index, index + w.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                found = true
                // The search resumes after each match, so overlapping occurrences are not marked:
                // "aa" in "aaa" is marked once, at 0.
                index = lower.indexOf(w, index + w.length)
            }
        }
        return if (found) builder else null
    }

    /**
     * Uses 1024-based steps and US formatting so the decimal separator is always a dot: 1023 gives
     * "1023 B", 1536 gives "1.5 KB".
     */
    @JvmStatic
    fun formatFileSize(size: Long): String = when {
        size < 1024 -> String.format(Locale.US, "%d B", size)
        size < 1024L * 1024 -> String.format(Locale.US, "%.1f KB", size / 1024f)
        size < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", size / 1024f / 1024f)
        else -> String.format(Locale.US, "%.2f GB", size / 1024f / 1024f / 1024f)
    }

    @JvmStatic
    fun formatShortDuration(duration: Int): String {
        // Splits seconds into hours, minutes and seconds: 3725 gives "1:02:05", and 125 gives
        // "2:05" with no hour part.
        val h = duration / 3600
        val m = duration / 60 % 60
        val s = duration % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }

    @JvmStatic
    fun multiplyBrightnessColorMatrix(matrix: ColorMatrix, v: Float) {
        // Scales red, green and blue by v and keeps alpha, applied after whatever the matrix
        // already does: v = 0.5 halves each colour channel.
        matrix.postConcat(ColorMatrix(floatArrayOf(v, 0f, 0f, 0f, 0f, 0f, v, 0f, 0f, 0f, 0f, 0f, v, 0f, 0f, 0f, 0f, 0f, 1f, 0f)))
    }

    @JvmStatic
    fun adjustSaturationColorMatrix(matrix: ColorMatrix, saturation: Float) {
        // setSaturation treats 1 as unchanged, so the argument is an offset: 0 keeps colours, -1
        // gives grey, 0.5 raises saturation to 1.5.
        matrix.postConcat(ColorMatrix().apply { setSaturation(saturation + 1f) })
    }

    /** Shows or hides [view], fading (and scaling when [scale]) when [animated]. */
    @JvmStatic
    fun updateViewShow(view: View?, show: Boolean, scale: Boolean, animated: Boolean) {
        if (view == null) return
        // Cancels a running fade first; end actions run only when an animation ends normally, so
        // an unfinished earlier hide cannot turn the view GONE later.
        view.animate().setListener(null).cancel()
        val target = if (show) 1f else 0f
        if (!animated) {
            view.visibility = if (show) View.VISIBLE else View.GONE
            view.alpha = target
            // Hidden views rest at half scale, the same value the animated path scales to.
            if (scale) { view.scaleX = if (show) 1f else 0.5f; view.scaleY = view.scaleX }
            return
        }
        // A view being shown becomes visible before the fade-in so the fade can be seen; a view
        // being hidden stays visible until its fade ends.
        if (show) view.visibility = View.VISIBLE
        val anim = view.animate().alpha(target).setDuration(200)
        if (scale) anim.scaleX(if (show) 1f else 0.5f).scaleY(if (show) 1f else 0.5f)
        anim.withEndAction { if (!show) view.visibility = View.GONE }.start()
    }

    @JvmStatic
    fun shakeView(view: View?) {
        view ?: return
        // Moves 8dp right, 8dp left, then back to 0, each leg started from the previous one's end
        // action, so the three run in sequence over about 150 ms.
        view.animate().translationX(dp(8f).toFloat()).setDuration(50).withEndAction {
            view.animate().translationX(-dp(8f).toFloat()).setDuration(50).withEndAction {
                view.animate().translationX(0f).setDuration(50).start()
            }.start()
        }.start()
    }

    /** Opens [path] in another app for [mime]; false when the file is missing or no app takes it. */
    @JvmStatic
    fun openForView(path: String?, fileName: String?, mime: String?, activity: Activity?, resourcesProvider: Any?, restrict: Boolean): Boolean {
        // Needs both a path and an activity, and the file must exist before any intent is built.
        if (path == null || activity == null) return false
        val file = File(path)
        if (!file.exists()) return false
        val intent = Intent(Intent.ACTION_VIEW)
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return try {
            // Another app reads the file through the app's FileProvider (a file:// address is refused since Android 7).
            intent.setDataAndType(androidx.core.content.FileProvider.getUriForFile(activity, ApplicationLoader.applicationId + ".provider", file), mime ?: "*/*")
            // A missing handler app or a file outside the provider's configured paths throws here;
            // both end in a toast with the file's name and a false result.
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            Toast.makeText(activity, fileName ?: file.name, Toast.LENGTH_SHORT).show()
            false
        }
    }

    /** A static map image URL for a point; served by [BuildVars.MAP_IMAGE_URL]. */
    @JvmStatic
    fun formapMapUrl(account: Int, lat: Double, lon: Double, width: Int, height: Int, marker: Boolean, zoom: Int, provider: Int): String {
        // Scale is the density rounded up and capped at 2: density 2.625 gives 3, then 2.
        // Coordinates use six decimals with US formatting, so the decimal separator is a dot.
        val scale = Math.min(2, Math.ceil(density.toDouble()).toInt())
        return String.format(Locale.US, "%s?center=%.6f,%.6f&zoom=%d&size=%dx%d&scale=%d&marker=%d",
            BuildVars.MAP_IMAGE_URL, lat, lon, zoom, width, height, scale, if (marker) 1 else 0)
    }

    /**
     * Locked only when a passcode hash is set and the app is marked locked.
     */
    @JvmStatic
    fun needShowPasscode(reset: Boolean): Boolean = SharedConfig.passcodeHash.isNotEmpty() && SharedConfig.appLocked

    /** Takes a proxy link (`tg://proxy`, `tg://socks`, `/proxy?`) into the proxy list. */
    @JvmStatic
    fun handleProxyIntent(activity: Activity?, intent: Intent?, showAlert: Boolean): Boolean {
        val data = intent?.data ?: return false
        // A link qualifies by the tg scheme with host proxy or socks, or by a path starting with
        // /proxy or /socks under any scheme.
        val isProxy = (data.scheme == "tg" && (data.host == "proxy" || data.host == "socks")) ||
            (data.path?.startsWith("/proxy") == true || data.path?.startsWith("/socks") == true)
        if (!isProxy) return false
        val server = data.getQueryParameter("server") ?: return false
        // A missing server or a port that is not a number, such as "port=abc", refuses the link;
        // missing user, pass and secret become empty strings.
        val port = data.getQueryParameter("port")?.toIntOrNull() ?: return false
        SharedConfig.addProxy(SharedConfig.ProxyInfo(server, port, data.getQueryParameter("user").orEmpty(),
            data.getQueryParameter("pass").orEmpty(), data.getQueryParameter("secret").orEmpty()))
        // The user sees the saved proxy in the proxy list, where a tap enables it.
        if (showAlert) (activity as? org.sylelin.ui.LaunchActivity)?.presentFragment(org.sylelin.ui.ProxyListActivity())
        return true
    }

    /**
     * Any failure, including a missing Wi-Fi service, counts as disabled.
     */
    @JvmStatic
    fun isWifiEnabled(context: Context): Boolean = try {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
    } catch (e: Exception) {
        false
    }

    /**
     * Reads the global setting with 0 as default, so an absent value means not in airplane mode.
     */
    @JvmStatic
    fun isInAirplaneMode(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    /** False for a finishing or destroyed activity. */
    @JvmStatic
    fun isSafeToShow(context: Context?): Boolean {
        // A context that is not an Activity, such as the application context, counts as showable.
        val activity = context as? Activity ?: return true
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Only ASCII digits pass; signs, spaces, decimal points, other scripts' digits and an empty or
     * null string all give false.
     */
    @JvmStatic
    fun isNumeric(str: String?): Boolean = !str.isNullOrEmpty() && str.all { it in '0'..'9' }

    /**
     * Walks the cause chain and returns the code of the first ErrnoException it finds, or null
     * when none is wrapped.
     */
    private fun errno(t: Throwable?): Int? {
        var e = t
        while (e != null) {
            if (e is ErrnoException) return e.errno
            e = e.cause
        }
        return null
    }

    /** True for "no space left on device". */
    @JvmStatic
    fun isENOSPC(e: Throwable?): Boolean = errno(e) == OsConstants.ENOSPC || e?.message?.contains("ENOSPC") == true

    /** True for "read-only file system". */
    @JvmStatic
    fun isEROFS(e: Throwable?): Boolean = errno(e) == OsConstants.EROFS || e?.message?.contains("EROFS") == true

    /** Draws [view] into a bitmap and logs its size (debug aid). */
    @JvmStatic
    fun dumpCanvas(view: View) {
        // Zero-size views are skipped, since createBitmap rejects zero dimensions.
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileLog.d("dumpCanvas ${view.javaClass.simpleName} ${bitmap.width}x${bitmap.height}")
        // The bitmap serves only the log line and is freed right after.
        bitmap.recycle()
    }
}
