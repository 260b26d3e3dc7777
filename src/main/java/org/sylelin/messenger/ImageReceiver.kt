/*
 * Draws one image into a rectangle of a host view and tracks where that image comes from. A
 * setImage call clears the old image and shows a thumbnail at once. It then hands a loading
 * Runnable to Utilities.globalQueue, or parks it in pendingLoad until onAttachedToWindow when
 * loading must wait for attachment. The Runnable reads or fetches the bitmap and returns to the UI
 * thread, where the result is kept only if imageKey still names the same request. Coordinates,
 * radii, alpha, colour filter and aspect mode are plain state that draw reads on every frame, and
 * each change of image invalidates the parent view so draw runs again.
 */
package org.sylelin.messenger

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Draws one image into a rectangle of a view: a bitmap or drawable set directly, or an image location
 * loaded from disk on a background queue (its thumbnail meanwhile), with rounded corners and alpha.
 */
class ImageReceiver @JvmOverloads constructor(private var parentView: View? = null) {

    /** Told when an image is set and when an animation is ready. */
    interface ImageReceiverDelegate {
        /**
         * set is whether an image arrived and thumb whether it was the thumbnail; every call in
         * this class passes false for memCache.
         */
        fun didSetImage(imageReceiver: ImageReceiver, set: Boolean, thumb: Boolean, memCache: Boolean)
        /**
         * The empty default body means implementers need only didSetImage.
         */
        fun onAnimationReady(imageReceiver: ImageReceiver) {}
    }

    /** Draws over the image (badges, widgets). */
    interface Decorator {
        fun onDraw(canvas: Canvas, imageReceiver: ImageReceiver)
    }

    /** A bitmap handed out together with its cache key and orientation. */
    class BitmapHolder(@JvmField val bitmap: Bitmap?, @JvmField val key: String?, @JvmField val orientation: Int) {
        /**
         * A holder without a bitmap counts as recycled, so callers treat it as unusable.
         */
        fun isRecycled(): Boolean = bitmap?.isRecycled ?: true
    }

    var imageX = 0f; private set
    var imageY = 0f; private set
    var imageWidth = 0f; private set
    var imageHeight = 0f; private set
    /**
     * The edges and centre are derived from the last setImageCoords call, e.g. x 10 and width 100
     * give imageX2 110 and centerX 60.
     */
    val imageX2: Float get() = imageX + imageWidth
    val imageY2: Float get() = imageY + imageHeight
    val centerX: Float get() = imageX + imageWidth / 2f
    val centerY: Float get() = imageY + imageHeight / 2f

    /** Alpha applied to every draw (0..1). */
    var alpha = 1f
    /** Alpha of the current image as it fades in (0..1). */
    var currentAlpha = 1f
    /**
     * Every setter builds or copies a four-element array, so this holds four entries; draw reads
     * only entry 0.
     */
    var roundRadius = IntArray(4); private set
    /** The corner radii (top-left, top-right, bottom-right, bottom-left); [copy] gives a copy the caller may change. */
    fun getRoundRadius(copy: Boolean): IntArray = if (copy) roundRadius.copyOf() else roundRadius

    /** The image shown now (the main image, else the thumbnail). */
    var drawable: Drawable? = null; private set
    var staticThumb: Drawable? = null; private set
    var imageKey: String? = null; private set

    /**
     * The main image's bitmap wins over the thumbnail's; the result is null when neither is a
     * BitmapDrawable.
     */
    val bitmap: Bitmap? get() = (drawable as? BitmapDrawable)?.bitmap ?: (staticThumb as? BitmapDrawable)?.bitmap
    /** The animated file being shown, when the set image is one. */
    val animation: org.sylelin.ui.Components.AnimatedFileDrawable? get() = drawable as? org.sylelin.ui.Components.AnimatedFileDrawable
    /**
     * Wraps the current bitmap with the key of the requested image and orientation 0; null when
     * there is no bitmap.
     */
    val bitmapSafe: BitmapHolder? get() = bitmap?.let { BitmapHolder(it, imageKey, 0) }

