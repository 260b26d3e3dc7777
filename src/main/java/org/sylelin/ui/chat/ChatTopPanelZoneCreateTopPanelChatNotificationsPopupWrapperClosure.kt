/*
 * Handles the actions of the chat notifications popup attached to the header menu. Each action
 * changes notification settings for the host's current dialog and topic and usually reports the
 * change with a bulletin. Every value it uses, including account, dialog, topic, controllers and
 * theme, is read through zone.host at the moment of the action. toggleSound ends with
 * updateTitleIcons so the header is redrawn for the new setting.
 */
package org.sylelin.ui.chat

import android.os.Bundle

import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationsController
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.ChatNotificationsPopupWrapper
import org.sylelin.ui.ProfileNotificationsActivity

class ChatTopPanelZoneCreateTopPanelChatNotificationsPopupWrapperClosure internal constructor(
    private val headerItem: ActionBarMenuItem,
    private val zone: ChatTopPanelZone,
) : ChatNotificationsPopupWrapper.Callback {
    override fun dismiss() {
        // Dismissal toggles the header item's submenu rather than hiding the popup directly.
        headerItem.toggleSubMenu()
    }

    /**
     * Flips the sound flag stored under a key built from the dialog and topic. A missing key
     * counts as enabled, so the first toggle on a chat stores false.
     */
    override fun toggleSound() {
        val prefs = MessagesController.getNotificationsSettings(zone.host.getCurrentAccount())
        val enabled = !prefs.getBoolean(
            "sound_enabled_${NotificationsController.getSharedPrefKey(zone.host.getDialogId(), zone.host.getTopicId())}",
            true
        )

        prefs.edit()
            .putBoolean(
                "sound_enabled_${NotificationsController.getSharedPrefKey(zone.host.getDialogId(), zone.host.getTopicId())}",
                enabled
            )
            .apply()

        // Bulletin variant 0 announces sound on and 1 sound off; the preference is already saved
        // even when no bulletin can be shown.
        if (BulletinFactory.canShowBulletin(zone.host.chatActivity())) {
            BulletinFactory.createSoundEnabledBulletin(
                zone.host.chatActivity(),
                if (enabled) 0 else 1,
                zone.host.getResourceProvider()
            ).show()
        }

        zone.host.updateTitleIcons()
    }

    override fun muteFor(timeInSeconds: Int) {
        // Zero seconds means unmute. The mute is toggled only when the dialog is currently muted,
        // so an unmuted chat is left as is, yet the variant 4 bulletin is still shown.
        if (timeInSeconds == 0) {
            if (zone.host.getMessagesController().isDialogMuted(zone.host.getDialogId(), zone.host.getTopicId())) {
                zone.host.toggleMute(true)
            }

            if (BulletinFactory.canShowBulletin(zone.host.chatActivity())) {
                BulletinFactory.createMuteBulletin(
                    zone.host.chatActivity(),
                    4,
                    timeInSeconds,
                    zone.host.getResourceProvider()
                ).show()
            }
        } else {
            // Any nonzero duration goes to muteUntil; for example, 3600 mutes the dialog or topic
            // for 3600 seconds, and the bulletin uses variant 5 with the same duration.
            zone.host.getNotificationsController().muteUntil(zone.host.getDialogId(), zone.host.getTopicId(), timeInSeconds)
            if (BulletinFactory.canShowBulletin(zone.host.chatActivity())) {
                BulletinFactory.createMuteBulletin(
                    zone.host.chatActivity(),
                    5,
                    timeInSeconds,
                    zone.host.getResourceProvider()
                ).show()
            }
        }
    }

    override fun showCustomize() {
        // Nothing opens for dialog id 0 or in chat mode 3.
        if (zone.host.getDialogId() != 0L && zone.host.getChatMode() != 3) {
            val user = zone.host.getCurrentUser()
            if (user != null) {
                // The current user is put into the messages controller before the settings screen
                // is opened.
                zone.host.getMessagesController().putUser(user, true)
            }

            val args = Bundle()
            args.putLong("dialog_id", zone.host.getDialogId())
            // topic_id is added only for a nonzero topic, so plain chats get a bundle holding
            // dialog_id alone.
            if (zone.host.getTopicId() != 0L) {
                args.putLong("topic_id", zone.host.getTopicId())
            }

            zone.host.presentFragment(ProfileNotificationsActivity(args, zone.host.getThemeDelegate()))
        }
    }

    override fun toggleMute() {
        // The muted state is read after toggleMute(true), so the bulletin describes the state just
        // reached.
        zone.host.toggleMute(true)
        BulletinFactory.createMuteBulletin(
            zone.host.chatActivity(),
            zone.host.getMessagesController().isDialogMuted(zone.host.getDialogId(), zone.host.getTopicId()),
            zone.host.getThemeDelegate()
        ).show()
    }
}
