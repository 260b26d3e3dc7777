/*
 * Declares what the top panel actions need from the chat screen: chat and user data, the panel's
 * views, themed colors, controllers, the current dialog, and calls that re-lay out or rebuild
 * parts of the screen. Most state is read-only here, with separate setter functions for several
 * flags and views, and a few var properties that must support both reading and writing. Nearly
 * every view is nullable, so an implementation may hand back null and callers must check.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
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

/**
 * Chat screen fields and methods that the top panel actions work with.
 */
interface ChatTopPanelActionsHost {
    val resourceProvider: Theme.ResourcesProvider?

    val currentUser: TLRPC.User?

    val userInfo: TLRPC.UserFull?

    fun getContext(): Context?

    val isInPreviewMode: Boolean

    val isSideMenued: Boolean

    val dialogId: Long

    val chatInfo: TLRPC.ChatFull?

    val currentChat: TLRPC.Chat?

    val chatMode: Int

    /**
     * Setter with no matching getter in this interface, so implementations must accept the flag
     * but the actions cannot read it back through this type.
     */
    fun setAddToContactsButtonArchive(v: Boolean)

    val forumTopic: TLRPC.TL_forumTopic?

    val reportSpamButton: TextView?

    val addContactItem: ActionBarMenuItem.Item?

    val topChatPanelView: FrameLayout?

    val checkPaddingsRunnable: Runnable?
    fun setCheckPaddingsRunnable(v: Runnable?)

    fun updateTopPanel(animated: Boolean)

    fun getThemedColor(key: Int): Int

    val restartTopicButton: TextView?

    val closeReportSpam: ImageView?

    val emojiStatusSpamHint: LinkSpanDrawable.LinksTextView?

    fun invalidateChatListViewTopPadding()

    val searchContainer: FrameLayout?

    val bottomOverlay: FrameLayout?

    val messages: ArrayList<MessageObject>?

    fun invalidateMessagesVisiblePart()
    fun setFixPaddingsInLayout(v: Boolean)

    /**
     * Declared var, so implementations must allow both reading and writing, unlike read-only flags
     * such as shownTranslateTopic that change only through a setter function.
     */
    var shownBotVerification: Boolean
    fun createAddProfilePictureButton()

    fun getMessagesController(): MessagesController

    fun setChatWithAdminTextView(v: TextView?)

    fun getFragmentView(): View?

    var translateButton: TranslateButtonPort?
    fun createTranslateButton()

    val wasManualScroll: Boolean

    val unreadMessageObject: MessageObject?

    val topPanelLayout: ChatActivityTopPanelLayout?

    val visibleDialog: Dialog?

    fun callSuperDismissCurrentDialog()

    fun getChatAttachAlert(): ChatAttachAlert?

    val chatActivityEnterView: ChatActivityEnterView?
    fun setShownRestartTopic(v: Boolean)

    fun createTopPanel()

    fun getUserConfig(): UserConfig

    fun getCurrentAccount(): Int

    /**
     * Nullable, so an implementation may have no ChatActivity to return and callers must check.
     */
    fun chatActivity(): ChatActivity?

    var shownExtraPanel: Boolean
    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?

    val chatWithAdminTextView: TextView?

    val shownTranslateTopic: Boolean

    /**
     * Pairs with the read-only shownTranslateTopic above, which can be changed only through this
     * function.
     */
    fun setShownTranslateTopic(v: Boolean)

    /**
     * Read-only counterpart of setShownRestartTopic declared earlier.
     */
    val shownRestartTopic: Boolean

    fun showDialog(d: Dialog?): Dialog?

    val userBlocked: Boolean

    val addToContactsButton: TextView?

    val addProfilePictureButton: TextView?
}
