/*
 * Builds a local profile photo from a picked image and attaches it to the own user.
 * setImageAsAvatar reads the image's dimensions and copies the file off the main thread. It then
 * switches to the main thread to look up the user, apply the photo through applyPhotoToUser and
 * save the config. onDone is posted at the end on every path.
 */
package org.sylelin.messenger.utils

import android.graphics.BitmapFactory
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import java.io.File

/** Setting a photo as the own profile photo. */
object PhotoUtilities {

    /** Makes [photo] [user]'s profile photo (its smallest size as the stripped preview). */
    @JvmStatic
    fun applyPhotoToUser(photo: TLRPC.Photo, user: TLRPC.User, personal: Boolean) {
        val profile = TLRPC.TL_userProfilePhoto()
        profile.photo_id = photo.id
        profile.dc_id = photo.dc_id
        profile.personal = personal
        // has_video is set whenever the photo carries any video size. The stripped thumb stays
        // null when the photo has no stripped size.
        profile.has_video = photo.video_sizes.isNotEmpty()
        profile.stripped_thumb = FileLoader.getStrippedPhotoSize(photo.sizes)?.bytes
        user.photo = profile
    }

    /**
     * Sets the picked image [entry] as the own profile photo of [fragment]'s account: the image is
     * copied into the avatar folder and applied to the own user, which is saved. [onDone] runs on
     * the main thread at the end, also when the image can't be read.
     */
    @JvmStatic
    fun setImageAsAvatar(entry: MediaController.PhotoEntry, fragment: BaseFragment, onDone: Runnable) {
        val account = fragment.currentAccount
        // imagePath, when set, wins over path.
        val path = entry.imagePath ?: entry.path
        Utilities.globalQueue.postRunnable {
            try {
                val src = path?.let { File(it) }?.takeIf { it.exists() }
                // inJustDecodeBounds decodes only the header into outWidth and outHeight, without
                // allocating a bitmap. If decoding fails, both are set to -1.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                if (src != null) BitmapFactory.decodeFile(src.absolutePath, opts)
                // Videos and missing files skip the photo but still reach onDone.
                if (src != null && !entry.isVideo) {
                    val photo = TLRPC.TL_photo()
                    // The random id also becomes the location's volume_id, and
                    // getPathToAttach(size) picks the copy's destination from that size.
                    photo.id = Utilities.random.nextLong()
                    photo.date = (System.currentTimeMillis() / 1000).toInt()
                    val size = TLRPC.TL_photoSize()
                    size.type = "x"
                    size.w = opts.outWidth
                    size.h = opts.outHeight
                    size.location = TLRPC.TL_fileLocationToBeDeprecated().also { it.volume_id = photo.id; it.local_id = 1 }
                    size.size = src.length().toInt()
                    photo.sizes.add(size)
                    // The copy overwrites any file already at that path.
                    src.copyTo(FileLoader.getInstance(account).getPathToAttach(size), true)
                    // The user is read and changed on the main thread. Without a cached own user
                    // nothing is applied, but onDone still runs.
                    AndroidUtilities.runOnUIThread {
                        val user = MessagesController.getInstance(account).getUser(UserConfig.getInstance(account).clientUserId)
                        if (user != null) {
                            applyPhotoToUser(photo, user, false)
                            UserConfig.getInstance(account).setCurrentUser(user)
                            UserConfig.getInstance(account).saveConfig(true)
                        }
                    }
                }
            } catch (e: Exception) {
                FileLog.e(e)
            }
            // Outside the try, so it is posted after a success, a skipped video or a logged
            // exception alike.
            AndroidUtilities.runOnUIThread(onDone)
        }
    }
}
