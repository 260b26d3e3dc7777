/*
 * Implements ChatEditHost by forwarding to one ChatActivity, except showFieldPanelForEdit, which
 * goes to the ChatFieldPanel returned by fieldPanel. Getters read the facade at each access and
 * the few writes assign facade fields directly, so this class keeps no state beyond its two
 * constructor values. Only mediaController turns a null from the screen into an
 * IllegalStateException; every other nullable member passes null through.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView

/**
 * Adapter takes the façade (ChatActivity) and the field panel hook.
 * The field panel is resolved through [fieldPanel] on each use.
 */
internal class ChatEditHostAdapter(
    private val facade: ChatActivity,
    private val fieldPanel: () -> ChatFieldPanel,
) : ChatEditHost {

    /**
     * Same object as parentFragment below, typed as ChatActivity instead of BaseFragment.
     */
    override fun chatActivity(): ChatActivity = facade

    override val currentAccount
        get() = facade.currentAccount

    override val dialog_id: Long
        get() = facade.dialog_id

    override val chatMode: Int
        get() = facade.chatMode

    override fun setEditingMessageObjectReqId(value: Int) {
        facade.editingMessageObjectReqId = value
    }

    override val currentChat
        get() = facade.currentChat

    override val currentUser
        get() = facade.currentUser

    /**
     * Checked on every read, so a null mediaController fails here with the message below instead
     * of at a later call.
     */
    override val mediaController: MediaController
        get() = checkNotNull(facade.mediaController) { "mediaController is null" }

    override val messagesController: org.sylelin.messenger.MessagesController
        get() = facade.messagesController

    override val accountInstance: AccountInstance
        get() = facade.accountInstance

    override val connectionsManager: ConnectionsManager
        get() = facade.connectionsManager

    override val notificationCenter: NotificationCenter
        get() = facade.notificationCenter

    /**
     * Returns the facade, which compiles only because ChatActivity is a BaseFragment.
     */
    override val parentFragment: BaseFragment
        get() = facade

    override val themeDelegate: ThemeDelegate
        get() = facade.themeDelegate

    override val parentActivity
        get() = facade.parentActivity

    override val chatListView: org.sylelin.ui.Components.RecyclerListView?
        get() = facade.chatListView

    override val chatListViewPaddingTop: Float
        get() = facade.chatListViewPaddingTop

    override val chatListViewPaddingVisibleOffset: Int
        get() = facade.chatListViewPaddingVisibleOffset

    override val blurredViewBottomOffset: Int
        get() = facade.blurredViewBottomOffset

    /**
     * A null from the screen passes through unchanged, unlike the checked getter in
     * ChatDraftHostAdapter.
     */
    override val chatActivityEnterView: ChatActivityEnterView?
        get() = facade.chatActivityEnterView

    override val mentionContainer: org.sylelin.ui.Components.MentionsContainerView?
        get() = facade.mentionContainer

    override val actionBar: ActionBar?
        get() = facade.actionBar

    override val searchItem: org.sylelin.ui.ActionBar.ActionBarMenuItem?
        get() = facade.searchItem

    override val selectionReactionsOverlay
        get() = facade.selectionReactionsOverlay

    override val selectedObject: MessageObject?
        get() = facade.selectedObject

    /**
     * Both accessors go to the facade, so a bulletin set here is what the screen later reads, and
     * the other way round.
     */
    override var pinBulletin: org.sylelin.ui.Components.Bulletin?
        get() = facade.pinBulletin
        set(value) {
            facade.pinBulletin = value
        }

    override val totalPinnedMessagesCount: Int
        get() = facade.totalPinnedMessagesCount

    override val pinnedEndReached: Boolean
        get() = facade.pinnedEndReached

    override fun setMessageSuggestionParams(value: MessageSuggestionParams?) {
        facade.messageSuggestionParams = value
    }

    /**
     * Returns whatever the facade returns, which may be null.
     */
    override fun showDialog(dialog: Dialog): Dialog? {
        return facade.showDialog(dialog)
    }

    override fun checkEditTimer() {
        facade.checkEditTimer()
    }

    /**
     * Expression bodies return the facade call's result, which has to be Unit to match the
     * interface's declared return.
     */
    override fun updateBottomOverlay() =
        facade.updateBottomOverlay()

    override fun hideFieldPanel(animated: Boolean) =
        facade.hideFieldPanel(animated)

    /**
     * The lambda is invoked on each call, before the panel method runs, and if it throws, the
     * exception reaches the caller in the edit flow.
     */
    override fun showFieldPanelForEdit(notify: Boolean, messageObject: MessageObject?) =
        fieldPanel().showFieldPanelForEdit(notify, messageObject)

    override fun updateVisibleRows() =
        facade.updateVisibleRows()

    override fun updatePinnedMessageView(animated: Boolean) =
        facade.updatePinnedMessageView(animated)
}
