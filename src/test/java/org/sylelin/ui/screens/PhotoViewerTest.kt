/*
 * Exercises the PhotoViewer singleton in several ways. It opens a message photo whose file is
 * written to FileLoader's attach path, and a poll answer's photo through PollAdapter. It also
 * switches crop and filter modes, crops a picked photo and checks the pixels sent, and covers the
 * window the viewer adds over the activity. Each test presents an empty Chat fragment as the
 * viewer's parent. Each ends with destroyPhotoViewer and a looper idle so the next getInstance
 * builds a fresh viewer. Mode changes are clicks on switchMode's buttons followed by 500 ms of
 * looper time, and two tests draw natively to read real pixels.
 */
package org.sylelin.ui.screens

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.sharedmedia.PollAdapter

import android.graphics.Bitmap
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PhotoViewer

/** The viewer opens a chat message's photo from the device and keeps one current instance until destroyed. */
@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {

    /**
     * Gives the activity a screen to present and the viewer a parent fragment for
     * setParentActivity.
     */
    class Chat : BaseFragment()

    @Test
    fun opensMessagePhotoAndFreesItsSlot() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val chat = Chat()
        activity.presentFragment(chat)
        /**
         * FileLoader derives the file's path from this size and its location ids, so the PNG
         * written below is the file the viewer resolves.
         */
        val size = TLRPC.TL_photoSize().also {
            it.w = 40; it.h = 30; it.size = 100
            it.location = TLRPC.TL_fileLocationToBeDeprecated().also { l -> l.volume_id = 7; l.local_id = 3 }
        }
        val file = FileLoader.getInstance(0).getPathToAttach(size)
        file.parentFile!!.mkdirs()
        /**
         * A real 40x30 PNG that matches w and h, so the viewer can decode it.
         */
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val message = TLRPC.TL_message().also { m ->
            m.message = "Sunset"
            m.media = TLRPC.TL_messageMediaPhoto().also { it.photo = TLRPC.TL_photo().also { p -> p.sizes.add(size) } }
        }

        val viewer = PhotoViewer.getInstance()
        /**
         * getInstance keeps returning the same object until destroyPhotoViewer.
         */
        assertSame(viewer, PhotoViewer.getInstance())
        viewer.setParentActivity(chat)
        assertTrue(viewer.openPhoto(MessageObject(0, message, false, false)))
        assertTrue(viewer.isVisible)
        assertEquals("Sunset", viewer.captionTextView!!.text.toString())
        assertEquals(file, viewer.currentFile)
        // At 320dp the caption stands over the bar, whose "Crop" and "Filters" fit in it.
        val window = viewer.windowView
        val metrics = activity.resources.displayMetrics
        /**
         * Measuring and laying out the window at the display size gives every child real bounds to
         * compare.
         */
        window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        window.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bar = viewer.switchMode!!.pickerView
        assertTrue(viewer.captionTextView!!.bottom <= bar.top)
        /**
         * Each label must lie within the bar and leave at least one full line of text between its
         * top and bottom padding, so no text is clipped.
         */
        for (label in listOf(viewer.switchMode!!.cropButton, viewer.switchMode!!.filterButton)) assertTrue(label.top >= 0 && label.bottom <= bar.height && label.height - label.totalPaddingTop - label.totalPaddingBottom >= label.lineHeight)

        viewer.closePhoto(true, false)
        assertFalse(viewer.isVisible)
        /**
         * The idle after destroying lets the posted teardown run; after that hasInstance is false
         * and getInstance makes a new viewer.
         */
        viewer.destroyPhotoViewer()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(PhotoViewer.hasInstance())
        assertNotSame(viewer, PhotoViewer.getInstance())
    }

    /** A poll answer's photo in the shared media's polls page opens in the viewer, placed over the poll's cell. */
    @Test
    fun pollMediaPhotoOpensInTheViewer() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val chat = Chat()
        activity.presentFragment(chat)
        val size = TLRPC.TL_photoSize().also {
            it.w = 20; it.h = 20; it.size = 10
            // Different location ids from the first test give this photo its own file.
            it.location = TLRPC.TL_fileLocationToBeDeprecated().also { l -> l.volume_id = 8; l.local_id = 4 }
        }
        val file = FileLoader.getInstance(0).getPathToAttach(size)
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = TLRPC.TL_messageMediaPhoto().also { it.photo = TLRPC.TL_photo().also { p -> p.sizes.add(size) } }
        // Message 77 with poll media makes the adapter bind a poll cell; the photo reaches the
        // viewer only through the delegate call below.
        val poll = MessageObject(0, TLRPC.TL_message().also { it.id = 77; it.message = "Which?"; it.media = TLRPC.TL_messageMediaPoll() }, false, false)
        // The host gives the adapter chat as its profile screen and 1 as the dialog id.
        val adapter = PollAdapter(activity, 0, object : PollAdapter.Host {
            override fun getProfileActivity() = chat
            override fun getDialogId() = 1L
        }, null)
        adapter.messages.add(poll)
        val list = RecyclerListView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter }
        // A 1080x1920 measure and layout makes the list bind its first row, so child 0 exists as a
        // ChatMessageCell.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val cell = list.getChildAt(0) as ChatMessageCell

        // The cell's photoImage is passed as the image the viewer opens from; the coordinates and
        // index are zero.
        adapter.messageDelegate.didPressPollMedia(cell, cell.photoImage, TLRPC.TL_pollAnswer(), photo, 0f, 0f, 0)
        val viewer = PhotoViewer.getInstance()
        assertTrue(viewer.isVisible)
        assertEquals(file, viewer.currentFile)
        // The place provider maps the current message back to the cell's image receiver, which the
        // viewer uses as its opening and closing place.
        assertSame(cell.photoImage, viewer.placeProvider!!.getPlaceForPhoto(viewer.currentMessageObject, null, 0, false, false)!!.imageReceiver)
        assertFalse("media of a poll is never deletable", viewer.currentMessageObject!!.canDeleteMessage(true, null))
        viewer.destroyPhotoViewer()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The viewer's crop and filter modes open from its bottom bar and "Done" returns to the picker; the filter label reads over a light photo. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun editModesSwitchAndReturn() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val file = java.io.File(activity.cacheDir, "edit.png")
        // A white photo, over whose lower part the filter panel lies.
        file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val chat = Chat()
        activity.presentFragment(chat)
        val viewer = PhotoViewer.getInstance()
        viewer.setParentActivity(chat)
        assertTrue(viewer.openPhoto(file))
        val mode = viewer.switchMode!!
        val looper = shadowOf(Looper.getMainLooper())
        mode.cropButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        // As these assertions show, edit mode 1 is crop, 2 is filters and 0 is the plain picker.
        assertEquals(1, viewer.currentEditMode)
        assertEquals(View.VISIBLE, mode.photoCropView.visibility)
        assertTrue(mode.photoCropView.appeared)
        mode.editorDoneButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        assertEquals(0, viewer.currentEditMode)
        assertEquals(View.GONE, mode.photoCropView.visibility)
        mode.filterButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        assertEquals(2, viewer.currentEditMode)
        assertEquals(0, mode.photoFilterView.brightness)
        // The slider's "Brightness" label reads on the light photo: its text on what is drawn behind it (most of its pixels).
        val label = (0 until mode.photoFilterView.childCount).map { mode.photoFilterView.getChildAt(it) }.filterIsInstance<android.widget.TextView>().single()
        assertEquals("Brightness", label.text.toString())
        val window = viewer.windowView!!
        // Native graphics mode lets the whole window be drawn into a bitmap, giving the real
        // colours behind the label.
        val look = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(android.graphics.Canvas(it)) }
        val at = IntArray(2).also { label.getLocationInWindow(it) }
        // For example, 90 white pixels and 10 dark glyph pixels in the label's box give white as
        // the ground.
        val ground = (at[0] until at[0] + label.width).flatMap { x -> (at[1] until at[1] + label.height).map { y -> look.getPixel(x, y) } }.groupingBy { it }.eachCount().maxBy { it.value }.key
        val reads = androidx.core.graphics.ColorUtils.calculateContrast(label.currentTextColor, ground)
        // 4.5:1 is the WCAG AA minimum contrast for normal-size text.
        assertTrue("on ${Integer.toHexString(ground)}: $reads", reads >= 4.5)
        viewer.destroyPhotoViewer()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A tall photo picked from the gallery (36x64, as wide as the screen) is cropped between the bars: the frame lies clear
     * of them with no caption text nor the check on the photo, and its four sides dragged in (top and bottom a quarter of
     * the way, left and right a third) send just the framed part; after Done the check shows again.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aTallPhotosCropFrameLiesBetweenTheBars() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val file = java.io.File(activity.cacheDir, "tall.png")
        // Each pixel of the photo tells its column (red) and row (green).
        file.outputStream().use { Bitmap.createBitmap(IntArray(2304) { android.graphics.Color.rgb(it % 36, it / 36, 0) }, 36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val chat = Chat()
        activity.presentFragment(chat)
        val viewer = PhotoViewer.getInstance()
        viewer.setParentActivity(chat)
        var sent: java.io.File? = null
        // The gallery's way in: the photo opened as a pick, with its caption field.
        assertTrue(viewer.openPhotoForSelect(file, object : PhotoViewer.EmptyPhotoViewerProvider() {
            // The hook records the file the viewer holds when send is pressed, which is the
            // cropped output decoded below.
            override fun sendButtonPressed(index: Int, videoEditedInfo: org.sylelin.messenger.VideoEditedInfo?, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, forceDocument: Boolean) { sent = viewer.currentFile }
        }))
        val mode = viewer.switchMode!!
        val looper = shadowOf(Looper.getMainLooper())
        // Idling first lets the opening finish before Crop is clicked.
        looper.idle()
        mode.cropButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        val window = viewer.windowView
        // Returns a view's bounds in window coordinates, so views from different parents can be
        // compared.
        val frame = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) } }
        val crop = frame(mode.photoCropView)
        assertTrue("$crop clear of the bar", crop.top >= 0 && crop.bottom <= frame(mode.editorDoneLayout).top)
        // Walks the window one tree level per sequence element and stops at a level with no
        // children. It keeps only shown TextViews that have text or a hint.
        val texts = generateSequence(listOf<View>(window)) { l -> l.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }.flatten()
            .filterIsInstance<android.widget.TextView>().filter { it.isShown && "${it.text}${it.hint ?: ""}".isNotEmpty() }
        assertEquals(emptyList<String>(), texts.filter { android.graphics.Rect.intersects(frame(it), crop) }.map { "${it.text}${it.hint ?: ""}" }.toList())
        assertFalse("the check on the frame", mode.checkImageView.isShown && android.graphics.Rect.intersects(frame(mode.checkImageView), crop))
        val time = android.os.SystemClock.uptimeMillis()
        // Maps fractions of the crop frame to window pixels: 0.5,0 is the middle of the top edge.
        val touch = { action: Int, x: Float, y: Float -> window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, crop.left + x * crop.width(), crop.top + y * crop.height(), 0)) }
        // The top, bottom, left and right sides (fractions of the frame) each dragged in.
        for ((from, to) in listOf((0.5f to 0f) to (0.5f to 1 / 4f), (0.5f to 0.999f) to (0.5f to 3 / 4f), (0f to 0.5f) to (1 / 3f to 0.5f), (0.999f to 0.5f) to (2 / 3f to 0.5f))) {
            touch(android.view.MotionEvent.ACTION_DOWN, from.first, from.second)
            // Each drag is a DOWN on the edge, one MOVE to the target, then an UP at the target.
            for (action in listOf(android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP)) touch(action, to.first, to.second)
        }
        mode.editorDoneButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        assertEquals(View.VISIBLE, viewer.captionEdit!!.visibility)
        assertTrue("the check back", mode.checkImageView.isShown)
        viewer.pickerViewSendButton!!.performClick()
        val part = android.graphics.BitmapFactory.decodeFile(sent!!.absolutePath)
        // Of 64 rows the middle half, 16 to 48, remains; of 36 columns the middle third, 12 to 24,
        // remains, giving 12x32.
        assertEquals(listOf(12, 32), listOf(part.width, part.height))
        // Red holds the column and green the row, so pixel x,y of the part must be column 12+x,
        // row 16+y of the original, which pins the exact region sent.
        for (x in 0 until 12) for (y in 0 until 32) assertEquals(android.graphics.Color.rgb(12 + x, 16 + y, 0), part.getPixel(x, y))
        viewer.destroyPhotoViewer()
        looper.idle()
    }

    /** The viewer opens in its own window over the hidden screen, marks an applied edit in its theme's colour, and one tap closes it, giving the screen back. */
    @Test
    fun opensOverTheScreenAndGivesItBack() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // A finger works the app, as on a phone (touch mode).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val file = java.io.File(activity.cacheDir, "theme.png")
        file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val chat = Chat()
        activity.presentFragment(chat)
        val content = activity.findViewById<View>(android.R.id.content)!!
        val viewer = PhotoViewer.getInstance()
        viewer.setParentActivity(chat)
        assertTrue(viewer.openPhoto(file))
        // windowView is attached to a window of its own, and the activity's content is hidden
        // behind it.
        assertTrue(viewer.windowView.parent != null)
        assertEquals(View.INVISIBLE, content.visibility)
        val mode = viewer.switchMode!!
        val looper = shadowOf(Looper.getMainLooper())
        mode.cropButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        // Setting cropRect directly shrinks the crop to its middle 80% with no drag.
        mode.photoCropView.cropRect.set(0.1f, 0.1f, 0.9f, 0.9f)
        mode.editorDoneButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        // A colour filter on cropItem marks the crop as applied, while the untouched tuneItem has
        // none.
        assertTrue("the crop changed the photo", mode.cropItem.colorFilter != null)
        assertTrue("the filters did not", mode.tuneItem.colorFilter == null)

        val window = viewer.windowView
        val time = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            // A DOWN and UP at the window's centre make the single tap that closes the viewer.
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, window.width / 2f, window.height / 2f, 0))
        looper.idle()
        assertFalse(viewer.isVisible)
        assertTrue(viewer.windowView.parent == null)
        // Closing detaches windowView and makes the content view visible again.
        assertEquals(View.VISIBLE, content.visibility)
        viewer.destroyPhotoViewer()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
