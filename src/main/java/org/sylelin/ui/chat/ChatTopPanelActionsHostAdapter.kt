package org.sylelin.ui.chat

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.translate.TranslateButtonPort
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout

// Forwards every ChatTopPanelActionsHost call to the owning ChatActivity.
class ChatTopPanelActionsHostAdapter(private val facade: ChatActivity) : ChatTopPanelActionsHost {

    /**
     * Returns the same ChatActivity this adapter forwards to, so callers can reach members the
     * interface does not expose.
     */
    override fun chatActivity(): ChatActivity = facade

    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getFragmentView(): View = facade.fragmentView

    /**
     * Declared non-null, so if the activity has no visible dialog this getter throws at the Kotlin
     * boundary instead of returning null.
     */
    override fun getVisibleDialog(): Dialog = facade.visibleDialog

    override fun getContext(): Context = facade.context

    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)

    override fun getResourceProvider(): Theme.ResourcesProvider = facade.resourceProvider

    override fun getMessagesController(): MessagesController = facade.messagesController

    /**
     * Returns whatever ChatActivity.showDialog returns; the adapter adds no handling of its own.
     */
    override fun showDialog(dialog: Dialog): Dialog = facade.showDialog(dialog)

    override fun isInPreviewMode(): Boolean = facade.isInPreviewMode

    override fun isSideMenued(): Boolean = facade.isSideMenued

    override fun getUserConfig(): UserConfig = facade.userConfig

    override fun createTopPanel() = facade.createTopPanel()

    override fun createAddProfilePictureButton() = facade.createAddProfilePictureButton()

    override fun createTranslateButton() = facade.createTranslateButton()

    override fun updateTopPanel(scroll: Boolean) = facade.updateTopPanel(scroll)

    override fun invalidateChatListViewTopPadding() = facade.invalidateChatListViewTopPadding()

    override fun invalidateMessagesVisiblePart() = facade.invalidateMessagesVisiblePart()

    /**
     * Calls the activity's superclass dismissal rather than its own override, so host callers can
     * dismiss without re-entering the activity's dismissCurrentDialog logic.
     */
    override fun callSuperDismissCurrentDialog() = facade.dismissCurrentDialogSuper()

    override fun getChatMode(): Int = facade.chatMode

    override fun getDialogId(): Long = facade.dialogId

    override fun getTopPanelLayout(): ChatActivityTopPanelLayout = facade.topPanelLayout

    override fun getTopChatPanelView(): FrameLayout = facade.topChatPanelView

    /**
     * Non-null return type: for a chat that is not with a user this throws rather than yielding
     * null; check the chat kind before calling.
     */
    override fun getCurrentUser(): TLRPC.User = facade.currentUser

    /**
     * Non-null return type, so this throws when the activity holds no chat, as in a one-to-one
     * user dialog.
     */
    override fun getCurrentChat(): TLRPC.Chat = facade.currentChat

    /**
     * Throws if the full user info has not been loaded yet, because the declared type is non-null.
     */
    override fun getUserInfo(): TLRPC.UserFull = facade.userInfo

    override fun getChatInfo(): TLRPC.ChatFull = facade.chatInfo

    /**
     * Non-null return type: outside a forum topic this throws rather than returning null.
     */
    override fun getForumTopic(): TLRPC.TL_forumTopic = facade.getForumTopic()

    /**
     * Nullable because the attach alert may not have been created yet.
     */
    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert

    override fun getChatActivityEnterView(): ChatActivityEnterView = facade.chatActivityEnterView

    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout =
        facade.bottomChannelButtonsLayout

    override fun getBottomOverlay(): FrameLayout = facade.bottomOverlay

    override fun getSearchContainer(): FrameLayout? = facade.searchContainer

    override fun getAddContactItem(): ActionBarMenuItem.Item = facade.addContactItem

    override fun getAddToContactsButton(): TextView = facade.addToContactsButton

    override fun getReportSpamButton(): TextView = facade.reportSpamButton

    override fun getRestartTopicButton(): TextView = facade.restartTopicButton

    override fun getAddProfilePictureButton(): TextView? = facade.addProfilePictureButton

    override fun getCloseReportSpam(): ImageView? = facade.closeReportSpam

    override fun getEmojiStatusSpamHint(): LinkSpanDrawable.LinksTextView? = facade.emojiStatusSpamHint

    /**
     * The getter and setter share one field on the activity, so a button set here is the one
     * ChatActivity sees.
     */
    override fun getTranslateButton(): TranslateButtonPort? = facade.translateButton

    override fun setTranslateButton(translateButton: TranslateButtonPort?) {
        facade.translateButton = translateButton
    }

    /**
     * Fails fast with "messages is null" rather than passing on a null list; the returned list is
     * the activity's own instance.
     */
    override fun getMessages(): ArrayList<MessageObject> = checkNotNull(facade.messages) { "messages is null" }

    /**
     * Non-null return type, so this throws when there is no unread marker message.
     */
    override fun getUnreadMessageObject(): MessageObject = facade.unreadMessageObject

    override fun getUserBlocked(): Boolean = facade.userBlocked

    override fun getWasManualScroll(): Boolean = facade.wasManualScroll

    override fun getShownBotVerification(): Boolean = facade.shownBotVerification

    override fun setShownBotVerification(shownBotVerification: Boolean) {
        facade.shownBotVerification = shownBotVerification
    }

    override fun getShownRestartTopic(): Boolean = facade.shownRestartTopic

    override fun setShownRestartTopic(shownRestartTopic: Boolean) {
        facade.shownRestartTopic = shownRestartTopic
    }

    override fun getShownExtraPanel(): Boolean = facade.shownExtraPanel

    override fun setShownExtraPanel(shownExtraPanel: Boolean) {
        facade.shownExtraPanel = shownExtraPanel
    }

    override fun getShownTranslateTopic(): Boolean = facade.shownTranslateTopic

    override fun setShownTranslateTopic(shownTranslateTopic: Boolean) {
        facade.shownTranslateTopic = shownTranslateTopic
    }

    override fun setAddToContactsButtonArchive(addToContactsButtonArchive: Boolean) {
        facade.addToContactsButtonArchive = addToContactsButtonArchive
    }

    override fun getChatWithAdminTextView(): TextView? = facade.chatWithAdminTextView

    override fun setChatWithAdminTextView(chatWithAdminTextView: TextView?) {
        facade.chatWithAdminTextView = chatWithAdminTextView
    }

    /**
     * A runnable stored here is only held on the activity; this adapter never runs or clears it.
     */
    override fun getCheckPaddingsRunnable(): Runnable? = facade.checkPaddingsRunnable

    override fun setCheckPaddingsRunnable(checkPaddingsRunnable: Runnable?) {
        facade.checkPaddingsRunnable = checkPaddingsRunnable
    }

    /**
     * Only writes the flag on the activity; the adapter never reads it back.
     */
    override fun setFixPaddingsInLayout(fixPaddingsInLayout: Boolean) {
        facade.fixPaddingsInLayout = fixPaddingsInLayout
    }
}
