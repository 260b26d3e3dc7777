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
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.LaunchActivity

/** The attach sheet: the gallery lists the device's images, a file from storage and a poll go to the chat's delegate. */
@RunWith(RobolectricTestRunner::class)
class AttachSheetTest {

    /** The device's media store, holding one image. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p!!).also { it.addRow(arrayOf<Any>(11L, File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg").absolutePath, 1700000000000L)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    class Chat : BaseFragment(), ChatAttachAlert.ChatAttachViewDelegate {
        val sent = ArrayList<String>()
        override fun didSelectPhotos(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int) { sent.add("photos $paths") }
        override fun didSelectFiles(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int) { sent.add("files $paths") }
        override fun sendPoll(poll: TLRPC.TL_messageMediaPoll, notify: Boolean, scheduleDate: Int) {
            sent.add("poll ${poll.poll.question.text}: " + poll.poll.answers.joinToString { it.text.text })
        }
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

    private fun open(chat: Chat, activity: LaunchActivity): ChatAttachAlert =
        ChatAttachAlert(activity, chat, false, false, true, null).also { it.delegate = chat; it.show(); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun galleryFileAndPoll() {
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val chat = Chat()
        activity.presentFragment(chat)

        val sheet = open(chat, activity)
        val gallery = sheet.sheetPhotoLayout!!
        assertEquals(1, gallery.photos.size)
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        gallery.layout(0, 0, 1080, 1000)
        gallery.gridView.getChildAt(0).performClick()
        click(sheet, "Send 1")
        assertEquals(listOf("photos [" + gallery.photos[0].path + "]"), chat.sent)
        assertFalse(sheet.isShowing)

        val doc = File(Environment.getExternalStorageDirectory(), "Download/report.pdf")
        doc.parentFile!!.mkdirs()
        doc.writeText("%PDF")
        val sheet2 = open(chat, activity)
        click(sheet2, "File")
        click(sheet2, "Internal storage")
        click(sheet2, "Download")
        click(sheet2, "report.pdf")
        assertEquals("files [${doc.absolutePath}]", chat.sent.last())
        assertFalse(sheet2.isShowing)

        val sheet3 = open(chat, activity)
        click(sheet3, "Poll")
        val poll = sheet3.pollLayout!!
        click(sheet3, "Create poll")
        assertTrue("a poll with no question is not sent", sheet3.isShowing)
        poll.questionView.setText("Lunch?")
        poll.answerViews[0].setText("Pizza")
        poll.answerViews[1].setText("Soup")
        click(sheet3, "Create poll")
        assertEquals("poll Lunch?: Pizza, Soup", chat.sent.last())
    }
}
