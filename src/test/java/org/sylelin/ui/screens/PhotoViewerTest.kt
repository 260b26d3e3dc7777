package org.sylelin.ui.screens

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

    class Chat : BaseFragment()

    @Test
    fun opensMessagePhotoAndFreesItsSlot() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val chat = Chat()
        activity.presentFragment(chat)
        val size = TLRPC.TL_photoSize().also {
            it.w = 40; it.h = 30; it.size = 100
            it.location = TLRPC.TL_fileLocationToBeDeprecated().also { l -> l.volume_id = 7; l.local_id = 3 }
        }
        val file = FileLoader.getInstance(0).getPathToAttach(size)
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val message = TLRPC.TL_message().also { m ->
            m.message = "Sunset"
            m.media = TLRPC.TL_messageMediaPhoto().also { it.photo = TLRPC.TL_photo().also { p -> p.sizes.add(size) } }
        }

        val viewer = PhotoViewer.getInstance()
        assertSame(viewer, PhotoViewer.getInstance())
        viewer.setParentActivity(chat)
        assertTrue(viewer.openPhoto(MessageObject(0, message, false, false)))
        assertTrue(viewer.isVisible)
        assertEquals("Sunset", viewer.captionTextView!!.text.toString())
        assertEquals(file, viewer.currentFile)

        viewer.closePhoto(true, false)
        assertFalse(viewer.isVisible)
        viewer.destroyPhotoViewer()
        assertFalse(PhotoViewer.hasInstance())
        assertNotSame(viewer, PhotoViewer.getInstance())
    }
}