    private var delegate: ImageReceiverDelegate? = null
    private var colorFilter: ColorFilter? = null
    private var aspectFit = false
    private var allowStartAnimation = true
    private var autoRepeat = 1
    private var allowLoadingOnAttachedOnly = false
    private var attached = false
    /**
     * The loading Runnable held back while detached when loading waits for attachment; cleared by
     * the next set or by attaching.
     */
    private var pendingLoad: Runnable? = null
    /**
     * Reused on every draw with a fresh shader, alpha and filter; antialiasing smooths rounded
     * edges and bitmap filtering smooths scaling.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val rect = RectF()
    private val shaderMatrix = Matrix()

    fun setParentView(view: View?) {
        parentView = view
    }

    fun setDelegate(delegate: ImageReceiverDelegate?) {
        this.delegate = delegate
    }

    fun setImageCoords(x: Float, y: Float, width: Float, height: Float) {
        imageX = x; imageY = y; imageWidth = width; imageHeight = height
    }

    fun setImageCoords(x: Int, y: Int, width: Int, height: Int) = setImageCoords(x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())

    fun setRoundRadius(radius: Int) {
        roundRadius = intArrayOf(radius, radius, radius, radius)
    }

    fun setRoundRadius(radius: IntArray) {
        // copyOf(4) pads a shorter array with zeros and cuts a longer one, and the copy keeps
        // later changes to the caller's array from reaching this receiver.
        roundRadius = radius.copyOf(4)
    }

    /** Corner radii top-left, top-right, bottom-right, bottom-left. */
    fun setRoundRadius(tl: Int, tr: Int, br: Int, bl: Int) {
        roundRadius = intArrayOf(tl, tr, br, bl)
    }

    fun setColorFilter(filter: ColorFilter?) {
        colorFilter = filter
    }

    fun setAspectFit(value: Boolean) {
        aspectFit = value
    }

    fun setAllowStartAnimation(value: Boolean) {
        allowStartAnimation = value
    }

    fun setAutoRepeat(value: Int) {
        autoRepeat = value
    }

    fun setAllowLoadingOnAttachedOnly(value: Boolean) {
        allowLoadingOnAttachedOnly = value
    }

    fun startAnimation() {}

    fun isAnimationRunning(): Boolean = false

    fun hasBitmapImage(): Boolean = drawable != null

    fun hasNotThumb(): Boolean = drawable != null

    fun setImageBitmap(bitmap: Bitmap?) {
        // A null bitmap clears the image through the Drawable overload.
        setImageBitmap(if (bitmap == null) null else BitmapDrawable(parentView?.resources, bitmap))
    }

    fun setImageBitmap(value: Drawable?) {
        // Dropping the parked load and clearing imageKey means a load still running from an
        // earlier setImage finds that its key no longer matches, and its result is discarded.
        cancelLoadImage()
        drawable = value
        staticThumb = null
        imageKey = null
        currentAlpha = 1f
        // Reported as a main image; set is false when the image was cleared with null.
        delegate?.didSetImage(this, value != null, false, false)
        invalidate()
    }

    /** Shows [thumb] now and the image of [imageLocation] once it has been read from disk. */
    fun setImage(imageLocation: ImageLocation?, imageFilter: String?, thumb: Drawable?, ext: String?, parentObject: Any?, cacheType: Int) =
        setImage(imageLocation, imageFilter, null, null, thumb, 0L, ext, parentObject, cacheType)

    fun setImage(imageLocation: ImageLocation?, imageFilter: String?, thumbLocation: ImageLocation?, thumbFilter: String?, ext: String?, parentObject: Any?, cacheType: Int) =
        setImage(imageLocation, imageFilter, thumbLocation, thumbFilter, null, 0L, ext, parentObject, cacheType)

    fun setImage(imageLocation: ImageLocation?, imageFilter: String?, thumbLocation: ImageLocation?, thumbFilter: String?, thumb: Drawable?, size: Long, ext: String?, parentObject: Any?, cacheType: Int) =
        setImage(null, null, imageLocation, imageFilter, thumbLocation, thumbFilter, thumb, size, ext, parentObject, cacheType)

