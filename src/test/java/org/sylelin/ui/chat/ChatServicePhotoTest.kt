/*
 * Runs one end-to-end scenario on account 2: sign in, start LaunchActivity, store a service
 * message whose photo file is already written where FileLoader expects it, open the private chat,
 * tap the photo in its ChatActionCell and send from PhotoViewer. The test passes when both
 * UserConfig's current user and MessagesController's cached copy carry photo id 77001. Each stage
 * calls settleAccount before asserting, because storage and network answers arrive on other
 * threads and the UI only reacts once the main looper is idled. The teardown releases the viewer,
 * player, fragments and config, so the next test on this account starts signed out.
 */
package org.sylelin.ui.chat

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PhotoViewer

/** A service message's photo in the chat, tapped and sent from the viewer, becomes the own profile photo. */
@RunWith(RobolectricTestRunner::class)
class ChatServicePhotoTest {

    /**
     * Every singleton call in this class uses this account index, and the teardown clears the same
     * index.
     */
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // PhotoViewer and MediaController are reached through getInstance rather than the
        // activity, so they are released here explicitly before the fragments are removed and the
        // config is cleared.
        PhotoViewer.getInstance().destroyPhotoViewer()
        MediaController.getInstance().cleanupPlayer(false, true)
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, then idles the main looper so click
     * handlers posted by the cell run before the caller asserts.
     */
    private fun tap(cell: ChatActionCell, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappingTheNewChatPhotoAndSendingItMakesItTheOwnProfilePhoto() {
        // Sign-in comes before the activity is built, so the launch already finds this account's
        // user set.
        signInAtStandIn(account, "15550107")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        shadowOf(Looper.getMainLooper()).idle()
        // The cell's text at the first assertion names this user, so first_name must be "Ada".
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4481; first_name = "Ada" }, false)
        // The photo as the chat's download leaves it on the device.
        val size = TLRPC.TL_photoSize().apply {
            // The 40 by 40 size matches the bitmap written below.
            type = "x"; w = 40; h = 40; size = 100
            location = TLRPC.TL_fileLocationToBeDeprecated().apply { volume_id = 9481; local_id = 2 }
        }
        // The path is derived from the size's location, and the viewer's currentFile is later
        // compared to it, so the PNG must exist here before the chat loads.
        val file = FileLoader.getInstance(account).getPathToAttach(size)
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 77001 is the id the final assertions expect as the profile photo_id.
        val photo = TLRPC.TL_photo().apply { id = 77001; access_hash = 5; file_reference = byteArrayOf(1); sizes.add(size) }
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_messageService().apply {
            id = 1; date = 1001
            peer_id = TLRPC.TL_peerUser().apply { user_id = 4481 }; from_id = TLRPC.TL_peerUser().apply { user_id = 4481 }
            action = TLRPC.TL_messageActionChatEditPhoto().also { it.photo = photo }
        }), true)
        // Five rounds let the stored message finish writing before the chat reads it.
        settleAccount(account, 5)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4481) }).also { it.currentAccount = account }
        // presentFragment returns false if the chat was not pushed, and the test stops here in
        // that case.
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 5)

        val list = chat.chatListView!!
        // single() fails on zero or several action cells; the only stored message is the service
        // one.
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatActionCell>().single()
        // A positive imageWidth shows the image was given a size by layout.
        assertTrue("the cell shows the photo", cell.photoImage.imageWidth > 0f)
        assertEquals("the cell says what was done", "Ada changed the group photo", cell.getMessageObject()!!.messageText.toString())
        tap(cell, cell.photoImage.centerX, cell.photoImage.centerY)
        val viewer = PhotoViewer.getInstance()
        assertTrue("the photo opens in the viewer", viewer.isVisible)
        assertEquals(file, viewer.currentFile)
        // The viewer's provider must be the closure class that the chat's image click installs.
        assertTrue(viewer.placeProvider is ChatActivityAdapterOnCreateViewHolderDidClickImageClosure2x12)

        // Sending from the viewer starts the request; the settle lets its answer reach the
        // account.
        viewer.onSendClick()
        settleAccount(account, 5)
        val own = UserConfig.getInstance(account).currentUser!!
        assertEquals("the stand-in's answer made it the own photo", 77001L, own.photo!!.photo_id)
        // The controller's cached user is checked too, not only the config's copy.
        assertEquals(77001L, MessagesController.getInstance(account).getUser(own.id)!!.photo!!.photo_id)
    }
}
