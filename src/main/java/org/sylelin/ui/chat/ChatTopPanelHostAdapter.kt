/*
 * Adapts a ChatActivity to the ChatTopPanelHost interface, so top-panel code can read chat state
 * and hand back the views it builds without holding the activity directly. Nearly every member is
 * a one-line read of a facade property, a write into a facade field, or a forwarded call.
 * getString and getNotificationsController instead reach through LocaleController and the facade's
 * account instance. The setters are how components built for the top panel, such as the avatar
 * container, mute item and notifications popup wrapper, land on the facade.
 * updateTitleIcons(toggled) later reads them back from there, so it has effect only after they
 * have been set.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View

import java.util.ArrayList

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatNotificationsPopupWrapper
import org.sylelin.ui.ComposeDrawable

/**
 * Bridge from [ChatTopPanelHost] to [ChatActivity].
 */
class ChatTopPanelHostAdapter(
    private val facade: ChatActivity,
) : ChatTopPanelHost {
    /**
     * Returns the wrapped activity itself; the notifications popup callback passes it to the
     * BulletinFactory calls that take the fragment.
     */
    override fun chatActivity(): ChatActivity = facade

    override fun getCurrentAccount(): Int =
        facade.currentAccount

    override fun getClassGuid(): Int =
        facade.classGuid

    override fun getThemedColor(colorKey: Int): Int =
        facade.getThemedColor(colorKey)

    /**
     * Goes to LocaleController directly rather than through the facade.
     */
    override fun getString(resId: Int): String =
        LocaleController.getString(resId)

    override fun getMessagesController(): MessagesController =
        facade.messagesController

    /**
     * Taken from the facade's account instance, unlike the messages and connections controllers,
     * which are direct facade properties.
     */
    override fun getNotificationsController(): NotificationsController =
        facade.accountInstance.notificationsController

    override fun getConnectionsManager(): ConnectionsManager =
        facade.connectionsManager

    override fun getParentActivity(): Activity? =
        facade.parentActivity

    override fun getParentLayout(): INavigationLayout? =
        facade.parentLayout

    override fun getResourceProvider(): Theme.ResourcesProvider? =
        facade.resourceProvider

    /**
     * A null fragment returns false without touching the facade; otherwise the facade's own result
     * is passed through.
     */
    override fun presentFragment(fragment: BaseFragment?): Boolean =
        fragment != null && facade.presentFragment(fragment)

    override fun getDialogId(): Long =
        facade.dialogId

    override fun openSearchWithText(text: String?) {
        facade.openSearchWithText(text)
    }

    override fun getTopicId(): Long =
        facade.topicId

    override fun getActionBar(): ActionBar? =
        facade.actionBar

    /**
     * getInPreviewMode and isInPreviewMode both read the same facade flag, so either name gives
     * the same answer.
     */
    override fun getInPreviewMode(): Boolean =
        facade.isInPreviewMode

    override fun isInPreviewMode(): Boolean =
        facade.isInPreviewMode

    override fun getInBubbleMode(): Boolean =
        facade.isInBubbleMode()

    /**
     * Reads the facade's isInMenuModeForComponents flag.
     */
    override fun getInMenuMode(): Boolean =
        facade.isInMenuModeForComponents

    override fun isInsideContainer(): Boolean =
        facade.isInsideContainer

    override fun isTopic(): Boolean =
        facade.isTopic

    override fun isReport(): Boolean =
        facade.isReport

    override fun getThemeDelegate(): ThemeDelegate? =
        facade.themeDelegate

    override fun getCurrentUser(): TLRPC.User? =
        facade.currentUser

    override fun getCurrentChat(): TLRPC.Chat? =
        facade.currentChat

    override fun getChatMode(): Int =
        facade.chatMode

    override fun getThreadMessageId(): Long =
        facade.threadMessageId

    override fun getThreadMessageObject(): MessageObject? =
        facade.threadMessageObject

    override fun getReportTitle(): String? =
        facade.reportTitle

    override fun getStartLoadFromDate(): Int =
        facade.startLoadFromDate

    override fun getSearching(): Boolean =
        facade.searching

    override fun isThreadChat(): Boolean =
        facade.isThreadChat

    override fun isSupportedTags(): Boolean =
        facade.isSupportedTags

    override fun bindSearchListener(item: ActionBarMenuItem) {
        facade.bindSearchListener(item)
    }

    override fun setTopPanelLayout(layout: ChatActivityTopPanelLayout?) {
        // Passing null clears the facade's topPanelLayout field.
        facade.topPanelLayout = layout
    }

    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    override fun invalidateMessagesVisiblePart() {
        facade.invalidateMessagesVisiblePart()
    }

    override fun checkUi_messagesSearchListPadding() {
        facade.checkUi_messagesSearchListPadding()
    }

    override fun checkUi_topFade() {
        facade.checkUi_topFade()
    }

    override fun getAvatarContainer(): ChatAvatarContainer? =
        facade.avatarContainer

    override fun setAvatarContainer(avatarContainer: ChatAvatarContainer?) {
        facade.avatarContainer = avatarContainer
    }

    override fun updateTopicTitleIcon() {
        facade.updateTopicTitleIcon()
    }

    override fun checkUi_avatarContainerVisibility() {
        facade.checkUi_avatarContainerVisibility()
    }

    /**
     * searchItem is read through this interface property and written through setSearchItem; both
     * use the same facade field.
     */
    override val searchItem: ActionBarMenuItem? get() =
        facade.searchItem

    override fun setSearchItem(item: ActionBarMenuItem?) {
        facade.searchItem = item
    }

    override fun jumpToDate(date: Int) {
        facade.jumpToDate(date)
    }

    override fun setTopicCreateItem(item: ActionBarMenuItem) {
        facade.topicCreateItem = item
    }

    override fun getSearchIconItem(): ActionBarMenuItem? =
        facade.searchIconItem

    override fun setSearchIconItem(item: ActionBarMenuItem?) {
        facade.searchIconItem = item
    }

    override fun setSearchItemVisible(visible: Boolean) {
        facade.setSearchItemVisible(visible)
    }

    override fun setAudioCallIconItem(item: ActionBarMenu.LazyItem) {
        facade.audioCallIconItem = item
    }

    override fun setShowAudioCallAsIcon(show: Boolean) {
        facade.showAudioCallAsIcon = show
    }

    override fun setEditTextItem(item: ActionBarMenu.LazyItem) {
        facade.editTextItem = item
    }

    override fun setOtherIcon(drawable: ComposeDrawable?) {
        facade.otherIcon = drawable
    }

    override fun getHeaderItem(): ActionBarMenuItem? =
        facade.headerItem

    override fun setHeaderItem(headerItem: ActionBarMenuItem?) {
        facade.headerItem = headerItem
    }

    override fun updateScrimSourceBitmap() {
        facade.updateScrimSourceBitmap()
    }

    override fun getSavedChatsItem(): ActionBarMenuItem.Item? =
        facade.savedChatsItem

    override fun setSavedChatsItem(item: ActionBarMenuItem.Item?) {
        facade.savedChatsItem = item
    }

    /**
     * Read as a property like searchItem; setSavedChatsGap takes only a non-null item, so the gap
     * can be replaced here but not cleared.
     */
    override val savedChatsGap: ActionBarMenuItem.Item? get() =
        facade.savedChatsGap

    override fun setSavedChatsGap(item: ActionBarMenuItem.Item) {
        facade.savedChatsGap = item
    }

    override fun setChatNotificationsPopupWrapper(wrapper: ChatNotificationsPopupWrapper) {
        facade.chatNotificationsPopupWrapper = wrapper
    }

    override fun toggleMute(callback: Boolean) {
        facade.toggleMute(callback)
    }

    /**
     * Forwards to the activity's own no-argument updateTitleIcons; the overload below, which takes
     * a toggled flag, is implemented here instead.
     */
    override fun updateTitleIcons() {
        facade.updateTitleIcons()
    }

    /**
     * Recomputes the title icons and the mute menu item from the controller's mute state. With
     * toggled true, the state read is inverted so the title previews what a pending toggle will
     * produce: a currently muted dialog shows no mute icon. The mute menu item is relabelled only
     * when toggled is false.
     */
    override fun updateTitleIcons(toggled: Boolean) {
        val avatarContainer = facade.avatarContainer
        // Runs only once an avatar container exists and in chat mode 0 or 8; in any other case
        // nothing here happens, not even the popup wrapper refresh at the end.
        if (avatarContainer != null && (facade.chatMode == 0 || facade.chatMode == 8)) {
            var dialogMuted = facade.messagesController.isDialogMuted(facade.dialog_id, facade.topicId)
            if (toggled) {
                dialogMuted = !dialogMuted
            }

            var rightIcon: Drawable? = null
            // The hidden-in-community icon is checked for both the chat and the user and takes
            // precedence over the mute icon; the if/else means the two are never shown together.
            if (ChatObject.isHiddenInCommunity(facade.currentAccount, facade.currentChat)
                || ChatObject.isHiddenInCommunity(facade.currentAccount, facade.currentUser)
            ) {
                val context: Context? = facade.context
                val resources: Resources? = context?.resources
                // mutate() gives this drawable its own state, so the tint below does not spread to
                // other uses of the same resource; a null context or resources leaves rightIcon
                // null.
                rightIcon = resources?.getDrawable(R.drawable.mini_ephemeral_hidden_14)?.mutate()
                rightIcon?.setColorFilter(
                    PorterDuffColorFilter(
                        facade.getThemedColor(Theme.key_windowBackgroundWhiteHintText),
                        PorterDuff.Mode.SRC_IN
                    )
                )
            } else if (!UserObject.isReplyUser(facade.currentUser)
                && (!facade.isThreadChat || facade.isTopic) && dialogMuted
            ) {
                // The mute icon requires a muted dialog that is not the reply user, and in thread
                // chats only topics qualify.
                rightIcon = facade.getThemedDrawable("drawableMuteIcon")
            }

            var leftIcon: AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable? = null
            val currentChat = facade.currentChat
            // A chat's verification icon takes priority; a user gets one only when no chat is set
            // and that user is not the current account's own user.
            if (currentChat != null) {
                leftIcon = avatarContainer.getBotVerificationDrawable(
                    DialogObject.getBotVerificationIcon(currentChat),
                    false
                )
            } else {
                val currentUser = facade.currentUser
                if (currentUser != null && !UserObject.isUserSelf(currentUser)) {
                    leftIcon = avatarContainer.getBotVerificationDrawable(
                        DialogObject.getBotVerificationIcon(currentUser),
                        false
                    )
                }
            }
            avatarContainer.setTitleIcons(leftIcon, rightIcon)

            val muteItem = facade.muteItem
            // Skipped while toggled, and also until setMuteItem has stored an item on the facade.
            if (!toggled && muteItem != null) {
                // Muted gives the label Unmute with msg_mute and hides the right icon. Not muted
                // gives the label Mute with the right icon shown, and msg_unmute or msg_silent
                // depending on whether notification sound is enabled.
                if (dialogMuted) {
                    muteItem.setRightIconVisibility(View.GONE)
                    muteItem.setText(LocaleController.getString(R.string.Unmute))
                    muteItem.setIcon(R.drawable.msg_mute)
                } else {
                    muteItem.setRightIconVisibility(View.VISIBLE)
                    if (facade.messagesController.isDialogNotificationsSoundEnabled(facade.dialog_id, facade.topicId)) {
                        muteItem.setText(LocaleController.getString(R.string.Mute))
                        muteItem.setIcon(R.drawable.msg_unmute)
                    } else {
                        muteItem.setText(LocaleController.getString(R.string.Mute))
                        muteItem.setIcon(R.drawable.msg_silent)
                    }
                }
            }

            // The popup wrapper, once set, is refreshed for this dialog and topic on every call
            // that passes the mode check, whether toggled or not.
            facade.chatNotificationsPopupWrapper?.update(facade.dialog_id, facade.topicId, null)
        }
    }

    /**
     * This is the item that updateTitleIcons(toggled) relabels.
     */
    override fun setMuteItem(item: ActionBarMenuItem.Item) {
        facade.muteItem = item
    }

    override fun setMuteItemGap(item: ActionBarMenuItem.Item) {
        facade.muteItemGap = item
    }

    override fun setAddContactItem(item: ActionBarMenuItem.Item) {
        facade.addContactItem = item
    }

    override fun getTranslateItem(): ActionBarMenuItem.Item? =
        facade.translateItem

    override fun setTranslateItem(item: ActionBarMenuItem.Item?) {
        facade.translateItem = item
    }

    override fun updateTranslateItemVisibility() {
        facade.updateTranslateItemVisibility()
    }

    override fun setViewAsTopics(item: ActionBarMenuItem.Item) {
        facade.viewAsTopics = item
    }

    override fun setClearHistoryItem(item: ActionBarMenuItem.Item) {
        facade.clearHistoryItem = item
    }

    override fun updateBotButtons() {
        facade.updateBotButtons()
    }

    override fun setOpenForumItem(item: ActionBarMenuItem.Item) {
        facade.openForumItem = item
    }

    override fun setCloseTopicItem(item: ActionBarMenuItem.Item) {
        facade.closeTopicItem = item
    }

    override fun getForumTopic(): TLRPC.TL_forumTopic? =
        facade.forumTopic

    override fun getAttachItem(): ActionBarMenu.LazyItem? =
        facade.attachItem

    override fun setAttachItem(item: ActionBarMenu.LazyItem?) {
        facade.attachItem = item
    }

    override fun updateTitle(uploading: Boolean) {
        facade.updateTitle(uploading)
    }

    override fun getActionModeViews(): ArrayList<*> =
        facade.actionModeViews

    override fun setSelectedMessagesCountTextView(view: AnimatedTextView?) {
        facade.selectedMessagesCountTextView = view
    }

    override fun checkActionBarMenu(fromEnterAnimation: Boolean) {
        facade.checkActionBarMenu(fromEnterAnimation)
    }

    override fun setScrimPaint(paint: Paint?) {
        facade.scrimPaint = paint
    }
}