    /** A web image by [url]: [thumb] shows while an http or https address is fetched and decoded. */
    fun setImage(url: String?, filter: String?, thumb: Drawable?, ext: String?, size: Long) {
        cancelLoadImage()
        // The URL itself is the key that the background result is checked against.
        imageKey = url
        drawable = null
        staticThumb = thumb
        invalidate()
        // Anything other than an http or https address leaves only the thumbnail showing; no load
        // starts and the delegate is not told.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return
        val load = Runnable {
            // Fetching and decoding run on the background queue; an exception is logged and a
            // stream that does not decode gives null, so both end with loaded null.
            val loaded = try {
                java.net.URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.let { BitmapDrawable(parentView?.resources, it) }
            } catch (e: Exception) {
                FileLog.e(e)
                null
            }
            AndroidUtilities.runOnUIThread {
                // A newer setImage or setImageBitmap changed imageKey, so this result belongs to
                // an older request and is dropped without telling the delegate.
                if (imageKey != url) return@runOnUIThread
                if (loaded != null) {
                    drawable = loaded
                    currentAlpha = 1f
                    invalidate()
                }
                // The delegate also hears of failures, with set false.
                delegate?.didSetImage(this, loaded != null, false, false)
            }
        }
        if (allowLoadingOnAttachedOnly && !attached) pendingLoad = load else Utilities.globalQueue.postRunnable(load)
    }

    /**
     * The full form: a media (video) location, the image location and a thumbnail location or
     * drawable. The first of image and media found on disk is shown; the thumbnail until then.
     */
    fun setImage(
        mediaLocation: ImageLocation?, mediaFilter: String?, imageLocation: ImageLocation?, imageFilter: String?,
        thumbLocation: ImageLocation?, thumbFilter: String?, thumb: Drawable?, size: Long, ext: String?,
        parentObject: Any?, cacheType: Int,
    ) {
        cancelLoadImage()
        drawable = null
        // A given thumb drawable wins; otherwise the thumbnail location's photo size becomes a
        // striped placeholder bitmap.
        staticThumb = thumb ?: thumbLocation?.photoSize?.let { ImageLoader.createStripedBitmap(arrayListOf(it)) }
        // The still image is preferred over the media location, both for the key and for the load.
        val location = imageLocation ?: mediaLocation
        imageKey = location?.getKey()
        invalidate()
        // Files are resolved in the account of the message when parentObject is a MessageObject,
        // else in the selected account.
        val account = (parentObject as? MessageObject)?.currentAccount ?: UserConfig.selectedAccount
        // With no image, media or thumbnail location there is nothing to load. With only a
        // thumbnail location, it becomes the target and its result goes to staticThumb.
        val target = location ?: thumbLocation ?: return
        val key = target.getKey()
        // lateinit lets the Runnable refer to itself, so a download can post this same load again
        // once the file has arrived.
        lateinit var load: Runnable
        load = Runnable {
            // A cacheType other than 0 is passed as true; a location with neither a photo size nor
            // a document gives a null file.
            val file = (target.photoSize ?: target.document)?.let { FileLoader.getInstance(account).getPathToAttach(it, cacheType != 0) }
            val loaded = ImageLoader.getInstance().loadFromFile(file, key)
            AndroidUtilities.runOnUIThread {
                // A thumbnail-only request (location null) matches while imageKey is still null; a
                // result from an earlier call does not match.
                if (imageKey != location?.getKey()) return@runOnUIThread
                // A photo or document image (a sticker) not on the device yet is downloaded, then read again.
                if (loaded == null && file?.exists() == false && (target.document != null || target.photoSize?.location != null)) download(account, target, parentObject, ext, cacheType, load)
                if (loaded != null) {
                    // Identity decides where the result goes: target is location only when an
                    // image or media location was given.
                    if (target === location) drawable = loaded else staticThumb = loaded
                    currentAlpha = 1f
                    invalidate()
                }
                // thumb is true when the loaded target was the thumbnail location.
                delegate?.didSetImage(this, loaded != null, target !== location, false)
            }
        }
        // When loading waits for attachment and the view is detached, the Runnable is parked for
        // onAttachedToWindow; a later parked load replaces an earlier one.
        if (allowLoadingOnAttachedOnly && !attached) pendingLoad = load else Utilities.globalQueue.postRunnable(load)
    }

