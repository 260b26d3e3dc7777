package org.sylelin.ui.chat

import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLoader
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout

/**
 * Media the chat sends through [ChatMediaSendHost]: the camera's photo (kept at the host's current
 * picture path) and what the camera or gallery give back, which the attach sheet takes while it asks,
 * else the chat's editor opens before it goes to the chat.
 */
internal class ChatMediaSendZone(private val host: ChatMediaSendHost) {

    /** The device's camera takes a photo for the chat: the sheet closes, and the photo opens in the editor when it comes back. */
    fun openCamera() {
        val file = File(FileLoader.getInternalCacheDir(), "camera_${System.currentTimeMillis()}.jpg")
        host.setCurrentPicturePath(file.absolutePath)
        host.getChatAttachAlert()?.dismiss()
        // The camera app writes through the app's FileProvider, which the write grant opens to it.
        val output = FileProvider.getUriForFile(ApplicationLoader.applicationContext, ApplicationLoader.applicationId + ".provider", file)
        host.fragment()?.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), ChatAttachAlertPhotoLayout.REQUEST_CAMERA)
    }

    /**
     * What the attach sheet asked for (a file, a poll's file, its camera's photo) goes back to it;
     * else a photo taken (request 0, at the current picture path), photos picked (1) or a video
     * recorded (2) open in the editor before they go to the chat.
     */
    fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != android.app.Activity.RESULT_OK) return
        val path = host.getCurrentPicturePath()
        host.setCurrentPicturePath(null)
        val alert = host.getChatAttachAlert()
        if (alert != null && (requestCode > 2 || !alert.isDismissed)) {
            alert.onActivityResultFragment(requestCode, data, path)
            return
        }
        val editor = (host.fragment() as? ChatActivity)?.selectionActionsZone ?: return
        when (requestCode) {
            0 -> path?.let { editor.openPhotosEditor(ChatSelectionActionsZone.createEntriesFromMedia(listOf(it), false, null)) }
            1 -> {
                val uris = ArrayList<Any>()
                data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
                if (uris.isEmpty()) data?.data?.let { uris.add(it) }
                editor.openPhotosEditor(ChatSelectionActionsZone.createEntriesFromMedia(uris, false, null))
            }
            2 -> (data?.data?.path ?: path)?.let { editor.openVideoEditor(it, null) }
        }
    }
}
