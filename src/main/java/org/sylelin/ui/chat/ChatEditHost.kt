/*
 * Lists what the message edit flow needs from the chat screen: chat, account and controller
 * access, list geometry and overlay views, selection and pinned-message state, and screen
 * operations such as showing dialogs, the edit timer and the field panel. pinBulletin is the only
 * writable property; other writes go through setEditingMessageObjectReqId and
 * setMessageSuggestionParams.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView

/**
 * ChatActivity'nin mesaj düzenleme akışına açtığı dar yüzey.
 */
internal interface ChatEditHost {

    /**
     * Gives the whole screen object, on top of the narrower members declared below.
     */
    fun chatActivity(): ChatActivity

    // ── chat state / domain ──
    val currentAccount: Int
    val dialog_id: Long
    val chatMode: Int
    val currentChat: TLRPC.Chat?
    val currentUser: TLRPC.User?
    val mediaController: MediaController
    val messagesController: org.sylelin.messenger.MessagesController
    val accountInstance: AccountInstance
    val connectionsManager: ConnectionsManager
    val notificationCenter: NotificationCenter

    // ── view state ──
    val parentFragment: org.sylelin.ui.ActionBar.BaseFragment
    val themeDelegate: ThemeDelegate
    val parentActivity: android.app.Activity?
    val chatListView: org.sylelin.ui.Components.RecyclerListView?
    val chatListViewPaddingTop: Float
    val chatListViewPaddingVisibleOffset: Int
    val blurredViewBottomOffset: Int
    /**
     * Nullable in this interface, unlike in ChatDraftHost, so edit code must check for null before
     * using the enter view.
     */
    val chatActivityEnterView: ChatActivityEnterView?
    val mentionContainer: org.sylelin.ui.Components.MentionsContainerView?
    val actionBar: org.sylelin.ui.ActionBar.ActionBar?
    val searchItem: org.sylelin.ui.ActionBar.ActionBarMenuItem?
    val selectionReactionsOverlay: org.sylelin.ui.Components.Reactions.ChatSelectionReactionMenuOverlay?

    // ── seçim ve sabitlenmiş mesaj durumu ──
    val selectedObject: MessageObject?
    var pinBulletin: org.sylelin.ui.Components.Bulletin?
    val totalPinnedMessagesCount: Int
    val pinnedEndReached: Boolean

    // ── ChatActivity alanlarına yazma ──
    fun setEditingMessageObjectReqId(value: Int)
    fun setMessageSuggestionParams(value: org.sylelin.messenger.MessageSuggestionParams?)

    // ── ChatActivity metotları ──
    fun showDialog(dialog: Dialog): Dialog?
    fun checkEditTimer()
    fun updateBottomOverlay()
    fun hideFieldPanel(animated: Boolean)
    /**
     * messageObject may be null, and the adapter hands both arguments to the field panel rather
     * than to the screen.
     */
    fun showFieldPanelForEdit(notify: Boolean, messageObject: MessageObject?)
    fun updateVisibleRows()
    fun updatePinnedMessageView(animated: Boolean)
}