    /** Downloads the photo (or document) of [location] from the chat servers ([FileLoader]), then runs [reload]. */
    private fun download(account: Int, location: ImageLocation, parentObject: Any?, ext: String?, cacheType: Int, reload: Runnable) {
        // The attachment's key identifies it in the fileLoaded and fileLoadFailed notifications;
        // without a key no download starts.
        val name = location.getKey() ?: return
        val center = NotificationCenter.getInstance(account)
        val observer = object : NotificationCenter.NotificationCenterDelegate {
            override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
                // Notifications about other files are ignored; the first argument is the file
                // name.
                if (args.firstOrNull() != name) return
                center.removeObserver(this, NotificationCenter.fileLoaded)
                center.removeObserver(this, NotificationCenter.fileLoadFailed)
                // Both registrations are removed on either outcome, so each download triggers at
                // most one reload; only success posts reload back to the background queue.
                if (id == NotificationCenter.fileLoaded) Utilities.globalQueue.postRunnable(reload)
            }
        }
        center.addObserver(observer, NotificationCenter.fileLoaded)
        center.addObserver(observer, NotificationCenter.fileLoadFailed)
        val document = location.document
        // A location holding only a document loads through the document overload, with cacheType
        // mapped to 1 or 0; every other location loads itself.
        if (location.photoSize == null && document != null) FileLoader.getInstance(account).loadFile(document, parentObject, 1, if (cacheType != 0) 1 else 0)
        else FileLoader.getInstance(account).loadFile(location, parentObject, ext, 1, cacheType)
    }

    fun cancelLoadImage() {
        // Only a parked load is dropped; a load already posted runs on, and the imageKey check
        // discards its result.
        pendingLoad = null
    }

    fun onAttachedToWindow(): Boolean {
        attached = true
        // A load parked while detached starts now.
        pendingLoad?.let { Utilities.globalQueue.postRunnable(it) }
        pendingLoad = null
        // True tells the caller that a main image is already set.
        return drawable != null
    }

    fun onDetachedFromWindow() {
        attached = false
    }

    private fun invalidate() {
        parentView?.invalidate()
    }

    /** Draws the image (or its thumbnail) into the image rectangle; false when there is nothing to draw. */
    fun draw(canvas: Canvas): Boolean {
        // The main image is drawn in preference to the thumbnail; with neither, nothing is drawn.
        val d = drawable ?: staticThumb ?: return false
        // The combined alpha is kept in 0..255, e.g. alpha 0.5 with currentAlpha 1 gives 127.
        val a = (alpha * currentAlpha * 255).toInt().coerceIn(0, 255)
        val bmp = (d as? BitmapDrawable)?.bitmap
        rect.set(imageX, imageY, imageX2, imageY2)
        // Bitmaps are drawn through a shader so that rounded corners clip them; other drawables
        // and recycled bitmaps go through setBounds and get no rounding.
        if (bmp != null && !bmp.isRecycled) {
            // Fit scales the whole bitmap inside the rectangle; otherwise it fills and crops. For
            // a 100x50 rectangle and a 200x200 bitmap, fit gives 0.25 (50x50, placed 25 in from
            // the left) and fill gives 0.5 (100x100, placed 25 above the top).
            val scale = if (aspectFit) Math.min(imageWidth / bmp.width, imageHeight / bmp.height) else Math.max(imageWidth / bmp.width, imageHeight / bmp.height)
            val dx = imageX + (imageWidth - bmp.width * scale) / 2f
            val dy = imageY + (imageHeight - bmp.height * scale) / 2f
            // In fit mode the drawn rectangle shrinks to the scaled bitmap so the margins stay
            // empty; in fill mode it stays the image rectangle and the overflow is cut off.
            if (aspectFit) rect.set(dx, dy, dx + bmp.width * scale, dy + bmp.height * scale)
            shaderMatrix.setScale(scale, scale)
            shaderMatrix.postTranslate(dx, dy)
            val shader = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            shader.setLocalMatrix(shaderMatrix)
            paint.shader = shader
            paint.alpha = a
            paint.colorFilter = colorFilter
            // Only the top-left radius is read, and it is used for all four corners.
            val r = roundRadius[0].toFloat()
            if (r > 0) canvas.drawRoundRect(rect, r, r, paint) else canvas.drawRect(rect, paint)
        } else {
            // Bounds are truncated to whole pixels.
            d.setBounds(imageX.toInt(), imageY.toInt(), imageX2.toInt(), imageY2.toInt())
            d.alpha = a
            d.colorFilter = colorFilter
            d.draw(canvas)
        }
        return true
    }
}
