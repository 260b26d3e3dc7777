package org.sylelin.ui.screens

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.graphics.Bitmap
import android.os.Bundle
import org.sylelin.ui.PhotoViewer
import org.robolectric.RuntimeEnvironment
import org.sylelin.ui.LocationActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.chat.signInAtStandIn

/** The chat's attach sheet: the gallery lists the device's images; a file from storage, a poll and the device's point are sent to the chat. */
@RunWith(RobolectricTestRunner::class)
class AttachSheetTest {

    /** The device's media store, holding one image. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p!!).also {
                if (uri.toString().contains("audio")) it.addRow(arrayOf<Any>(21L, File(Environment.getExternalStorageDirectory(), "Music/song.mp3").absolutePath, "Song", "Band"))
                else it.addRow(arrayOf<Any>(11L, File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg").absolutePath, 1700000000000L))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun click(sheet: ChatAttachAlert, text: String) {
        val root = sheet.window!!.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val view = views(root).first { it is TextView && it.text.toString() == text }
        var target: View = view
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        target.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The chat runs on account 2 (the chat tests' account), signed in at the stand-in for this test only. */
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /** Runs the storage queue's and the network stand-in's work, then the UI thread's. */
    private fun settle() {
        repeat(3) {
            val latch = CountDownLatch(2)
            MessagesStorage.getInstance(account).storageQueue.postRunnable { latch.countDown() }
            ConnectionsManager.getInstance(account).sendRequest(TLRPC.TL_messages_getAllDrafts(), RequestDelegate { _, _ -> latch.countDown() })
            assertTrue(latch.await(10, TimeUnit.SECONDS))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Signs the account in at the stand-in and opens its chat with a known user on the running app. */
    private fun openChat(): ChatActivity {
        signInAtStandIn(account, "15550133")
        org.sylelin.ui.chat.forgetFileProviderFolders()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        shadowOf(Looper.getMainLooper()).idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 5151; first_name = "Lin" }, false)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 5151) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return chat
    }

    /** The chat's attach button opens the sheet. */
    private fun open(chat: ChatActivity): ChatAttachAlert {
        chat.chatActivityEnterView!!.attachButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = chat.chatAttachAlert!!
        assertTrue(sheet.isShowing)
        return sheet
    }

    /** Puts one photo in the device's gallery, opens a chat and its attach sheet, and lays out the gallery page. */
    private fun galleryWithAPhoto(): Pair<ChatActivity, ChatAttachAlert> {
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val image = File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg")
        image.parentFile!!.mkdirs()
        image.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val chat = openChat()
        val sheet = open(chat)
        val gallery = sheet.sheetPhotoLayout!!
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        gallery.layout(0, 0, 1080, 1000)
        return chat to sheet
    }

    @Test
    fun galleryFileAndPollGoToTheChat() {
        val (chat, sheet) = galleryWithAPhoto()
        val gallery = sheet.sheetPhotoLayout!!
        assertEquals(listOf(File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg").absolutePath), gallery.photos.map { it.path })
        gallery.gridView.getChildAt(0).performClick()
        click(sheet, "Send 1")
        assertFalse(sheet.isShowing)
        settle()
        val photo = chat.messages.first()
        assertEquals(MessageObject.TYPE_PHOTO, photo.type)
        assertTrue(photo.id > 0)
        // Opened from the chat, the viewer shows the sent photo.
        val viewer = PhotoViewer.getInstance()
        viewer.setParentActivity(chat)
        assertTrue(viewer.openPhoto(photo))
        assertEquals(gallery.photos[0].path, viewer.currentFile!!.absolutePath)
        viewer.destroyPhotoViewer()

        val doc = File(Environment.getExternalStorageDirectory(), "Download/report.pdf")
        doc.parentFile!!.mkdirs()
        doc.writeText("%PDF")
        val sheet2 = open(chat)
        click(sheet2, "File")
        click(sheet2, "Internal storage")
        click(sheet2, "Download")
        click(sheet2, "report.pdf")
        assertFalse(sheet2.isShowing)
        settle()
        val file = chat.messages.first()
        assertEquals(MessageObject.TYPE_FILE, file.type)
        assertEquals("report.pdf", file.messageText.toString())
        assertEquals(4L, file.getDocument()!!.size)
        assertTrue("the stand-in took it", file.id > 0)

        val sheet3 = open(chat)
        click(sheet3, "Poll")
        val poll = sheet3.pollLayout!!
        click(sheet3, "Create poll")
        assertTrue("a poll with no question is not sent", sheet3.isShowing)
        poll.questionView.setText("Lunch?")
        poll.answerViews[0].setText("Pizza")
        poll.answerViews[1].setText("Soup")
        click(sheet3, "Create poll")
        settle()
        val sentPoll = chat.messages.first()
        assertTrue(sentPoll.messageOwner.media is TLRPC.TL_messageMediaPoll)
        assertEquals("Lunch?\n- Pizza\n- Soup", sentPoll.messageText.toString())
        assertTrue(sentPoll.id > 0)

        // The location page opens the location screen on the device's point, whose send button sends it.
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405; time = 1 })
        val sheet4 = open(chat)
        click(sheet4, "Location")
        click(sheet4, "Send my current location")
        val screen = app!!.actionBarLayout.lastFragment as LocationActivity
        assertEquals("52.52000, 13.40500", screen.pointTextView!!.text.toString())
        assertEquals("the list under the map starts with directions", 1, screen.host.adapter!!.itemCount)
        screen.sendButton!!.performClick()
        settle()
        assertTrue(app!!.actionBarLayout.lastFragment === chat)
        assertEquals("52.52000, 13.40500", chat.messages.first().messageText.toString())
        assertTrue(chat.messages.first().id > 0)
    }

    /** Opened with no fix and no permission, the location screen asks for the permission, then takes the device's next fix. */
    @Test
    fun theLocationScreenAsksForThePermissionAndTakesTheDevicesNextFix() {
        val chat = openChat()
        val manager = app!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val sheet = open(chat)
        click(sheet, "Location")
        click(sheet, "Send my current location")
        val screen = app!!.actionBarLayout.lastFragment as LocationActivity
        assertFalse(screen.sendButton!!.isEnabled)
        val asked = shadowOf(app!!).lastRequestedPermission!!
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35; time = 2 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("48.85000, 2.35000", screen.pointTextView!!.text.toString())
        assertTrue(screen.sendButton!!.isEnabled)
    }

    /** The sheet's caption row (its container-layout views) comes with the gallery's picks and its caption goes with the photo. */
    @Test
    fun captionGoesWithThePickedPhoto() {
        val (chat, sheet) = galleryWithAPhoto()
        val gallery = sheet.sheetPhotoLayout!!
        assertEquals(View.GONE, sheet.frameLayout2!!.visibility)
        gallery.gridView.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, sheet.frameLayout2!!.visibility)
        sheet.commentView.fieldText = "Cat"
        // The caption row, its count and the button row draw through the host.
        sheet.window!!.decorView.draw(android.graphics.Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        click(sheet, "Send 1")
        settle()
        assertEquals(MessageObject.TYPE_PHOTO, chat.messages.first().type)
        assertEquals("Cat", chat.messages.first().messageOwner.message)
    }

    /** A long press on a gallery photo opens it in the viewer over the hidden sheet; the viewer's check, caption and send button act for the sheet. */
    @Test
    fun galleryPhotoSentFromTheViewer() {
        val (chat, sheet) = galleryWithAPhoto()
        val gallery = sheet.sheetPhotoLayout!!
        assertTrue(gallery.gridView.getChildAt(0).performLongClick())
        val viewer = PhotoViewer.getInstance()
        assertTrue(viewer.isVisible)
        assertEquals(View.INVISIBLE, sheet.window!!.decorView.visibility)
        viewer.checkImageView!!.performClick()
        assertEquals(1, gallery.getSelectedItemsCount())
        // The caption field reads light on the viewer's black, with its hint.
        val field = viewer.captionEdit!!.getEditText()
        assertEquals("Add a caption…", field.hint.toString())
        assertTrue(android.graphics.Color.luminance(field.currentTextColor) > 0.5f)
        viewer.captionEdit!!.fieldText = "From the viewer"
        viewer.pickerViewSendButton!!.performClick()
        settle()
        assertFalse(viewer.isVisible)
        assertFalse(sheet.isShowing)
        assertEquals("From the viewer", chat.messages.first().messageOwner.message)
        viewer.destroyPhotoViewer()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The viewer's crop frame stands over the photo; its corners dragged to 0.3/0.2/0.85/0.75 send just that part, to the
     * pixel (the edited copy is sent). Taps where the faded picker was and inside the frame leave the crop mode as it is.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCroppedGalleryPhotoIsSentCropped() {
        val (chat, sheet) = galleryWithAPhoto()
        // Each pixel of the 100x60 photo tells its column (red) and row (green).
        File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg").outputStream().use {
            Bitmap.createBitmap(IntArray(6000) { android.graphics.Color.rgb(it % 100, it / 100, 0) }, 100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        assertTrue(sheet.sheetPhotoLayout!!.gridView.getChildAt(0).performLongClick())
        val viewer = PhotoViewer.getInstance()
        val mode = viewer.switchMode!!
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val filters = IntArray(2).also { mode.filterButton.getLocationInWindow(it) }
        mode.cropButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        // The frame covers the photo as the viewer draws it at 320dp: fit to the width, 5:3, in the middle above the bar.
        val crop = mode.photoCropView
        val at = IntArray(2).also { crop.getLocationInWindow(it) }
        val window = viewer.windowView
        assertEquals(listOf(window.width, window.width * 3 / 5, (mode.editorDoneLayout.top - window.width * 3 / 5) / 2), listOf(crop.width, crop.height, at[1]))
        val time = android.os.SystemClock.uptimeMillis()
        val touch = { action: Int, x: Float, y: Float -> window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, y, 0)) }
        // Each corner is dragged from its place (fractions of the frame) to its new one.
        for ((from, to) in listOf((0f to 0f) to (0.3f to 0.2f), (1f to 1f) to (0.85f to 0.75f))) {
            touch(android.view.MotionEvent.ACTION_DOWN, at[0] + (crop.width - 1) * from.first, at[1] + (crop.height - 1) * from.second)
            for (action in listOf(android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP)) touch(action, at[0] + crop.width * to.first, at[1] + crop.height * to.second)
        }
        // A tap where the faded picker's "Filters" was, and one inside the frame, leave the crop mode as it is.
        for ((x, y) in listOf(filters[0] + mode.filterButton.width / 2f to filters[1] + mode.filterButton.height / 2f, at[0] + crop.width / 2f to at[1] + crop.height / 2f)) {
            touch(android.view.MotionEvent.ACTION_DOWN, x, y)
            touch(android.view.MotionEvent.ACTION_UP, x, y)
            looper.idleFor(java.time.Duration.ofMillis(500))
            assertTrue("still cropping after a tap at $x, $y", viewer.isVisible && viewer.currentEditMode == 1)
        }
        mode.editorDoneButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        viewer.pickerViewSendButton!!.performClick()
        settle()
        val sent = android.graphics.BitmapFactory.decodeFile(chat.messages.first().messageOwner.attachPath)
        assertEquals(listOf(55, 33), listOf(sent.width, sent.height))
        for (x in 0 until sent.width) for (y in 0 until sent.height) assertEquals(android.graphics.Color.rgb(30 + x, 12 + y, 0), sent.getPixel(x, y))
        viewer.destroyPhotoViewer()
        looper.idle()
    }

    /** The sheet's camera button takes a photo with the device's camera; it opens in the chat's editor (Send, a caption) and goes to the chat from there cropped. */
    @Test
    fun theCameraButtonsPhotoOpensInTheEditorAndIsSent() {
        val chat = openChat()
        click(open(chat), "Camera")
        val capture = shadowOf(app!!).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera app writes the photo through the address it was handed, which it may write to.
        @Suppress("DEPRECATION") val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertTrue(capture.intent.flags and android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION != 0)
        app!!.contentResolver.openOutputStream(output)!!.use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = File(org.sylelin.messenger.FileLoader.getInternalCacheDir(), output.lastPathSegment!!)
        shadowOf(app!!).receiveResult(capture.intent, android.app.Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        val viewer = PhotoViewer.getInstance()
        assertTrue(viewer.isVisible)
        assertEquals(photo, viewer.currentFile)
        assertEquals(View.VISIBLE, viewer.pickerViewSendButton!!.visibility)
        assertEquals(View.VISIBLE, viewer.captionEdit!!.visibility)
        val looper = shadowOf(Looper.getMainLooper())
        viewer.switchMode!!.cropButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        viewer.switchMode!!.photoCropView.cropRect.set(0f, 0f, 0.5f, 0.5f)
        viewer.switchMode!!.editorDoneButton.performClick()
        looper.idleFor(java.time.Duration.ofMillis(500))
        viewer.captionEdit!!.fieldText = "From the camera"
        viewer.pickerViewSendButton!!.performClick()
        settle()
        val sent = chat.messages.first().messageOwner
        assertTrue(sent.media is TLRPC.TL_messageMediaPhoto)
        assertEquals("From the camera", sent.message)
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(sent.attachPath, bounds)
        assertEquals(listOf(10, 10), listOf(bounds.outWidth, bounds.outHeight))
        viewer.destroyPhotoViewer()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun musicGoesToTheChat() {
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val song = File(Environment.getExternalStorageDirectory(), "Music/song.mp3")
        song.parentFile!!.mkdirs()
        song.writeText("ID3")
        val chat = openChat()
        val sheet = open(chat)
        click(sheet, "Music")
        click(sheet, "Song — Band")
        click(sheet, "Send 1")
        assertFalse(sheet.isShowing)
        settle()
        assertEquals("song.mp3", chat.messages.first().messageText.toString())
        assertTrue(chat.messages.first().id > 0)
    }
}
