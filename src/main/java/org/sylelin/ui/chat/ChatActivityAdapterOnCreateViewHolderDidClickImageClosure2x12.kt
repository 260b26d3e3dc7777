/*
 * Sets the image of a service message as the user's own profile photo once the photo viewer's send
 * button is pressed. sendButtonPressed first flags the message as setting the avatar. It then
 * either builds a photos.updateProfilePhoto request from the id, access hash and file reference of
 * the message action's photo, or hands the entry to PhotoUtilities.setImageAsAvatar. The server
 * response is handled on the UI thread: the returned users are stored, the photo is applied to the
 * own user, the config is saved, and a bulletin links to the own profile. getPlaceForPhoto borrows
 * the host's photo-viewer provider so the viewer animates from the message's image.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.messenger.utils.PhotoUtilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.PhotoViewer
import org.sylelin.ui.ProfileActivity

/**
 * Photo-viewer provider for the image of a service (avatar change / chat photo)
 * message. Sets that image as the own profile picture, either by dispatching
 * `photos.updateProfilePhoto` for the already uploaded photo or through
 * [PhotoUtilities.setImageAsAvatar].
 */
class ChatActivityAdapterOnCreateViewHolderDidClickImageClosure2x12(
    private val adapter: ChatActivityAdapter,
    private val message: MessageObject,
    private val entry: MediaController.PhotoEntry,
) : PhotoViewer.EmptyPhotoViewerProvider() {

    /**
     * Passes the captured service message instead of the messageObject argument and forces isVideo
     * to false, so the place always comes from that message; without a host provider, null is
     * returned.
     */
    override fun getPlaceForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int, fromCache: Boolean, isVideo: Boolean): PhotoViewer.PlaceProviderObject? {
        val prevProvider = adapter.host.getPhotoViewerProvider()
        if (prevProvider != null) {
            return prevProvider.getPlaceForPhoto(message, fileLocation, index, fromCache, false)
        }
        return null
    }

    override fun sendButtonPressed(index: Int, videoEditedInfo: VideoEditedInfo?, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, forQuality: Boolean) {
        // Set before either branch; it is cleared either at the end of the response handler or by
        // the callback given to setImageAsAvatar.
        message.settingAvatar = true
        // An entry with no image path that is not a video is treated as the already uploaded
        // action photo, so a reference to it is sent instead of a new upload.
        if (entry.imagePath == null && !entry.isVideo) {
            val req = TLRPC.TL_photos_updateProfilePhoto()
            val inputPhoto = TLRPC.TL_inputPhoto()
            // req.id is assigned here, so the later req.id checks see this same inputPhoto, and
            // the id, access_hash and file_reference fields below all land on it.
            req.id = inputPhoto
            // Each field is copied from a fresh read of the message action; a missing part is reported and aborts.
            val idAction = message.getMessageOwner().action
            if (idAction == null) {
                NullCheckReporter.report("Java: message.messageOwner.action is null (NPE)")
                return
            }
            val idPhoto = idAction.photo
            if (idPhoto == null) {
                NullCheckReporter.report("Java: message.messageOwner.action.photo is null (NPE)")
                return
            }
            inputPhoto.id = idPhoto.id
            val hashReqId = req.id
            if (hashReqId == null) {
                NullCheckReporter.report("Java: req.id is null (NPE)")
                return
            }
            val hashAction = message.getMessageOwner().action
            if (hashAction == null) {
                NullCheckReporter.report("Java: message.messageOwner.action is null (NPE)")
                return
            }
            val hashPhoto = hashAction.photo
            if (hashPhoto == null) {
                NullCheckReporter.report("Java: message.messageOwner.action.photo is null (NPE)")
                return
            }
            hashReqId.access_hash = hashPhoto.access_hash
            val referenceReqId = req.id
            if (referenceReqId == null) {
                NullCheckReporter.report("Java: req.id is null (NPE)")
                return
            }
            val referenceAction = message.getMessageOwner().action
            if (referenceAction == null) {
                NullCheckReporter.report("Java: message.messageOwner.action is null (NPE)")
                return
            }
            val referencePhoto = referenceAction.photo
            if (referencePhoto == null) {
                NullCheckReporter.report("Java: message.messageOwner.action.photo is null (NPE)")
                return
            }
            referenceReqId.file_reference = referencePhoto.file_reference
            // The callback may run off the UI thread, so all handling, including the flag reset,
            // is posted to the UI thread.
            adapter.host.getConnectionsManager().sendRequest(req) { response, error ->
                AndroidUtilities.runOnUIThread {
                    // Any other response, or an error, skips the profile update but still reaches
                    // the flag reset below.
                    if (response is TLRPC.TL_photos_photo) {
                        val photos = response
                        // The response's users are stored before the own user is looked up by the
                        // client user id.
                        adapter.host.getMessagesController().putUsers(photos.users, false)
                        val user = adapter.host.getMessagesController().getUser(adapter.host.getUserConfig().clientUserId)
                        // Only a TL_photo result with a known own user updates the profile; the
                        // photo applied is read again from the message action, not taken from the
                        // response.
                        if (photos.photo is TLRPC.TL_photo && user != null) {
                            val ownerAction = message.getMessageOwner().action
                            if (ownerAction == null) {
                                NullCheckReporter.report("Java: message.messageOwner.action is null (NPE)")
                                return@runOnUIThread
                            }
                            val ownerPhoto = ownerAction.photo
                            if (ownerPhoto == null) {
                                NullCheckReporter.report("Java: message.messageOwner.action.photo is null (NPE)")
                                return@runOnUIThread
                            }
                            PhotoUtilities.applyPhotoToUser(ownerPhoto, user, false)
                            // setCurrentUser followed by saveConfig(true) persists the updated own
                            // user.
                            adapter.host.getUserConfig().setCurrentUser(user)
                            adapter.host.getUserConfig().saveConfig(true)
                            val subtitle = AndroidUtilities.replaceTags(LocaleController.getString(R.string.ApplyAvatarHintTitle))
                            // The tagged part of the hint becomes a link whose Runnable opens
                            // ProfileActivity for the current account's own user id.
                            val action = AndroidUtilities.replaceSingleTag(
                                LocaleController.getString(R.string.ApplyAvatarHint)
                            ) {
                                val args = Bundle()
                                args.putLong("user_id", UserConfig.getInstance(adapter.host.getCurrentAccount()).clientUserId)
                                adapter.host.presentFragment(ProfileActivity(args))
                            }
                            BulletinFactory.of(adapter.host.self()).createUsersBulletin(listOf(user), subtitle, action,
                                null
                            ).show()
                        }
                    }
                    // Reached for every response except when the action or its photo is missing at
                    // this point.
                    message.settingAvatar = false
                }
            }
        } else {
            // Otherwise, the entry (a local image path or a video) goes to setImageAsAvatar, whose
            // completion callback clears the flag.
            PhotoUtilities.setImageAsAvatar(entry, adapter.host.self()) { message.settingAvatar = false }
        }
    }
}
