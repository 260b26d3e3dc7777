/*
 * Shows one image full screen in its own window over the parent activity: either a message's photo
 * or a file, optionally as a pick that can be checked, captioned, edited and sent. Every open goes
 * through openPhoto(File), which first closes the previous photo. It then builds the window, the
 * image, the caption views and a PhotoViewerSwitchMode, and adds the window to the activity's
 * WindowManager. The message and pick openers set currentMessageObject, placeProvider and
 * currentIndex only after that succeeds. setParentActivity must run before any open, and saved
 * edits become a new cache file that replaces currentFile.
 */
package org.sylelin.ui

import org.sylelin.ui.Components.KeyboardNotifier
import org.sylelin.ui.photoviewer.PhotoViewerSwitchMode
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.WindowManager
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessagesController
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.PhotoFilterView
import org.sylelin.ui.Components.PhotoPaintView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.photoviewer.PhotoViewerBottomLayout
import org.sylelin.ui.photoviewer.PhotoViewerCaptionEdit
import org.sylelin.ui.photoviewer.PhotoViewerCheckBox
import org.sylelin.ui.photoviewer.PhotoViewerMasksAlert
import org.sylelin.ui.photoviewer.PhotoViewerSendButton
import org.sylelin.ui.photoviewer.PhotoViewerTheme
import org.sylelin.ui.photoviewer.PhotoViewerWindowView
import org.sylelin.ui.photoviewer.ViewVisibilityController
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import android.view.View
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.tgnet.TLRPC
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.photoviewer.PhotoViewerTransaction

/**
 * The full-screen photo viewer. One viewer is current at a time (see [PhotoViewerTransaction]); it
 * opens a chat message's photo, or a file, over its parent activity and closes on a tap (outside its edit modes).
 */
class PhotoViewer {
    /**
     * Set by setParentActivity. openPhoto(File) returns false while it is null, so it must be set
     * before any open.
     */
    @JvmField var parentActivity: Activity? = null
    @JvmField var parentFragment: BaseFragment? = null
    /**
     * The account whose FileLoader, NotificationCenter and caption limit the viewer uses.
     */
    @JvmField var currentAccount = 0
    @JvmField var resourcesProvider: Theme.ResourcesProvider? = null
    /**
     * closePhoto clears it, so it is non-null only while a message's photo is open.
     */
    @JvmField var currentMessageObject: MessageObject? = null
    /**
     * The file on screen. saveEditedPhoto replaces it with its cache copy, so sending and further
     * edits use the edited image.
     */
    @JvmField var currentFile: File? = null
    /**
     * Null after onHideView; from then on setIsAboutToSwitchToIndex and updateMinMax change only
     * the fields.
     */
    internal var imageView: ImageView? = null
    @JvmField var captionTextView: TextView? = null
    /**
     * Applies the viewer's colours, shows the caption limit bulletin and runs the theme's part of
     * closePhoto.
     */
    private val theme = PhotoViewerTheme(this)
    /** The viewer's window, added to the activity's window manager while a photo is open. */
    lateinit var windowView: PhotoViewerWindowView
    /**
     * Set true once openPhoto(File) adds the window, and set false only by onHideView; closePhoto
     * leaves it as it is.
     */
    private var showing = false
    /** The system bars' insets over the viewer's window. */
    @JvmField val insets = Rect()
    /** The attach sheet the viewer was opened from, hidden while the viewer covers it. */
    @JvmField var parentAlert: ChatAttachAlert? = null
    /**
     * Built over the activity's content view, and over the attach sheet's decor view, each time a
     * photo opens.
     */
    @JvmField var activityVisibilityController: ViewVisibilityController? = null
    @JvmField var parentAlertWindowVisibilityController: ViewVisibilityController? = null
    /** The caption limit's bulletin while it shows. */
    @JvmField var limitBulletin: Bulletin? = null
    /** The caption field of a photo being sent (shown when the viewer picks photos). */
    @JvmField var captionEdit: PhotoViewerCaptionEdit? = null
    @JvmField var topCaptionEdit: PhotoViewerCaptionEdit? = null
    /** The strip of the photos picked with this one. */
    @JvmField var selectedPhotosListView: RecyclerListView? = null
    /** Backgrounds drawn from the blurred content under them, and the views drawn over them. */
    @JvmField var iBlur3BlurredDrawables: ArrayList<BlurredBackgroundDrawable?>? = null
    /**
     * Filled with the switch mode's picker view and editor bar when a photo opens, and cleared by
     * onHideView.
     */
    @JvmField var glassAttachedViews: ArrayList<View>? = null
    // The paint, masks, video quality and timeline parts: the viewer opens photos without these tools, so they stay null.
    @JvmField var photoPaintView: PhotoPaintView? = null
    @JvmField var masksAlert: PhotoViewerMasksAlert? = null
    @JvmField var qualityPicker: PhotoViewerBottomLayout? = null
    @JvmField var videoTimelineView: View? = null
    @JvmField var paintItem: ImageView? = null
    @JvmField var rotateItem: ImageView? = null
    @JvmField var mirrorItem: ImageView? = null
    /**
     * These getters read the current switch mode, so they return null before the first open and
     * after onHideView.
     */
    val pickerViewSendButton: PhotoViewerSendButton? get() = switchMode?.pickerViewSendButton
    val checkImageView: PhotoViewerCheckBox? get() = switchMode?.checkImageView
    val editorDoneLayout: PhotoViewerBottomLayout? get() = switchMode?.editorDoneLayout
    val photoFilterView: PhotoFilterView? get() = switchMode?.photoFilterView
    val cropItem: ImageView? get() = switchMode?.cropItem
    val tuneItem: ImageView? get() = switchMode?.tuneItem

