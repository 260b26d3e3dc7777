/*
 * Opens a chat picker for content shared into the app: a select-only DialogsActivity that is
 * filled with the host's pending photos, video, link or text and pushed onto the host's action bar
 * layout. It then closes a visible media viewer and dismisses the group call UI so the picker is
 * not hidden. On tablets, when closeSearch is false, the side layouts are rebuilt as well.
 */
package org.sylelin.ui.launch

import android.os.Bundle
import android.text.TextUtils
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.R
import org.sylelin.modules.calls.Calls
import org.sylelin.ui.Components.ShareTopView
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.PhotoViewer
import org.sylelin.ui.SecretMediaViewer
import org.sylelin.ui.chat.ChatSelectionActionsZone

class DeepLinkOpeners(private val host: LaunchActivity) {

    fun openDialogsToSend(closeSearch: Boolean) {
        val args = Bundle()
        args.putBoolean("onlySelect", true)
        args.putBoolean("canSelectTopics", true)
        args.putInt("dialogsType", 3)
        args.putBoolean("allowSwitchAccount", true)
        val contactListToSend = host.componentContactsToSend
        // With exactly one contact to send, no alert strings are set; with several contacts, the
        // group prompt uses the contact wording.
        if (contactListToSend != null) {
            if (contactListToSend.size != 1) {
                args.putString("selectAlertString", LocaleController.getString(R.string.SendMessagesToText))
                args.putString("selectAlertStringGroup", LocaleController.getString(R.string.SendContactToGroupText))
            }
        } else {
            args.putString("selectAlertString", LocaleController.getString(R.string.SendMessagesToText))
            args.putString("selectAlertStringGroup", LocaleController.getString(R.string.SendMessagesToGroupText))
        }
        val fragment = DialogsActivity(args)
        fragment.setDelegate(host)
        val existingPaths = host.componentPhotoPaths
        val videoPath = host.componentVideoPath
        val sendingText = host.componentSendingText
        // Media takes precedence over text: when photos or a video exist, the text becomes the
        // first entry's caption and is also passed along.
        if (videoPath != null || (existingPaths != null && !existingPaths.isEmpty())) {
            val photos = ArrayList<Any?>()
            if (existingPaths != null && !existingPaths.isEmpty()) {
                photos.addAll(ChatSelectionActionsZone.createEntriesFromMedia(existingPaths, false, null))
            }
            if (videoPath != null) {
                // The video is appended after the photos, so when both are present the caption
                // lands on the first photo.
                photos.add(MediaController.PhotoEntry(0, 0, 0, videoPath, 0, true, 0, 0, 0))
            }
            if (!photos.isEmpty()) {
                if (!TextUtils.isEmpty(sendingText)) {
                    (photos[0] as MediaController.PhotoEntry).caption = sendingText
                }
                fragment.setSharedMedia(photos, sendingText)
            }
        } else if (!TextUtils.isEmpty(sendingText)) {
            // Text containing a URL is shared as a link that keeps the full text; otherwise it is
            // shared as plain text.
            val url = ShareTopView.extractFirstUrl(sendingText)
            if (url != null) {
                fragment.setSharedLink(url, sendingText)
            } else {
                fragment.setSharedText(sendingText, sendingText)
            }
        }
        val isTablet = AndroidUtilities.isTablet()
        // Tablets inspect componentLayers first and fall back to componentActionBar; a missing
        // layout yields an empty stack.
        val actionBarLayout = if (isTablet) {
            host.componentLayers ?: host.componentActionBar
        } else {
            host.componentActionBar
        }
        val stack = actionBarLayout?.fragmentStack ?: emptyList()
        // The top fragment is replaced only when it is MainTabsActivity; on phones it must not be
        // the only fragment, so a lone MainTabsActivity stays.
        val removeLast = if (isTablet) {
            stack.isNotEmpty() && stack.last() is MainTabsActivity
        } else {
            stack.size > 1 && stack.last() is MainTabsActivity
        }
        // The picker is presented on host.actionBarLayout, whichever layout's stack was inspected
        // above.
        host.actionBarLayout.presentFragment(fragment, removeLast, !closeSearch, true, false)
        // At most one viewer is closed, and the secret media viewer is checked first.
        if (SecretMediaViewer.hasInstance() && SecretMediaViewer.getInstance().isVisible()) {
            SecretMediaViewer.getInstance().closePhoto(false, false)
        } else if (PhotoViewer.hasInstance() && PhotoViewer.getInstance().isVisible) {
            PhotoViewer.getInstance().closePhoto(false, true)
        }
        Calls.facade()?.dismissGroupCallUi()
        if (!closeSearch && isTablet) {
            host.componentActionBar?.rebuildFragments(1)
            host.componentRightLayout?.rebuildFragments(1)
        }
    }
}