    /**
     * Looks the key up through resourcesProvider, which setParentActivity takes from the fragment
     * or from the caller.
     */
    fun getThemedColor(key: Int): Int = Theme.getColor(key, resourcesProvider)

    /** Where a photo sits on screen, so the viewer can open from it and close back into it. */
    class PlaceProviderObject {
        @JvmField var viewX = 0
        @JvmField var viewY = 0
        @JvmField var parentView: View? = null
        @JvmField var animatingImageView: View? = null
        @JvmField var imageReceiver: ImageReceiver? = null
        @JvmField var thumb: ImageReceiver.BitmapHolder? = null
        @JvmField var radius: IntArray? = null
        @JvmField var clipTopAddition = 0
        @JvmField var clipBottomAddition = 0
    }

    /** What the screen that opened the viewer tells it about its photos, and what it does with a pick. */
    interface PhotoViewerProvider {
        fun getPlaceForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int, needPreview: Boolean, closing: Boolean): PlaceProviderObject?
        fun getThumbForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int): ImageReceiver.BitmapHolder?
        fun sendButtonPressed(index: Int, videoEditedInfo: VideoEditedInfo?, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, forceDocument: Boolean)
        fun isPhotoChecked(index: Int): Boolean
        /**
         * The viewer does not use the returned number; onCheckClick reads isPhotoChecked again
         * afterwards.
         */
        fun setPhotoChecked(index: Int, videoEditedInfo: VideoEditedInfo?): Int
        fun canScrollAway(): Boolean
        fun forceAllInGroup(): Boolean
        /** Whether the viewer's camera may take more photos into the pick (the editor of one video: no). */
        fun canCaptureMorePhotos(): Boolean = true
    }

    /** A provider that knows no places and takes no picks; openers override what they need. */
    open class EmptyPhotoViewerProvider : PhotoViewerProvider {
        override fun getPlaceForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int, needPreview: Boolean, closing: Boolean): PlaceProviderObject? = null
        override fun getThumbForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int): ImageReceiver.BitmapHolder? = null
        override fun sendButtonPressed(index: Int, videoEditedInfo: VideoEditedInfo?, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, forceDocument: Boolean) {}
        override fun isPhotoChecked(index: Int): Boolean = false
        override fun setPhotoChecked(index: Int, videoEditedInfo: VideoEditedInfo?): Int = -1
        override fun canScrollAway(): Boolean = true
        override fun forceAllInGroup(): Boolean = false
    }

    // The edit mode's state (PhotoViewerSwitchMode): 0 picker, 1 crop, 2 filters.
    @JvmField var switchMode: PhotoViewerSwitchMode? = null
    @JvmField var currentEditMode = 0
    /** The mode being switched to, -1 when no switch runs. */
    @JvmField var switchingToMode = -1
    /**
     * closePhoto cancels it and drops it.
     */
    @JvmField var imageMoveAnimation: AnimatorSet? = null
    @JvmField var paintKeyboardNotifier: KeyboardNotifier? = null
    @JvmField var needCaptionLayout = false
    /** 0: photos to send (the gallery); other values are the avatar/wallpaper pickers, which show no counter. */
    @JvmField var sendPhotoType = 0
    @JvmField var imagesArrLocals = ArrayList<Any>()
    /**
     * True unless the current photo was opened as a pick; while true, the caption field is hidden.
     */
    @JvmField var disableSelection = true
    @JvmField var videoConvertSupported = false
    @JvmField var isCurrentVideo = false
    @JvmField var padImageForHorizontalInsets = false
    // The photo's pan and zoom; an edit mode starts from the whole photo.
    @JvmField var scale = 1f
    @JvmField var animateToScale = 1f
    @JvmField var animateToX = 0f
    @JvmField var animateToY = 0f
    @JvmField var translateX = 0f
    @JvmField var translateY = 0f
    private var minX = 0f
    private var maxX = 0f
    private var minY = 0f
    private var maxY = 0f
    /**
     * The index passed to the provider's check and send calls. It is set by
     * setIsAboutToSwitchToIndex and by the list form of openPhotoForSelect, and closePhoto leaves
     * it unchanged.
     */
    private var currentIndex = 0

    fun useFullWidthSendButton(): Boolean = false
    /**
     * A case-insensitive check of the file name's suffix, false when no file is open; for example,
     * PHOTO.GIF counts.
     */
    fun sendPhotoTypeIsGif(): Boolean = currentFile?.name?.endsWith(".gif", true) == true
    fun sendPhotoTypeIsPollMedia(): Boolean = false
    fun updateActionBarTitlePadding() {}
    fun updateVideoInfo() {}
    fun getCurrentIndex(): Int = currentIndex

    /** Makes [index] the current photo; [init] sets its view up again (after an edit mode). */
    fun setIsAboutToSwitchToIndex(index: Int, setCurrentIndex: Boolean, init: Boolean, animated: Boolean) {
        if (setCurrentIndex) currentIndex = index
        // Resetting before updateMinMax gives the limits of the unzoomed photo, which are all
        // zero.
        if (init) {
            scale = 1f
            translateX = 0f
            translateY = 0f
            updateMinMax(scale)
        }
        // The view follows the fields even when nothing was reset, so a pan or zoom set elsewhere
        // is applied too.
        imageView?.let { it.scaleX = scale; it.scaleY = scale; it.translationX = translateX; it.translationY = translateY }
    }

    /** The pan limits at [scale]: the zoomed photo may move by its overflow on each side. */
    fun updateMinMax(scale: Float) {
        // Without a view, the limits and offsets stay as they were.
        val view = imageView ?: return
        // Example: a 1000 px wide view at scale 2 overflows by (2000 - 1000) / 2 = 500 px on each
        // side, so translateX may range from -500 to 500.
        val overflowX = (view.width * scale - view.width) / 2f
        val overflowY = (view.height * scale - view.height) / 2f
        // Below scale 1 the overflow is negative and is raised to 0, so a shrunken photo cannot be
        // panned at all. The same happens for a view not yet laid out, whose size is 0.
        minX = -overflowX.coerceAtLeast(0f); maxX = overflowX.coerceAtLeast(0f)
        minY = -overflowY.coerceAtLeast(0f); maxY = overflowY.coerceAtLeast(0f)
        // An offset outside the new range is pulled back to the nearer limit; for example, 700
        // with limits of ±500 becomes 500.
        translateX = translateX.coerceIn(minX, maxX)
        translateY = translateY.coerceIn(minY, maxY)
    }

    /** The opener's provider while a photo is open. */
    @JvmField var placeProvider: PhotoViewerProvider? = null

    /** True while the viewer is on screen. */
    val isVisible: Boolean get() = showing

    /** As [setParentActivity], with the colours of [resourcesProvider]. */
    fun setParentActivity(fragment: BaseFragment, resourcesProvider: Theme.ResourcesProvider?) {
        // The fragment's provider is set first and then replaced, so the caller's provider wins,
        // even when it is null.
        setParentActivity(fragment)
        this.resourcesProvider = resourcesProvider
    }

    fun setParentActivity(fragment: BaseFragment) {
        parentFragment = fragment
        parentActivity = fragment.parentActivity
        currentAccount = fragment.currentAccount
        resourcesProvider = fragment.resourceProvider
    }

    /**
     * Opens the photo of [messageObject] from the chat (the file it was sent from while that is still
     * there, else the size its cell shows); false when it has no photo file on the device.
     */
    @JvmOverloads
    fun openPhoto(messageObject: MessageObject, provider: PhotoViewerProvider? = null): Boolean {
        // Picks the size nearest the screen's photo size, skipping stripped previews. A message
        // without a matching size returns false before anything is closed.
        val size = FileLoader.getClosestPhotoSizeWithSize(messageObject.messageOwner?.media?.photo?.sizes, AndroidUtilities.getPhotoSize(), ignoreStripped = true) ?: return false
        val loader = FileLoader.getInstance(currentAccount)
        // The sender's own file is used only while its path is non-empty and the file exists.
        val sentFrom = messageObject.messageOwner?.attachPath?.takeIf { it.isNotEmpty() }?.let { File(it) }?.takeIf { it.exists() }
        // Next comes the usual attach path, then the second form of getPathToAttach. The last one
        // is taken even if no file is there yet, and the check below decides.
        val file = sentFrom ?: loader.getPathToAttach(size).takeIf { it.exists() } ?: loader.getPathToAttach(size, true)
        // A photo not on the device yet (a poll's) is downloaded first, then opened.
        if (!file.exists()) return downloadThenOpen(messageObject, size, provider)
        // Opening a file closes what was open first, so the message and its provider are set after.
        if (!openPhoto(file, messageObject.messageOwner?.message)) return false
        currentMessageObject = messageObject
        placeProvider = provider
        return true
    }

    /** Downloads [size] of [messageObject]'s photo from the chat servers ([FileLoader]), then opens the message. */
    private fun downloadThenOpen(messageObject: MessageObject, size: TLRPC.PhotoSize, provider: PhotoViewerProvider?): Boolean {
        // A size with no location cannot be fetched, so the result is false.
        val location = org.sylelin.messenger.ImageLocation.getForPhoto(size, messageObject.messageOwner.media?.photo) ?: return false
        // The observer tells this download apart from others by this attach name, which arrives as
        // the notification's first argument.
        val name = FileLoader.getAttachFileName(size)
        val center = org.sylelin.messenger.NotificationCenter.getInstance(currentAccount)
        center.addObserver(object : org.sylelin.messenger.NotificationCenter.NotificationCenterDelegate {
            override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
                if (args.firstOrNull() != name) return
                // Both registrations are removed on the first matching notification, whether it
                // reports success or failure, so the callback acts at most once.
                center.removeObserver(this, org.sylelin.messenger.NotificationCenter.fileLoaded)
                center.removeObserver(this, org.sylelin.messenger.NotificationCenter.fileLoadFailed)
                // Only a loaded file that exists reopens the message; that second openPhoto finds
                // the file and takes the normal path. A failed load opens nothing.
                if (id == org.sylelin.messenger.NotificationCenter.fileLoaded && (args.getOrNull(1) as? File)?.exists() == true) openPhoto(messageObject, provider)
            }
        }.also { center.addObserver(it, org.sylelin.messenger.NotificationCenter.fileLoadFailed) }, org.sylelin.messenger.NotificationCenter.fileLoaded)
        FileLoader.getInstance(currentAccount).loadFile(location, messageObject, "jpg", 1, 0)
        // True means the download has started, not that the photo is shown.
        return true
    }

    /**
     * Opens [file] as a pick of the screen behind [provider] (the attach sheet's gallery): the viewer
     * shows its check, caption field and send button, which act through [provider].
     */
    fun openPhotoForSelect(file: File, provider: PhotoViewerProvider): Boolean {
        // Opening as a pick shows the caption field and sets disableSelection to false.
        if (!openPhoto(file, null, true)) return false
        placeProvider = provider
        // The check starts with the state of index 0; the list form corrects it once the index is
        // known.
        checkImageView?.setChecked(provider.isPhotoChecked(0))
        return true
    }

    /**
     * Opens item [index] of [entries] as a pick ([type] names the opener, 12 a GIF to caption) for
     * [chatActivity]; the viewer shows the item's file.
     */
    fun openPhotoForSelect(
        entries: ArrayList<org.sylelin.messenger.MediaController.PhotoEntry>, index: Int, type: Int, allowCaption: Boolean,
        provider: PhotoViewerProvider, chatActivity: ChatActivity?,
    ): Boolean {
        // An index outside the list, or an entry with no path, returns false before anything
        // opens.
        val path = entries.getOrNull(index)?.path ?: return false
        if (!openPhotoForSelect(File(path), provider)) return false
        // currentIndex is set only after the open succeeds, and the check is then read again for
        // that index.
        currentIndex = index
        checkImageView?.setChecked(provider.isPhotoChecked(index))
        return true
    }

    /** The check of a pick was tapped: the provider picks or drops the photo. */
    fun onCheckClick() {
        val provider = placeProvider ?: return
        // The result is not used. The check shows whatever state the provider reports afterwards,
        // so a pick the provider refuses stays unchecked.
        provider.setPhotoChecked(currentIndex, null)
        checkImageView?.setChecked(provider.isPhotoChecked(currentIndex))
    }

    /** The send button of a pick: the provider sends, and the viewer closes. */
    fun onSendClick() {
        val provider = placeProvider ?: return
        // Sends with notification, no schedule, no repeat, no video edit and not as a document;
        // the viewer then closes without animation.
        provider.sendButtonPressed(currentIndex, null, true, 0, 0, false)
        closePhoto(false, false)
    }

    /** Opens the image in [file] with an optional caption ([select]: as a pick); false when it can't be read. */
    @JvmOverloads
    fun openPhoto(file: File, caption: CharSequence? = null, select: Boolean = false): Boolean {
        val activity = parentActivity ?: return false
        // A file that can't be decoded returns false while the previous photo is still open.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return false
        // Closing what was open drops the sheet it was opened from; the sheet set for this photo stays.
        val alert = parentAlert
        closePhoto(false, false)
        parentAlert = alert
        currentFile = file
        disableSelection = !select
        val window = PhotoViewerWindowView(activity, this)
        window.setBackgroundColor(Color.BLACK)
        val image = ImageView(activity)
        // FIT_CENTER shows the whole photo inside the view, with nothing cut off.
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setImageBitmap(bitmap)
        // The photo (and so the crop frame over it) lies above the bottom bar, not under it.
        window.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).also { it.bottomMargin = AndroidUtilities.dp(56f) })
        val captionView = TextView(activity)
        captionView.setTextColor(Color.WHITE)
        captionView.text = caption
        // This padding is in raw pixels, not dp.
        captionView.setPadding(32, 16, 32, 32)
        // The caption sits over the bar of "Crop" and "Filters", not on it.
        window.addView(captionView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).also { it.bottomMargin = AndroidUtilities.dp(56f) })
        val edit = PhotoViewerCaptionEdit(activity, resourcesProvider)
        edit.visibility = if (disableSelection) View.GONE else View.VISIBLE
        edit.getEditText().hint = org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.AddCaption)
        edit.getEditText().addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Past the chat's caption limit the viewer tells so (once, while its bulletin shows).
                if ((s?.length ?: 0) > MessagesController.getInstance(currentAccount).captionLengthLimitDefault && limitBulletin == null) theme.showCaptionLimitBulletin(window)
            }
        })
        window.addView(edit, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).also { it.bottomMargin = AndroidUtilities.dp(56f) })
        captionEdit = edit
        // A tap on the backdrop closes the viewer only in picker mode, so taps in crop or filter
        // mode don't dismiss it.
        window.setOnClickListener { if (currentEditMode == 0) closePhoto(true, false) }
        // Each open starts in picker mode, with no switch running.
        currentEditMode = 0
        switchingToMode = -1
        // The switch mode is built on the new window, and its picker view and editor bar become
        // the glassAttachedViews.
        switchMode = PhotoViewerSwitchMode(this, activity, window).also { glassAttachedViews = arrayListOf(it.pickerView, it.editorDoneLayout) }
        // From here windowView is initialised, which closePhoto checks before running the theme's
        // dismissal.
        windowView = window
        imageView = image
        captionTextView = captionView
        // A full-screen, translucent application window laid out over the whole screen, so it
        // covers the activity.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT)
        (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(window, params)
        showing = true
        // The screens under the viewer are hidden while it covers them.
        activity.findViewById<View>(android.R.id.content)?.let { activityVisibilityController = ViewVisibilityController(it) }
        // Made only when the viewer has a parentAlert with a window.
        parentAlert?.window?.decorView?.let { parentAlertWindowVisibilityController = ViewVisibilityController(it) }
        // Colours are applied last, once the window and all its views exist.
        theme.updateColors()
        return true
    }

    /**
     * The edit left by "Done" ([mode] 1: the crop frame's part, 2: the brightness) is drawn into a
     * cache copy of the photo, which the viewer shows and sends from then on; an untouched edit keeps the file.
     */
    fun saveEditedPhoto(mode: Int) {
        // Nothing happens unless a photo is open.
        val edits = switchMode ?: return
        // The edit starts from currentFile, so after an earlier save it builds on that edited
        // copy.
        val source = BitmapFactory.decodeFile((currentFile ?: return).absolutePath) ?: return
        // cropRect is in fractions of the photo, from 0 to 1 on each axis.
        val crop = edits.photoCropView.cropRect
        val brightness = edits.photoFilterView.brightness
        // The frame's sides fall on the nearest pixel edges of the photo.
        val px = android.graphics.Rect().also { android.graphics.RectF(crop.left * source.width, crop.top * source.height, crop.right * source.width, crop.bottom * source.height).round(it) }
        // A full frame, zero brightness or any other mode returns without writing a file.
        val edited = when {
            // Example: a 1000 x 800 photo with a frame of (0.1, 0.25, 0.6, 0.75) gives the pixels
            // (100, 200, 600, 600), a 500 x 400 crop. Each side is kept at least 1 px, since a
            // bitmap can't be empty.
            mode == 1 && crop != android.graphics.RectF(0f, 0f, 1f, 1f) -> android.graphics.Bitmap.createBitmap(source,
                px.left, px.top, px.width().coerceAtLeast(1), px.height().coerceAtLeast(1))
            // The mutable copy is redrawn through a colour filter that adds the same shift to red,
            // green and blue and leaves alpha as it is.
            mode == 2 && brightness != 0 -> source.copy(android.graphics.Bitmap.Config.ARGB_8888, true).also {
                // A brightness of 20 adds 20 * 255 / 100 = 51 to each colour channel.
                val shift = brightness * 255f / 100f
                val matrix = android.graphics.ColorMatrix(floatArrayOf(1f, 0f, 0f, 0f, shift, 0f, 1f, 0f, 0f, shift, 0f, 0f, 1f, 0f, shift, 0f, 0f, 0f, 1f, 0f))
                android.graphics.Canvas(it).drawBitmap(source, 0f, 0f, android.graphics.Paint().apply { colorFilter = android.graphics.ColorMatrixColorFilter(matrix) })
            }
            else -> return
        }
        // Each save writes a new file named by the current nanosecond time, so earlier edited
        // copies are not overwritten.
        val file = File(org.sylelin.messenger.FileLoader.getInternalCacheDir(), "edited_${System.nanoTime()}.png")
        // PNG is lossless, so the quality of 100 has no effect and repeated edits lose no detail.
        file.outputStream().use { edited.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        currentFile = file
        // The view shows the edited bitmap at once, without reading the file back.
        imageView?.setImageBitmap(edited)
    }

    /** The viewer's window left the screen. */
    fun onHideView() {
        // The switch mode's getters return null from here on.
        showing = false
        imageView = null
        captionEdit = null
        switchMode = null
        glassAttachedViews = null
    }

    fun closePhoto(animated: Boolean, fromEditMode: Boolean) {
        imageMoveAnimation?.cancel()
        imageMoveAnimation = null
        limitBulletin?.hide()
        // windowView is lateinit, and reading it before any open would throw, so the theme's
        // dismissal runs only once a window has been built.
        if (this::windowView.isInitialized) theme.dismissInternal()
        // This also clears the attach sheet, which is why openPhoto(File) saves it and restores it
        // around its call here.
        parentAlert = null
        currentMessageObject = null
        currentFile = null
        placeProvider = null
    }

    /** Closes the viewer and frees its slot, so the next [getInstance] makes a new one. */
    fun destroyPhotoViewer() {
        closePhoto(false, false)
        parentActivity = null
        parentFragment = null
        transaction.clear(this)
    }

    companion object {
        /**
         * One transaction is shared by every caller, so all of them reach the same current viewer.
         */
        private val transaction = PhotoViewerTransaction()

        @JvmStatic fun getInstance(): PhotoViewer = transaction.getInstance()
        /**
         * True when the transaction currently holds a viewer.
         */
        @JvmStatic fun hasInstance(): Boolean = transaction.peekInstance() != null
        @JvmStatic fun getPipInstance(): PhotoViewer? = transaction.peekPipInstance()
    }
}
