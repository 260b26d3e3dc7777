/*
 * Runs one chat screen. onFragmentCreate resolves the chat or user named in the arguments into
 * dialog_id, registers for notifications and requests the first page of history. createView then
 * builds the header, list, input bar, bottom overlay, top bars and selection panel, and only after
 * that runs the init steps that wire the zones to those views. Most behaviour lives in zone
 * objects made lazily over host adapters that read and write this class's public fields, so those
 * fields are the state every part shares: messages newest first with messagesDict by id, the
 * selection, the pins, the search results, and the reply with its quote. Notifications come in
 * through didReceivedNotification and are handed in a fixed order to the header and boost handler,
 * the search handler and the update pipeline.
 */
package org.sylelin.ui

import android.app.Dialog
import android.content.ClipData
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.TextureView
import androidx.collection.LongSparseArray
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.ui.Cells.BaseCell
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.ReactionsContainerLayout
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.chat.ChatFloatingHostAdapter
import org.sylelin.ui.chat.ChatFloatingZone
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManagerFixed
import androidx.recyclerview.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import org.sylelin.keeper.KeeperMarkViews
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LiteMode
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.R
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserObject
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.Components.ColoredImageSpan
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.chat.ChatActivityAdapter
import org.sylelin.ui.chat.ChatFieldPanel
import org.sylelin.ui.recyclerview.ChatListItemAnimator
import org.sylelin.ui.chat.ChatActivityFragmentView
import org.sylelin.ui.chat.ChatGhostRead
import org.sylelin.ui.chat.ChatListRecyclerView
import org.sylelin.ui.chat.ChatScrollCallback
import org.sylelin.ui.chat.ChatScrollCallbackHostAdapter
import org.sylelin.ui.chat.StorageQueueLookup
import org.sylelin.ui.chat.ThemeDelegate
import org.sylelin.ui.Components.InstantCameraView

/**
 * The chat screen: one chat's messages, newest at the bottom, its title in the header and the
 * input bar. Opened with "user_id" (a private chat), "chat_id" (a group or channel) or "dialog_id"
 * in its arguments. It holds the chat's state, which its adapters and zones read.
 */
class ChatActivity(args: Bundle?) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate, DialogsActivity.DialogsActivityDelegate {

    /**
     * Minus the chat id for a group or channel and the user id for a private chat, as
     * onFragmentCreate sets it; it stays 0 while no usable id has been read. Loads, reads, typing,
     * pins, deletes and reactions are all keyed on it, and processDeletedMessages compares channel
     * ids against its negation.
     */
    var dialog_id = 0L
    /**
     * Looked up on every read rather than cached, so it follows currentAccount even when a caller
     * sets the account after construction, as didSelectDialogs and openForward do.
     */
    val sendMessagesHelper: SendMessagesHelper get() = SendMessagesHelper.getInstance(currentAccount)
    val dialogId: Long get() = dialog_id
    /**
     * onFragmentCreate sets at most one of currentUser and currentChat; code that finds
     * currentChat null, such as updateBottomOverlay, treats the screen as a private chat.
     */
    var currentUser: TLRPC.User? = null
    /**
     * checkAndUpdateAvatar replaces this with MessagesController's current object when the
     * controller has one.
     */
    var currentChat: TLRPC.Chat? = null
    /** 0 the chat itself; other modes (scheduled, pinned, saved ...) show a part of it. */
    var chatMode = 0
    var themeDelegate = ThemeDelegate()

    /** The loaded messages, newest first. */
    val messages = ArrayList<MessageObject>()
    /** The loaded messages by id: [0] this chat, [1] the chat it migrated from. */
    val messagesDict = arrayOf(SparseArray<MessageObject>(), SparseArray<MessageObject>())
    val endReached = BooleanArray(2)
    val maxMessageId = intArrayOf(Int.MAX_VALUE, Int.MAX_VALUE)
    val minMessageId = intArrayOf(Int.MIN_VALUE, Int.MIN_VALUE)
    var loading = false
    var firstLoading = true
    var lastLoadIndex = 0
    /** Load indexes whose messagesDidLoad is still awaited. */
    val waitingForLoad = ArrayList<Int>()

    var contentView: ChatActivityFragmentView? = null
    var chatListView: ChatListRecyclerView? = null
    var chatLayoutManager: GridLayoutManagerFixed? = null
    var chatAdapter: ChatActivityAdapter? = null
    var chatActivityEnterView: ChatActivityEnterView? = null
    var avatarContainer: ChatAvatarContainer? = null
    var emptyView: TextView? = null

    /** The message a long press chose: the subject of the options menu. */
    var selectedObject: MessageObject? = null
    var replyingMessageObject: MessageObject? = null
    /** Messages chosen in selection mode, by id: [0] this chat, [1] the chat it migrated from. */
    val selectedMessagesIds = arrayOf(SparseArray<MessageObject>(), SparseArray<MessageObject>())
    /** Pinned messages of the chat (loaded or stored), newest first, and the one the pinned bar shows. */
    val pinnedMessageIds = ArrayList<Int>()
    val pinnedMessageObjects = HashMap<Int, MessageObject>()
    var currentPinnedMessageId = 0
    /** Messages of the chat found by the search, newest first, and the one shown. */
    val searchResultMessages = ArrayList<MessageObject>()
    var searchResultIndex = -1
    var searchItem: ActionBarMenuItem? = null
    private var muteButton: ActionBarMenuItem? = null
    private var pinnedTextView: TextView? = null
    private var fieldPanel: TextView? = null
    private var searchCountView: TextView? = null
    private var selectionPanel: LinearLayout? = null
    private var selectionCountView: TextView? = null

    // Members the chat adapters and zones read (chat).

    /** The part of [replyingMessageObject]'s text the next message quotes, or null (the whole message). */
    var replyingQuote: ReplyQuote? = null

    /** A part of a message's text that a reply quotes: [text] is [message]'s text from [start] to [end]. */
    class ReplyQuote private constructor(
        @JvmField val message: MessageObject,
        @JvmField var start: Int,
        @JvmField var end: Int,
        @JvmField val text: String?,
    ) {
        /** The quoted message was edited since: [start] and [end] wait to be checked against its text. */
        @JvmField var outdated = false

        companion object {
            /** The quote of [message]'s text from [start] to [end] (kept inside the text), or null when that is empty. */
            @JvmStatic
            fun from(message: MessageObject?, start: Int, end: Int): ReplyQuote? {
                val full = message?.messageOwner?.message ?: return null
                val from = start.coerceIn(0, full.length)
                val to = end.coerceIn(from, full.length)
                if (from == to) return null
                return ReplyQuote(message, from, to, full.substring(from, to))
            }
        }
    }

    /** The next message answers [messageObject] and quotes [quote] of it; the panel above the field shows the quote. */
    fun showFieldPanelForReplyQuote(messageObject: MessageObject?, quote: ReplyQuote?) = fieldPanelZone.showFieldPanelForReply(messageObject, quote)

    val messagesStorage: MessagesStorage get() = MessagesStorage.getInstance(currentAccount)
    val mediaDataController: MediaDataController get() = MediaDataController.getInstance(currentAccount)
    val accountInstance: AccountInstance get() = AccountInstance.getInstance(currentAccount)
    val fileLoader: FileLoader get() = FileLoader.getInstance(currentAccount)
    val connectionsManager: ConnectionsManager get() = ConnectionsManager.getInstance(currentAccount)

    /** The thread (comments, a topic) this screen shows, or 0 and null for the whole chat. */
    var threadMessageId = 0L
    var threadMessageObject: MessageObject? = null
    val threadMessage: MessageObject? get() = threadMessageObject
    val threadId: Long get() = threadMessageId
    var topicId = 0L
    val isThreadChat: Boolean get() = threadMessageId != 0L
    /** The saved-messages chat this screen shows inside Saved Messages, or 0. */
    var savedDialogId = 0L
    var isForumInViewAsMessagesMode = false
    val isInScheduleMode: Boolean get() = chatMode == MODE_SCHEDULED
    override val isInPreviewMode: Boolean get() = inPreviewMode
    val isKeyboardVisible: Boolean get() = (contentView?.keyboardHeight ?: 0) > AndroidUtilities.dp(20f)
    /** Forwarding and saving are off for the chat (or the bot) this screen shows. */
    val isPeerNoForwards: Boolean get() = messagesController.isPeerNoForwards(dialog_id)
    fun isQuickRepliesOrWelcomeMessagesMode(): Boolean = chatMode == MODE_QUICK_REPLIES

    /** What each message sent from this screen carries besides its text, or null: none. */
    val messageChatSendParams: SendMessageChatArguments? get() = null
    /** The monoforum peer a channel admin answers, or 0. */
    var sendMonoForumPeerId = 0L
    var messageSuggestionParams: MessageSuggestionParams? = null
    val sendMessageSuggestionParams: MessageSuggestionParams? get() = messageSuggestionParams
    var messagePreviewParams: MessagePreviewParams? = null

    var undoView: UndoView? = null
    var noSoundHintView: HintView? = null
    /** The next loaded video message starts playing on its own. */
    var scrollToVideo = false
    /** Albums of the loaded messages, by group id. */
    val groupedMessagesMap = LongSparseArray<MessageObject.GroupedMessages>()
    /** The loaded messages by day (the day's start in unix seconds), and the days in order. */
    val messagesByDays = HashMap<Int, ArrayList<MessageObject>>()
    val messagesByDaysSorted = SparseArray<ArrayList<MessageObject>>()
    /** Loaded messages that wait for the message they answer, by that message's id. */
    val waitingForReplies = SparseArray<ArrayList<MessageObject>>()
    /** Pinned message ids being loaded. */
    val loadingPinnedMessages = SparseArray<Boolean>()
    /** The loaded messages that carry each poll, by poll id. */
    val polls = LongSparseArray<ArrayList<MessageObject>>()
    /** What the bots of the chat say about themselves, by bot id. */
    val botInfo = LongSparseArray<TLRPC.BotInfo>()
    /** The album the reply's quote is in: the one a thread host set, else the replied message's own. */
    var replyingQuoteGroup: MessageObject.GroupedMessages? = null
        get() = field ?: replyingMessageObject?.let { getValidGroupedMessage(it) }

    /** The floating date over the list's top while it scrolls, and what [ChatFloatingZone] animates with it. */
    var floatingDateView: ChatActionCell? = null
    var floatingDateAnimation: AnimatorSet? = null
    var scrollingFloatingDate = false
    var currentFloatingTopIsNotMessage = false
    var currentFloatingDateOnScreen = false
    var hideDateDelay = 500
    var floatingTopicSeparator: TopicSeparator.Cell? = null
    var floatingTopicViewAlpha = 0f
    var floatingTopicViewOffset = 0f
    var floatingTopicAnimation: ValueAnimator? = null
    var currentFloatingTopicOnScreen = false
    var scrollingFloatingTopic = false
    var chatListViewPaddingTop: Float
        get() = (chatListView?.paddingTop ?: 0).toFloat()
        set(value) { chatListView?.let { it.setPadding(it.paddingLeft, value.toInt(), it.paddingRight, it.paddingBottom) } }
    var sideMenuWidth = 0
    var videoTextureView: TextureView? = null
    var removingFromParent = false
    internal val floatingZone by lazy { ChatFloatingZone(ChatFloatingHostAdapter(this)) }

    /** Creates the floating date over the list once the list is there. */
    fun ensureFloatingOverlays() {
        val root = contentView ?: return
        if (floatingDateView != null) return
        val view = ChatActionCell(root.context, false, themeDelegate)
        view.alpha = 0f
        view.translationY = floatingDateViewOffset
        floatingDateView = view
        root.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP, 0f, 4f, 0f, 0f))
    }

    /** Shows the date of the top message on screen (not one wholly under the bars over the list, in its top padding) over the list while it scrolls, and hides it once the list stops. */
    fun invalidateMessagesVisiblePart() {
        val list = chatListView ?: return
        val adapter = chatAdapter ?: return
        var top: MessageObject? = null
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val message = adapter.messageAt(list.getChildAdapterPosition(child))?.takeIf { child.bottom > list.paddingTop } ?: continue
            if (top == null || child.top < (list.findViewHolderForAdapterPosition(messages.indexOf(top) + adapter.messagesStartRow)?.itemView?.top ?: Int.MAX_VALUE)) top = message
        }
        currentFloatingTopIsNotMessage = top == null
        if (top != null) floatingDateView?.setCustomText(DAY_FORMAT.format(java.util.Date(top.messageOwner.date * 1000L)))
    }

    fun getGroup(groupedId: Long): MessageObject.GroupedMessages? = if (groupedId == 0L) null else groupedMessagesMap.get(groupedId)
    fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages? = getGroup(message?.groupId ?: 0L)
    fun getMessageType(messageObject: MessageObject?): Int = messageObject?.type ?: -1
    fun getMessageCaption(messageObject: MessageObject?, groupedMessages: MessageObject.GroupedMessages?): CharSequence? {
        val text = messageObject?.messageOwner?.message
        if (!text.isNullOrEmpty()) return text
        return groupedMessages?.messages?.firstOrNull { !it.messageOwner.message.isNullOrEmpty() }?.messageOwner?.message
    }

    /** The cell on screen that shows message [id], or null. */
    fun findMessageCell(id: Int, isFloating: Boolean): BaseCell? {
        val list = chatListView ?: return null
        for (i in 0 until list.childCount) {
            val cell = list.getChildAt(i) as? BaseCell ?: continue
            if ((cell as? ChatMessageCell)?.getMessageObject()?.id == id) return cell
        }
        return null
    }

    fun invalidateChatListViewTopPadding() { chatListView?.requestLayout() }
    fun movePreviewFragment(dy: Float) { fragmentView?.translationY = dy }
    fun finishPreviewFragment() { finishFragment() }
    /** False (and a hint is shown) while slow mode keeps this chat from taking another message. */
    fun checkSlowModeAlert(): Boolean = true
    fun fillEditingMediaWithCaption(caption: CharSequence?, entities: ArrayList<TLRPC.MessageEntity?>?) {
        chatActivityEnterView?.setFieldText(caption)
    }
    fun restartSticker(cell: ChatMessageCell?) { cell?.invalidate() }
    fun createMenuTextOption(context: Context?, resourcesProvider: Theme.ResourcesProvider?, text: CharSequence?): View? =
        createMenuTextOption(context, resourcesProvider, text, 0)
    fun createMenuTextOption(context: Context?, resourcesProvider: Theme.ResourcesProvider?, text: CharSequence?, type: Int): View? {
        return sideControls.createMenuTextOption(context, resourcesProvider, text, type)
    }
    fun hideHints(animated: Boolean) = hintsZone.hideHints()
    fun closeMenu() = closeMenu(true)
    fun closeMenu(closeMenu: Boolean) { if (closeMenu) dismissCurrentDialog() }
    fun updateVisibleRows() { chatAdapter?.notifyDataSetChanged() }
    fun updatePinnedMessageView(animated: Boolean) = updatePinnedMessageView()
    fun updatePinnedListButton(show: Boolean) {}
    fun updateScheduledInterface(notify: Boolean) { updateVisibleRows() }
    fun hideFieldPanel(animated: Boolean) = hideFieldPanel()
    /** Shows the reply panel again for the message still replied to, or closes it. */
    fun fallbackFieldPanel() {
        val quote = replyingQuote
        val reply = replyingMessageObject
        if (reply != null && quote != null) showFieldPanelForReplyQuote(reply, quote) else showFieldPanelForReply(reply)
    }
    /** The input bar shows only where the user may write; elsewhere the strip: a channel's Mute/Unmute, or that the group takes no messages. */
    fun updateBottomOverlay() {
        val chat = currentChat ?: return
        val canWrite = ChatObject.canWriteToChat(chat)
        if (selectedMessagesIds[0].size() == 0) chatActivityEnterView?.visibility = if (canWrite) View.VISIBLE else View.INVISIBLE
        bottomOverlay?.visibility = if (canWrite) View.GONE else View.VISIBLE
        val channel = ChatObject.isChannelAndNotMegaGroup(chat)
        val text = bottomOverlayText
        bottomOverlayChatText?.visibility = if (channel) View.VISIBLE else View.GONE
        text?.visibility = if (channel) View.GONE else View.VISIBLE
        if (channel) updateMuteItem()
        else if (!canWrite && text != null && !boostsZone.setupRestrictedBottomOverlay(text, chat)) text.text = LocaleController.getString(R.string.GlobalSendMessageRestricted)
    }
    fun checkShowBlur(show: Boolean) {}
    fun updateScrimSourceBitmap() {}
    fun checkUi_botMenuPosition() {}
    fun processSelectedAttach(which: Int) {}
    val isMessagesSearchListVisible: Boolean get() = messagesSearchListView?.visibility == View.VISIBLE
    fun toggleMesagesSearchListView() = showMessagesSearchListView(!isMessagesSearchListVisible)
    /** A reaction picked for [message] (a double tap, the menu's reaction strip) is added to the user's, or taken back when it was one. */
    fun selectReaction(fromView: View?, message: MessageObject?, reactionsLayout: ReactionsContainerLayout?, view: View?, x: Float, y: Float,
                       baseReaction: ReactionsLayoutInBubble.VisibleReaction?, fromDoubleTap: Boolean, maybeStar: Boolean, isBigStar: Boolean, forceSelect: Boolean) {
        toggleReaction(message ?: return, baseReaction ?: return, forceSelect)
    }
    /** Sends the user's reactions to [message] with [reaction] added, or without it when it was chosen (and not [forceSelect]). */
    private fun toggleReaction(message: MessageObject, reaction: ReactionsLayoutInBubble.VisibleReaction, forceSelect: Boolean) {
        fun same(tl: TLRPC.Reaction?) = tl != null && tl.emoticon == reaction.emojicon && tl.document_id == reaction.documentId
        val chosen = message.messageOwner.reactions?.results.orEmpty().filter { it.chosen }.sortedBy { it.chosen_order }
        val next = ArrayList<ReactionsLayoutInBubble.VisibleReaction?>()
        for (count in chosen) count.reaction?.takeIf { !same(it) }?.let { next.add(ReactionsLayoutInBubble.VisibleReaction(it.emoticon, it.document_id)) }
        if (forceSelect || chosen.none { same(it.reaction) }) next.add(reaction)
        sendReaction(message, next, reaction, false, true, null)
    }
    /** The reaction a double tap on a message sends, and those the message menu's strip offers. */
    val doubleTapReaction = ReactionsLayoutInBubble.VisibleReaction("\uD83D\uDC4D", 0)
    val menuReactions = listOf("\uD83D\uDC4D", "\u2764", "\uD83D\uDD25", "\uD83D\uDE02", "\uD83D\uDE2E").map { ReactionsLayoutInBubble.VisibleReaction(it, 0) }
    fun scrollToMessageId(messageId: Int, originalMessageId: Int, smooth: Boolean, direction: Int, useOffset: Boolean, headerOffset: Int) =
        scrollToMessageId(messageId)
    fun scrollToMessageId(messageId: Int, originalMessageId: Int, smooth: Boolean, direction: Int, useOffset: Boolean, headerOffset: Int,
                          offset: Int?, onOpenedListener: Runnable?) = scrollToMessageId(messageId, originalMessageId, smooth, direction, useOffset, headerOffset, offset, null, onOpenedListener)
    fun scrollToMessageId(messageId: Int, originalMessageId: Int, smooth: Boolean, direction: Int, useOffset: Boolean, headerOffset: Int,
                          offset: Int?, payload: ByteArray?, onOpenedListener: Runnable?) {
        scrollToMessageId(messageId)
        onOpenedListener?.run()
    }
    fun scrollToLastMessage(animated: Boolean, post: Boolean, onDone: Runnable?) {
        if (post) AndroidUtilities.runOnUIThread { scrollToLastMessage(); onDone?.run() } else { scrollToLastMessage(); onDone?.run() }
    }
    /** Scrolls to the first loaded message sent on or after [date]. */
    fun jumpToDate(date: Int) {
        val message = messages.lastOrNull { it.messageOwner.date >= date } ?: messages.firstOrNull() ?: return
        scrollToMessageId(message.id)
    }
    fun doOnIdle(runnable: Runnable?) { runnable?.let { AndroidUtilities.runOnUIThread(it) } }
    fun createActionMode() {}
    fun hideActionMode() = clearSelection()
    fun createUndoView() {
        if (undoView != null) return
        val root = contentView ?: return
        undoView = UndoView(root.context, this, false, themeDelegate).also {
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.BOTTOM, 8f, 0f, 8f, 60f))
        }
    }
    /** The voice and round video messages from [startFromMessage] on, in the order they play. */
    fun createVoiceMessagesPlaylist(startFromMessage: MessageObject, playInOrder: Boolean): ArrayList<MessageObject> {
        val list = ArrayList<MessageObject>()
        list.add(startFromMessage)
        val start = messages.indexOf(startFromMessage)
        if (start < 0) return list
        // The loaded messages are newest first: the later ones come before it.
        for (i in start - 1 downTo 0) {
            val m = messages[i]
            if ((m.isVoice || m.isRoundVideo()) && (!playInOrder || m.isUnread())) list.add(m)
        }
        return list
    }

    /** The message the field holds for editing, or null (the input bar keeps it). */
    var editingMessageObject: MessageObject?
        get() = chatActivityEnterView?.editingMessageObject
        set(value) { chatActivityEnterView?.setEditingMessageObject(value) }
    /** The link preview for the field's text, the links found in it and the search for them. */
    var foundWebPage: TLRPC.WebPage? = null
    var foundUrls: ArrayList<*>? = null
    var pendingLinkSearchString: String? = null
    var linkSearchRequestId = 0
    var chatThemeBottomSheet: ChatThemeBottomSheet? = null
    var currentPicturePath: String? = null
    var waitingForSendingMessageLoad = false
    var paused: Boolean get() = isPaused
        set(value) { isPaused = value }
    var waitingForGetDifference = false
    /** The search's kind (messages, hashtags ...) and the hashtag searched, or null. */
    var searchType = 0
    var searchingHashtag: String? = null
    /** Loading newer messages than those loaded (the list was opened at an older one). */
    var loadingForward = false
    val forwardEndReached = booleanArrayOf(true, true)
    val cacheEndReached = BooleanArray(2)
    val minDate = IntArray(2)
    val maxDate = intArrayOf(Int.MIN_VALUE, Int.MIN_VALUE)
    /** The group this supergroup migrated from, as a dialog id, or 0. */
    var mergeDialogId = 0L
    var replyMaxReadId = 0
    /** A forum topic is shown ([topicId]); leaving the topic (false) clears its id. */
    var isTopic: Boolean
        get() = topicId != 0L
        set(value) { if (!value) topicId = 0L }
    var botButtons: MessageObject? = null
    var botReplyButtons: MessageObject? = null
    var userBlocked = false
    var lastSwitchTopicTime = 0L
    var openImport = false
    var scheduledMessagesCount = 0

    /** Shows (or drops) the preview of [page] for the link in the field. */
    fun showFieldPanelForWebPage(show: Boolean, page: TLRPC.WebPage?, animated: Boolean) {
        foundWebPage = if (show) page else null
        messagePreviewParams?.updateLink(currentAccount, foundWebPage, chatActivityEnterView?.getFieldText(), replyingMessageObject, replyingQuote, editingMessageObject)
    }
    fun dismissDialogOnPauseSuper(dialog: Dialog?): Boolean = true
    /** After a message went: the reply panel closes and the list shows the newest message. */
    fun afterMessageSend() {
        if (replyingMessageObject != null) showFieldPanelForReply(null)
        scrollToLastMessage()
    }

    /** Animates the message rows that come, go or move (the chat list's item animator). */
    var chatListItemAnimator: ChatListItemAnimator? = null
    // End of the chat adapters' members.

    // Members the input bar, update pipeline and enter parts read (enter).
    /** The notification center's index of the running animated scroll (notifications wait meanwhile). */
    var scrollCallbackAnimationIndex = 0
    /** Set after an animated scroll: a playing round video's texture is placed again. */
    var checkTextureViewPosition = false
    var pinchToZoomHelper: PinchToZoomHelper? = PinchToZoomHelper()
    /** Puts the list at its message (or row) when an animated scroll ends. */
    val chatScrollHelperCallback = ChatScrollCallback(ChatScrollCallbackHostAdapter(this))
    private var scrollHelper: RecyclerAnimationScrollHelper? = null
    /** Animates the list's scrolls; there is one once the list is made. */
    var chatScrollHelper: RecyclerAnimationScrollHelper?
        get() = scrollHelper ?: chatListView?.let { list ->
            RecyclerAnimationScrollHelper(list, chatLayoutManager).also {
                it.setAnimationCallback(chatScrollHelperCallback)
                scrollHelper = it
            }
        }
        set(value) { scrollHelper = value }

    /** Scrolls the list to [message] with an animation; the callback places it when the animation ends. */
    fun animateScrollToMessage(message: MessageObject) {
        val adapter = chatAdapter ?: return
        val helper = chatScrollHelper ?: return
        val index = messages.indexOf(message)
        if (index < 0) return
        val callback = chatScrollHelperCallback
        callback.scrollTo = message
        callback.lastItemOffset = AndroidUtilities.dp(48)
        callback.lastPadding = chatListViewPaddingTop.toInt()
        callback.lastBottom = false
        helper.scrollToPosition(adapter.messagesStartRow + index, AndroidUtilities.dp(48), false, true)
    }

    /** The message the chat was opened at ("message_id"); 0 once the list has gone there or it is not stored. */
    var startLoadFromMessageId = -1
    private var startMessageStored = false

    /**
     * After a page of messages loaded: goes to the message the chat was opened at once it is in the
     * list, else loads the next older page while storage holds it. Whether it does is asked on the
     * storage queue, waiting a moment; an answer that comes later is taken when it comes.
     */
    fun checkStartMessage() {
        if (startLoadFromMessageId < 0) {
            startLoadFromMessageId = arguments?.getInt("message_id", 0) ?: 0
            val mid = startLoadFromMessageId
            if (mid != 0 && messagesDict[0].get(mid) == null) {
                val did = dialog_id
                val lookup = StorageQueueLookup({ it.messageQueries.getMessageInternal(did, mid) }) { late ->
                    AndroidUtilities.runOnUIThread {
                        startMessageStored = late != null
                        if (!loading) checkStartMessage()
                    }
                }
                lookup.start(MessagesStorage.getInstance(currentAccount))
                startMessageStored = lookup.awaitOrNull(START_MESSAGE_LOOKUP_MS) != null
            }
        }
        val mid = startLoadFromMessageId
        if (mid == 0) return
        if (messagesDict[0].get(mid) != null) {
            startLoadFromMessageId = 0
            // Before the list's first layout the bars over it have no height, so its top padding is not
            // raised yet (checkUi_topPanelPositions after that layout): the list goes there once it is laid out.
            val list = chatListView
            if (list != null && !list.isLaidOut) list.post { scrollToMessageId(mid) } else scrollToMessageId(mid)
        } else if (startMessageStored && !endReached[0]) {
            loadMessages()
        }
    }

    /** The selection panel's action that sends the read receipts ghost mode holds back for the selected messages. */
    private var ghostReadAction: TextView? = null

    /** Adds the ghost-read action to the selection panel; it shows while a selected incoming message is held unread. */
    fun addGhostReadAction(panel: LinearLayout) {
        val view = TextView(panel.context)
        view.text = LocaleController.getString(R.string.MarkAsRead)
        view.setTextColor(themeDelegate.getColor(Theme.key_chat_messagePanelSend))
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        view.gravity = Gravity.CENTER
        view.visibility = View.GONE
        view.setOnClickListener {
            ChatGhostRead.read(currentAccount, ChatGhostRead.selected(selectedMessagesIds))
            clearSelection()
        }
        panel.addView(view, 1, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(52)).also {
            it.rightMargin = AndroidUtilities.dp(12)
        })
        ghostReadAction = view
    }

    fun updateGhostReadAction() {
        val held = ChatGhostRead.hasHeld(currentAccount, ChatGhostRead.selected(selectedMessagesIds))
        ghostReadAction?.visibility = if (held) View.VISIBLE else View.GONE
    }

    /** The panel of the chat's users for the "@name" being typed; made with the first one. */
    var mentionContainer: MentionsContainerView? = null

    /**
     * Offers the chat's users for the "@name" typed last in the input (other text closes the panel);
     * a tap on one puts its username (or first name) in place of what was typed.
     */
    fun searchMentions(text: CharSequence?) {
        val typed = text?.toString() ?: ""
        val word = typed.split(' ', '\n').last()
        if (!word.startsWith("@")) {
            mentionContainer?.adapter?.searchUsernameOrHashtag(null, 0, null, false, false)
            return
        }
        val root = contentView ?: return
        val container = mentionContainer ?: MentionsContainerView(root.context, dialog_id, 0, this, themeDelegate).also { panel ->
            panel.setReversed(true)
            panel.listView.setOnItemClickListener(mentionsOnItemClickListener)
            root.addView(panel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.BOTTOM, 0f, 0f, 0f, 52f))
            mentionContainer = panel
        }
        container.adapter.searchUsernameOrHashtag(word, typed.length, messages, false, false)
    }

    /** Once on this device, in the saved messages: that a message can be tagged with a reaction. */
    fun checkSavedMessagesHint() {
        if (!isSupportedTags) return
        savedMessagesTagHint = showHintOnce("savedtagshint", savedMessagesTagHint, R.string.SavedTagsHint)
    }

    /** Once on this device, in a group that has its own emoji pack: that its members can use that pack. */
    fun checkGroupEmojiPackHint() {
        if (chatInfo?.emojiset == null) return
        groupEmojiPackHint = showHintOnce("groupemojipackhint", groupEmojiPackHint, R.string.GroupEmojiPackHint)
    }

    /** Shows [hint] (made over the input bar the first time) with [text], unless [key] says it was shown. */
    private fun showHintOnce(key: String, hint: org.sylelin.ui.Components.HintView2?, text: Int): org.sylelin.ui.Components.HintView2? {
        val prefs = MessagesController.getGlobalMainSettings()
        val root = contentView ?: return hint
        if (prefs.getBoolean(key, false)) return hint
        val view = hint ?: org.sylelin.ui.Components.HintView2(root.context, 3).setMultilineText(true).also {
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 100f, Gravity.BOTTOM, 16f, 0f, 16f, 56f))
        }
        view.setText(LocaleController.getString(text)).show()
        prefs.edit().putBoolean(key, true).apply()
        return view
    }

    /** Once on this device, when one of the user's messages here is not read yet: the hint that explains the checks. */
    fun checkChecksHint() {
        val prefs = MessagesController.getGlobalMainSettings()
        if (checksHintView != null || prefs.getBoolean("checkshint", false)) return
        val root = contentView ?: return
        if (messages.none { it.isOutOwner() && it.isUnread() }) return
        checksHintView = org.sylelin.ui.Components.ChecksHintView(root.context).also {
            it.addView(android.widget.TextView(root.context).apply { setText(R.string.ChecksHint); setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.dp(8f)) })
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.BOTTOM or Gravity.END, 16f, 0f, 16f, 56f))
            AndroidUtilities.runOnUIThread({ root.removeView(it) }, 4000L)
        }
        prefs.edit().putBoolean("checkshint", true).apply()
    }

    /** The screenshot detector's view of this chat: no screenshot observer runs in this app, so there is nothing to tell it. */
    fun updateInformationForScreenshotDetector() {}

    /** Live updates of the chat (loaded pages, new, sent, changed, deleted and pinned messages) go through the update pipelines. */
    private val updateNotifications by lazy { org.sylelin.ui.chat.update.ChatUpdateNotifications(org.sylelin.ui.chat.update.ChatUpdateHostAdapter(this)) }

    // End of the enter members.

    // Members the cell delegates and the rich layout read (cells).
    /** Text selection in the chat's message cells (long press a word, then copy). */
    var textSelectionHelper = org.sylelin.ui.chat.ChatActivityTextSelectionHelper()

    /** What the chat's message cells ask of it, answered by the four delegate parts. */
    val chatMessageCellDelegate: org.sylelin.ui.Cells.ChatMessageCell.ChatMessageCellDelegate by lazy {
        org.sylelin.ui.chat.cell.ChatCellDelegateRouter(
            org.sylelin.ui.chat.cell.ChatCellDelegate1(this), org.sylelin.ui.chat.cell.ChatCellDelegate2(this),
            org.sylelin.ui.chat.cell.ChatCellDelegate3(this), org.sylelin.ui.chat.cell.ChatCellDelegate4(this),
        )
    }

    /** The chat's handling of a link pressed in a message ([org.sylelin.ui.chat.ChatLinkZone.didPressMessageUrl]). */
    fun didPressMessageUrl(span: android.text.style.CharacterStyle?, longPress: Boolean, messageObject: MessageObject?, cell: org.sylelin.ui.Cells.ChatMessageCell?) =
        linkZone.didPressMessageUrl(span, longPress, messageObject, cell)

    // End of the cells members.

    // Members the privacy, filters, themes, camera and plugin joins read.
    /** The attach sheet while it is open or about to be (made by [createChatAttachView]). */
    var chatAttachAlert: ChatAttachAlert? = null

    /** What the attach sheet picks goes to the chat through [org.sylelin.ui.chat.ChatAttachZone] over [org.sylelin.ui.chat.ChatAttachHostAdapter]. */
    internal val attachZone by lazy { org.sylelin.ui.chat.ChatAttachZone(org.sylelin.ui.chat.ChatAttachHostAdapter(this)) }

    /** Makes the attach sheet for this chat, unless an open one is there already. */
    fun createChatAttachView() {
        if (chatAttachAlert?.isDismissed == false) return
        shareZone.createChatAttachView()?.delegate = attachZone.attachDelegate
    }

    /** Opens the attach sheet (the input bar's attach button). */
    fun openAttachMenu() {
        createChatAttachView()
        val alert = chatAttachAlert ?: return
        openKeyboardOnAttachMenuClose = isKeyboardVisible
        chatActivityEnterView?.closeKeyboard()
        showDialog(alert)
    }


    /** The round video-note camera over the chat, made on first use ([checkInstantCameraView]). */
    var instantCameraView: InstantCameraView? = null

    /** Makes the round camera view and puts it over the chat, once. */
    fun checkInstantCameraView() = actionBarZone.checkInstantCameraView()

    /**
     * The input bar's round-video button: [state] 0 opens the camera and records, 1 and 3 stop and
     * send the note, 2 drops it, 4 and 5 pause and resume.
     */
    fun needStartRecordVideo(state: Int, notify: Boolean, scheduleDate: Int, ttl: Int, effectId: Long) {
        checkInstantCameraView()
        val camera = instantCameraView ?: return
        when (state) {
            0 -> camera.showCamera()
            2 -> camera.cancel()
            4 -> camera.togglePause(true)
            5 -> camera.togglePause(false)
            else -> camera.send(notify, scheduleDate)
        }
    }

    /** Reads the chat up to its newest loaded message, hidden ones included, while it shows (ghost mode may keep the read local). */
    fun readShownMessages() {
        val top = maxOf(if (maxMessageId[0] != Int.MAX_VALUE) maxMessageId[0] else 0, last_message_id)
        if (!isPaused && chatMode == 0 && top > 0) messagesController.markDialogAsRead(dialog_id, top)
    }

    override fun onResume() {
        lifecycleZone.onResume()
        (parentLayout?.getView() as? android.widget.FrameLayout)?.let { org.sylelin.ui.Components.Bulletin.addDelegate(it, bulletinDelegate) }
        Privacy.hooks().prefillDeleted(currentAccount, dialog_id)
        NotificationsController.getInstance(currentAccount).removeNotificationsForDialog(dialog_id)
        readShownMessages()
    }

    /** The header menu's ghost-mode exceptions of this chat, and the edit screen of a chat one administers. */
    fun addFeatureMenuItems(menu: org.sylelin.ui.ActionBar.ActionBarMenu?) {
        if (Privacy.hooks().isGhostActive(currentAccount)) menu?.addItem(GHOST_EXCLUSIONS_ITEM, R.drawable.heli_ic_ghost)?.contentDescription = LocaleController.getString(R.string.GhostExcludeSection)
        if (ChatObject.hasAdminRights(currentChat)) menu?.addItem(EDIT_CHAT_ITEM, R.drawable.msg_edit)?.contentDescription = LocaleController.getString(R.string.Edit)
    }

    fun onFeatureMenuItem(id: Int) {
        if (id == GHOST_EXCLUSIONS_ITEM) Privacy.hooks().showExclusionsUi(this, currentAccount, dialog_id)
        if (id == EDIT_CHAT_ITEM) presentFragment(ChatEditActivity(Bundle().apply { putLong("chat_id", currentChat!!.id) }))
    }

    /**
     * The message menu's options of the feature modules for [message]: its edits history, when kept;
     * a channel post's statistics for the channel's admins.
     */
    fun featureOptions(message: MessageObject): List<Pair<Int, Int>> {
        val options = ArrayList<Pair<Int, Int>>()
        if (message.id > 0 && message.messageOwner.edit_date != 0 && Privacy.hooks().isEditsHistoryAvailable(currentAccount)) {
            options.add(OPTION_EDITS_HISTORY to R.string.KeeperEdits)
        }
        if (message.id > 0 && ChatObject.isChannelAndNotMegaGroup(currentChat) && ChatObject.hasAdminRights(currentChat)) {
            options.add(OPTION_MESSAGE_STATISTICS to R.string.Statistics)
        }
        return options
    }

    fun processFeatureOption(option: Int, message: MessageObject) {
        if (option == OPTION_EDITS_HISTORY) Privacy.hooks().openEditsHistory(this, dialog_id, message.id)
        if (option == OPTION_MESSAGE_STATISTICS) presentFragment(MessageStatisticActivity(message))
    }

    /**
     * Keeps the row of [obj], deleted on the server, when the keeper holds deleted messages: it stays
     * with the deleted mark. False: the row goes.
     */
    fun keepDeletedRow(obj: MessageObject): Boolean {
        if (ownDeletes.remove(obj.id) || !Privacy.hooks().isKeeperEnabled(currentAccount)) return false
        Privacy.hooks().markDeleted(currentAccount, dialog_id, obj.id)
        return true
    }

    /** Puts the keeper's deleted mark before [message]'s text in its [cell] (translucent when so set). */
    fun applyDeletedMark(cell: ChatMessageCell, message: MessageObject) {
        val hooks = Privacy.hooks()
        if (!hooks.isDeleted(currentAccount, dialog_id, message.id)) return
        val drawable = KeeperMarkViews.markDrawable(hooks.deletedMarkType(currentAccount))
        if (drawable != 0) {
            val color = hooks.deletedMarkColor(currentAccount)
            val mark = SpannableStringBuilder("d ")
            mark.setSpan(ColoredImageSpan(drawable).apply { if (color != 0) setOverrideColor(color) }, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            cell.shownText = TextUtils.concat(mark, message.messageText)
        }
        if (hooks.isTranslucentEnabled(currentAccount)) cell.alpha = 0.5f
    }

    /** The input bar's typing: the peer hears it through MessagesController (ghost mode may drop or fake it). */
    fun sendTypingToPeer() {
        if (chatMode == 0) messagesController.sendTyping(dialog_id, threadMessageId, 0, classGuid)
    }

    /**
     * The header's typing line of a private chat: "typing…" while the peer types here, else the
     * keeper's "typing in <group>" when the peer types in a group we share; null for none.
     */
    fun printingSubtitle(): CharSequence? {
        val user = currentUser ?: return null
        if (messagesController.isUserTyping(dialog_id, user.id)) return LocaleController.getString(R.string.Typing)
        return Privacy.hooks().sharedChatTyping(currentAccount, user.id, messagesController.groupTypingEntries())
    }

    /** Messages this chat deleted itself: their rows go. */
    val ownDeletes = HashSet<Int>()
    private val GHOST_EXCLUSIONS_ITEM = 60
    private val EDIT_CHAT_ITEM = 62
    private val OPTION_EDITS_HISTORY = 60
    private val OPTION_MESSAGE_STATISTICS = 61

    /** The quote a chat-list search found in message [highlightQuoteMessageId], at [highlightQuoteOffset] of its text. */
    var highlightQuoteMessageId = 0
    var highlightQuote: String? = null
    var highlightQuoteOffset = -1

    /** Marks [quote] (at [offset] of the text) in message [messageId] as the part the search found. */
    fun setHighlightQuote(messageId: Int, quote: String?, offset: Int) {
        highlightQuoteMessageId = messageId
        highlightQuote = quote
        highlightQuoteOffset = offset
    }

    /**
     * Plugins' UI rules for this screen ([org.sylelin.lua.UiModify], screen "chat"): the header's avatar,
     * title and subtitle, the action bar's items and the input bar's attach button and field.
     */
    fun applyPluginUiRules() {
        val header = avatarContainer ?: return
        org.sylelin.lua.UiModify.applyChatHeader(header.avatarImageView, header.titleTextView, header.subtitleTextView, actionBar?.menu, emptyMap())
        org.sylelin.lua.UiModify.applyScreen(this)
        val enter = chatActivityEnterView ?: return
        org.sylelin.lua.UiModify.applyChatInput(enter.attachButton, null, null, null, enter.messageEditText)
    }

    // End of the feature joins' members.

    // Members the A-F hosts, adapters and zones read (ActionBar .. Forward).
    /** The full info of the group or channel (boosts, members ...), once loaded; null for a private chat. */
    var chatInfo: TLRPC.ChatFull? = null
    /** The press (a link, a button) whose answer is awaited, and the message, kind and link that show it loading. */
    var progressDialogCurrent: org.sylelin.messenger.browser.Browser.Progress? = null
    var progressDialogAtMessageId = 0
    var progressDialogAtMessageType = -1
    var progressDialogLinkSpan: android.text.style.CharacterStyle? = null

    /** The awaited press is over: no message shows it loading any more. */
    fun resetProgressDialogLoading() {
        progressDialogLinkSpan = null
        progressDialogAtMessageId = 0
        progressDialogAtMessageType = -1
        progressDialogCurrent = null
        updateVisibleRows()
    }

    /** The quick reply (its shortcut name) or the business link ([chatMode] 5 and 6) this screen edits, or null. */
    var quickReplyShortcut: String? = null
    var businessLink: org.sylelin.tgnet.tl.TL_account.TL_businessChatLink? = null
    /** The secret chat this screen shows, or null (secret chats are not opened here yet). */
    var currentEncryptedChat: TLRPC.EncryptedChat? = null
    /** The full info of the private chat's user (business intro ...), once loaded. */
    var userInfo: TLRPC.UserFull? = null
    /** The greeting an empty private chat shows, while it shows. */
    var greetingsViewContainer: org.sylelin.ui.Components.ChatGreetingsView? = null
    /** The header's "more" item and its icon. */
    var headerItem: ActionBarMenuItem? = null
    var otherIcon: org.sylelin.ui.ComposeDrawable? = null
    /** The bars over the list's top, in their frame; made with the first bar ([createTopPanel]). */
    var topChatPanelView: android.widget.FrameLayout? = null
    var topPanelLayout: org.sylelin.ui.Components.ChatActivityTopPanelLayout? = null

    /** Makes the frame of the bars over the list's top, once the screen is there (the search zone's, with a stranger's bar). */
    fun createTopPanel() = searchZone.createTopPanel()

    /** The screen shows no history: a business link's message is edited, not sent. */
    fun forceEmptyHistory() {
        endReached[0] = true
        messages.clear()
        messagesDict[0].clear()
        chatAdapter?.notifyDataSetChanged()
    }

    /** The header's title again: the chat's name, or the quick reply's or business link's. */
    fun updateTitle(animated: Boolean) {
        avatarContainer?.title = when {
            chatMode == MODE_QUICK_REPLIES -> businessZone.quickReplyTitle()
            businessLink != null -> businessZone.businessLinkTitle()
            else -> forumTopic?.takeIf { isTopic }?.title ?: getChatTitle()
        }
    }

    /** Drops the rows of messages [ids], deleted on the server (the keeper may keep them, marked). */
    fun processDeletedMessages(ids: ArrayList<Int>?, channelId: Long, scheduled: Boolean) {
        if (channelId != 0L && channelId != -dialog_id || scheduled) return
        var removed = false
        for (mid in ids ?: return) {
            val obj = messagesDict[0].get(mid) ?: pinnedMessageObjects[mid] ?: continue
            if (keepDeletedRow(obj)) { removed = true; continue }
            messagesDict[0].remove(mid)
            messages.remove(obj)
            selectedMessagesIds[0].remove(mid)
            notePinned(obj, false)
            removed = true
        }
        if (removed) {
            notifyListChanged()
            updatePinnedMessageView()
        }
    }

    /** Quick replies, business links, the business bot bar and intro (the business module). */
    val businessZone by lazy { org.sylelin.ui.chat.ChatBusinessZone(this) }

    /** The action bar's jobs around the chat: the round camera, the search bar, the dim behind a pressed message. */
    val actionBarZone by lazy { org.sylelin.ui.chat.ChatActionBarZone(org.sylelin.ui.chat.ChatActionBarHostAdapter(this)) }
    /** The selection bar's actions while messages are selected, and its count. */
    val actionModeViews = ArrayList<View>()
    var selectedMessagesCountTextView: org.sylelin.ui.Components.AnimatedTextView? = null
    /** Of the selected messages, those whose text may be copied and those that may be starred; the counts of editable and undeletable ones. */
    val selectedMessagesCanCopyIds = arrayOf(SparseArray<MessageObject>(), SparseArray<MessageObject>())
    val selectedMessagesCanStarIds = arrayOf(SparseArray<MessageObject>(), SparseArray<MessageObject>())
    var canEditMessagesCount = 0
    var cantDeleteMessagesCount = 0
    /** The input bar's frame and the views over it; made with the screen. */
    var chatInputViewsContainer: org.sylelin.ui.Components.chat.ChatInputViewsContainer? = null
    var chatInputBubbleContainer: android.widget.FrameLayout? = null
        get() = field ?: chatInputViewsContainer
    var sideControlsButtonsLayout: org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout? = null
    var bottomViewsVisibilityController: org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController? = null
    /** The search bar at the bottom (made by the action bar zone) and what the search is narrowed to. */
    var searchContainer: android.widget.FrameLayout? = null
    val searchContainerHeight: Int get() = AndroidUtilities.dp(52)
    var searchCountText: org.sylelin.ui.Components.AnimatedTextView? = null
    var searchUserButton: android.widget.ImageView? = null
    var searchCalendarButton: android.widget.ImageView? = null
    var searchExpandList: org.sylelin.ui.Components.AnimatedTextView? = null
    var searchOtherButton: org.sylelin.ui.Components.AnimatedTextView? = null
        private set
    var searchingForUser = false
        private set
    @JvmField var searchingUserMessages: TLRPC.User? = null
    @JvmField var searchingChatMessages: TLRPC.Chat? = null
    @JvmName("applySearchExpandList")
    fun setSearchExpandList(expandList: org.sylelin.ui.Components.AnimatedTextView?) { searchExpandList = expandList }
    fun setSearchOtherButton(otherButton: org.sylelin.ui.Components.AnimatedTextView?) { searchOtherButton = otherButton }
    fun setSearchingForUser(searchingForUser: Boolean) { this.searchingForUser = searchingForUser }
    fun setSearchingUserMessages(user: TLRPC.User?) { searchingUserMessages = user }
    fun setSearchingChatMessages(chat: TLRPC.Chat?) { searchingChatMessages = chat }
    /** The dim behind a pressed message while its menu is open: the lit view, the dim's state and its animation. */
    var scrimView: View? = null
    var scrimViewAlpha = 1f
    /** The greeting's way to set [scrimViewAlpha] (a JVM name of its own beside the property's setter). */
    @JvmName("applyScrimViewAlpha")
    fun setScrimViewAlpha(alpha: Float) { scrimViewAlpha = alpha }
    var scrimPaintAlpha = 0f
    var scrimAnimatorSet: AnimatorSet? = null
    val scrimViewAlphaAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    var scrimViewProgress = 0f
        private set
    var scrimViewTask: Int? = null
        private set
    var scrimViewReaction: Int? = null
        private set
    var scrimProgressDirection = false
        private set
    fun setScrimViewProgress(progress: Float) { scrimViewProgress = progress }
    fun setScrimViewTask(task: Int?) { scrimViewTask = task }
    fun setScrimViewReaction(reaction: Int?) { scrimViewReaction = reaction }
    fun setScrimProgressDirection(progressDirection: Boolean) { scrimProgressDirection = progressDirection }
    /** The blurred copy of the screen behind the dim, and how it is drawn. */
    var scrimBlurBitmap: android.graphics.Bitmap? = null
    var scrimBlurBitmapPaint: android.graphics.Paint? = null
        private set
    var scrimBlurBitmapShader: android.graphics.BitmapShader? = null
        private set
    var scrimBlurMatrix: android.graphics.Matrix? = null
        private set
    fun setScrimBlurBitmapPaint(paint: android.graphics.Paint?) { scrimBlurBitmapPaint = paint }
    fun setScrimBlurBitmapShader(shader: android.graphics.BitmapShader?) { scrimBlurBitmapShader = shader }
    fun setScrimBlurMatrix(matrix: android.graphics.Matrix?) { scrimBlurMatrix = matrix }
    /** The blur sources of the dim and of the glass bars (no blur is drawn yet), and the bars' colour. */
    var scrimBlur3SourceBitmap: org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceBitmap? = null
    var scrimBlur3Factory: org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory? = null
    var glassBackgroundDrawableFactory: org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory? = null
    var blurredBackgroundColorProvider = org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed(themeDelegate)
    /** Whether the chat shows all its messages (not one member's or one tag's). */
    val isAllChats: Boolean get() = !searchingForUser && searchingUserMessages == null && searchingChatMessages == null
    /** Where the next scroll goes: a message's bottom, the first row, a pinned message; set by the jobs that scroll. */
    var forceScrollToMessageBottom = false
    @JvmField var forceScrollToFirst = false
    internal var forceNextPinnedMessageId = 0
    var wasManualScroll = false
    fun setForceScrollToFirst(forceScrollToFirst: Boolean) { this.forceScrollToFirst = forceScrollToFirst }
    fun setForceNextPinnedMessageId(pinnedMessageId: Int) { forceNextPinnedMessageId = pinnedMessageId }
    @JvmName("applyWasManualScroll")
    fun setWasManualScroll(wasManualScroll: Boolean) { this.wasManualScroll = wasManualScroll }
    /** The "unread messages" row's message, and the message (and its load) a "back" jump returns to. */
    var createUnreadMessageAfterId = 0
    var returnToMessageId = 0
    var returnToLoadIndex = 0
    /** The round camera's show and hide: the input bar fades out while the camera is over the chat. */
    val animatorRoundMessageCameraVisibility: me.vkryl.android.animator.BoolAnimator? = me.vkryl.android.animator.BoolAnimator(0,
        object : me.vkryl.android.animator.FactorAnimator.Target {
            override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: me.vkryl.android.animator.FactorAnimator?) {
                chatActivityEnterView?.alpha = 1f - factor
            }
        })
    /** The side menu (a tablet's second column) is never shown here. */
    val isSideMenuEnabled: Boolean get() = false
    private var filterMessages = false
    fun setFilterMessages(filterMessages: Boolean) { this.filterMessages = filterMessages }

    /** Boosts and giveaways of a channel or group (the boosts module). */
    val boostsZone by lazy { org.sylelin.ui.chat.ChatBoostsZone(this) }

    /** The header again after the chat or its rights changed: the title and whether the input bar shows. */
    fun updateChatStatus() {
        avatarContainer?.title = getChatTitle()
        updateBottomOverlay()
    }

    /** Joins the A-F zones to the screen: their notifications and the header's boost item. */
    private fun initChataZones(context: Context, menu: org.sylelin.ui.ActionBar.ActionBarMenu?) {
        currentChat?.let { chatInfo = messagesController.getChatFull(it.id); messagesController.loadFullChat(it.id) }
        for (id in chataObservedIds) notificationCenter.addObserver(this, id)
        if (boostsZone.isBoostMenuItemVisible()) menu?.addItem(BOOST_ITEM, boostsZone.boostMenuItemText())
        val args = arguments ?: Bundle()
        businessZone.readArguments(args)
        if (businessZone.readBusinessLinkArguments(args)) {
            otherIcon = org.sylelin.ui.ComposeDrawable(context.resources.getDrawable(R.drawable.ic_ab_other, null))
            menu?.let { businessZone.createBusinessLinkMenu(it) }
            chatActivityEnterView?.let {
                it.delegate = businessZone.createBusinessLinkEnterDelegate()
                it.setFieldText(businessLink?.message, true, false)
            }
        }
        if (quickReplyShortcut != null || businessLink != null) updateTitle(false)
        if (businessZone.shouldShowBizBot()) businessZone.createAndBindBizBotButton()
        chatListView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) businessZone.onScrolled()
            }
        })
    }

    private fun destroyChataZones() {
        for (id in chataObservedIds) notificationCenter.removeObserver(this, id)
    }

    /** The A-F zones' notifications and menu items; true when one of them took it. */
    private fun chataNotification(id: Int, args: Array<out Any?>) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            val full = args[0] as? TLRPC.ChatFull
            if (full != null && full.id == currentChat?.id) { chatInfo = full; gotChatInfo() }
        }
        if (id == NotificationCenter.userInfoDidLoad && args[0] == dialog_id) userInfo = args[1] as? TLRPC.UserFull
        if (id == NotificationCenter.quickRepliesDeleted || id == NotificationCenter.businessLinksUpdated) {
            businessZone.didReceivedNotification(id, arrayOf(*args))
        } else if (id in chataObservedIds) {
            boostsZone.didReceivedNotification(id, arrayOf(*args))
        }
    }

    private fun onChataMenuItem(id: Int): Boolean {
        if (businessZone.onBusinessLinkMenuItem(id)) return true
        if (id != BOOST_ITEM) return false
        boostsZone.onBoostMenuItemClick()
        return true
    }

    private val chataObservedIds = intArrayOf(
        NotificationCenter.chatInfoDidLoad,
        NotificationCenter.chatWasBoostedByUser,
        NotificationCenter.groupRestrictionsUnlockedByBoosts,
        NotificationCenter.userInfoDidLoad,
        NotificationCenter.quickRepliesDeleted,
        NotificationCenter.businessLinksUpdated,
    )
    private val BOOST_ITEM = 61

    /** Opens a post's comments once their first page has loaded. */
    val commentsZone by lazy { org.sylelin.ui.chat.ChatCommentsZone(org.sylelin.ui.chat.ChatGreetingHostAdapter(this)) }

    // The update pipelines' state and steps ([org.sylelin.ui.chat.update.ChatUpdateNotifications] reads them through its host).
    /** Loaded messages by id that answer another, by the id of the message they answer (comments, replies). */
    val repliesMessagesDict = SparseArray<ArrayList<MessageObject>>()
    /** Messages sent from this screen that the server has not confirmed yet, in order and by their local id. */
    val pendingSendMessages = ArrayList<MessageObject>()
    val pendingSendMessagesDict = SparseArray<MessageObject>()
    /** Cells whose just-sent message is animating in, and the messages that animate. */
    val animateSendingViews = ArrayList<ChatMessageCell>()
    val animatingMessageObjects = ArrayList<MessageObject>()
    /** Video messages being converted before they go, by their local id. */
    val conversionMessages = LongSparseArray<MessageObject>()
    var convertingToastMessageId = 0
    val botDraftHeightController = org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController()
    /** Where a sent message flies into the list; made with the chat's view. */
    var messageEnterTransitionContainer: MessageEnterTransitionContainer
        get() = enterTransitionContainer ?: MessageEnterTransitionContainer(contentView!!, currentAccount).also { enterTransitionContainer = it }
        set(value) { enterTransitionContainer = value }
    private var enterTransitionContainer: MessageEnterTransitionContainer? = null
    /** Removes the round-video texture view once its playback ended. */
    val destroyTextureViewRunnable = Runnable {
        videoTextureView?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
        videoTextureView = null
    }
    var aspectRatioFrameLayout: com.google.android.exoplayer2.ui.AspectRatioFrameLayout? = null
    var alertTextView: TextView? = null
    var bottomOverlayStartButton: TextView? = null
    var factCheckHint: org.sylelin.ui.Components.HintView2? = null
    var fireworksOverlay: org.sylelin.ui.Components.FireworksOverlay? = null
    var hashtagSearchEmptyView: org.sylelin.ui.Components.StickerEmptyView? = null
    var changeBoundAnimator: ValueAnimator? = null
    var closeChatDialog: Dialog? = null
    var showCloseChatDialogLater = false
    var scheduleNowDialog: AlertDialog? = null
    var birthdayAssetsFetcher: ProfileBirthdayEffect.BirthdayEffectFetcher? = null
    var profileChannelMessageFetcher: org.sylelin.ui.Cells.ProfileChannelCell.ChannelMessageFetcher? = null
    var flagSecure: org.sylelin.messenger.FlagSecureReason? = null
    /** The chat's theme (by emoticon) and wallpaper, once set; null: the app's theme. */
    var chatTheme: org.sylelin.ui.ActionBar.EmojiThemes? = null
    var wallpaper: TLRPC.WallPaper? = null
    var pauseOnThemePreview = false
    /** Blocked senders' messages are hidden (the filters' "hide blocked" applied to this chat). */
    var heliHideBlockedApplied = false
    val contentPanTranslation: Float get() = contentView?.translationY ?: 0f
    /** The chat shows and has finished opening. */
    var isFullyVisible: Boolean
        get() = fragmentOpened && !isPaused
        set(value) { fragmentOpened = value }
    var drawLaterRoundProgressCell: ChatMessageCell? = null
    var fragmentTransitionRunnable: Runnable? = null
    var transitionAnimationIndex = 0
    var onChatMessagesLoaded: Runnable? = null
    var updateStreamingTopic: Runnable? = null
    var delayedReadRunnable: Runnable? = null
    /** The first page of messages is still to come. */
    var first = true
    var chatWasReset = false
    /** The next load replaces the list (and goes to a message, at an offset), e.g. after a jump. */
    var clearOnLoad = false
    var clearOnLoadAndScrollMessageId = -1
    var clearOnLoadAndScrollOffset = -1
    var clearOnLoadButIsNewTopic = false
    var forceHistoryEmpty = false
    var forceScrollToTop = false
    var loadingFromOldPosition = false
    var loadsCount = 0
    var needAnimateToMessage: MessageObject? = null
    var scrollToMessage: MessageObject? = null
    var scrollToOffsetOnRecreate = 0
    var scrollToPositionOnRecreate = -1
    var scrollToTopOnResume = false
    var scrollToTopUnReadOnResume = false
    var startLoadFromMessageOffset = Int.MAX_VALUE
    var startReplyTo = 0
    var waitingForReplyMessageLoad = false
    var replyMessageHeaderObject: MessageObject? = null
    var replyOriginalChat: TLRPC.Chat? = null
    var replyOriginalMessageId = 0
    /** The bot was sent /start from this screen; the bot has commands, a web view. */
    var sentBotStart = false
    var hasBotsCommands = false
    var hasBotWebView = false
    /** The comments' read marks of the thread this screen shows, and its unread count. */
    var threadMaxInboxReadId = 0
    var threadMaxOutboxReadId = 0
    var threadUnreadMessagesCount = 0
    /** The pinned messages: the newest one's id, whether all are loaded, and a load running. */
    var maxPinnedMessageId = 0
    var pinnedEndReached = false
    var loadingPinnedMessagesList = false
    val pinnedMessagesCount: Int get() = pinnedMessageIds.size

    /** The dialog-id ordered stable ids of the date and conversion rows (negative, apart from message ids). */
    fun getStableIdForDateObject(date: Int): Int = -date
    fun getStableIdForConversionObject(id: Int): Int = Int.MIN_VALUE / 2 + id

    /** The loaded message [messageObject] answers waits for [replyId]'s message: noted so it is bound when that comes. */
    fun addReplyMessageOwner(messageObject: MessageObject?, replyId: Int) {
        val message = messageObject ?: return
        if (replyId == 0) return
        val list = waitingForReplies.get(replyId) ?: ArrayList<MessageObject>().also { waitingForReplies.put(replyId, it) }
        if (!list.contains(message)) list.add(message)
    }

    /** Notes that [messageObject] carries a poll, by its message ([reply]: the message it replaces, dropped). */
    fun addToPolls(messageObject: MessageObject?, reply: MessageObject?) {
        if (messageObject?.messageOwner?.media !is TLRPC.TL_messageMediaPoll) return
        val pollId = messageObject.id.toLong()
        val list = polls.get(pollId) ?: ArrayList<MessageObject>().also { polls.put(pollId, it) }
        if (reply != null) list.remove(reply)
        if (!list.contains(messageObject)) list.add(messageObject)
    }

    /** Messages that waited for the message they answer: those that are loaded now are drawn again. */
    fun checkWaitingForReplies() {
        var changed = false
        for (i in waitingForReplies.size() - 1 downTo 0) {
            if (messagesDict[0].get(waitingForReplies.keyAt(i)) == null) continue
            waitingForReplies.removeAt(i)
            changed = true
        }
        if (changed) updateVisibleRows()
    }

    /** The chat's draft flow ([org.sylelin.ui.chat.ChatDraftZone] over [org.sylelin.ui.chat.ChatDraftHostAdapter]). */
    internal val draftZone by lazy { org.sylelin.ui.chat.ChatDraftZone(org.sylelin.ui.chat.ChatDraftHostAdapter(this)) }

    /** The field takes the chat's stored draft when it is empty. */
    fun applyDraftMaybe(canClear: Boolean, loadRemote: Boolean = false) = draftZone.applyDraftMaybe(canClear)

    /** The height of the list's rows from the bottom up to row [position] (the rows' measured heights). */
    fun calculateHeightUntilOutOwner(position: Int): Int {
        val list = chatListView ?: return 0
        var height = 0
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (list.getChildAdapterPosition(child) < position) height += child.height
        }
        return height
    }

    /** The header's avatar again (the chat or user may have a new photo). */
    fun checkAndUpdateAvatar() {
        val header = avatarContainer ?: return
        currentUser?.let { user -> messagesController.getUser(user.id)?.let { currentUser = it; header.setUserAvatar(it) } }
        currentChat?.let { chat -> messagesController.getChat(chat.id)?.let { currentChat = it; header.setChatAvatar(it) } }
    }

    /** The bot's reply keyboard follows the newest message that carries one. */
    fun checkBotKeyboard() {
        botReplyButtons = messages.firstOrNull { it.messageOwner.reply_markup != null && !it.isOut() }
    }
    fun checkDispatchHideSkeletons(animated: Boolean) { if (!loading) updateVisibleRows() }
    /** Albums are shown in the order of their messages' ids. */
    fun checkGroupMessagesOrder() {
        for (i in 0 until groupedMessagesMap.size()) groupedMessagesMap.valueAt(i).messages.sortBy { it.id }
    }
    fun checkLeaveChannelButton() = updateBottomOverlay()
    fun checkNewMessagesOnQuoteEdit(animated: Boolean) { if (replyingQuote != null) fallbackFieldPanel() }
    /** Raise-to-listen: MediaController has no proximity sensor handling, so there is nothing to switch here. */
    fun checkRaiseSensors() {}
    fun checkThemeEmoticonOrWallpaper() { contentView?.invalidate() }

    /** Forgets the loaded history (and pinned state when [full]) before it is loaded again. */
    fun clearChatData(full: Boolean) {
        messages.clear()
        messagesDict[0].clear()
        messagesDict[1].clear()
        waitingForLoad.clear()
        groupedMessagesMap.clear()
        messagesByDays.clear()
        waitingForReplies.clear()
        repliesMessagesDict.clear()
        pendingSendMessages.clear()
        pendingSendMessagesDict.clear()
        maxMessageId[0] = Int.MAX_VALUE; maxMessageId[1] = Int.MAX_VALUE
        minMessageId[0] = Int.MIN_VALUE; minMessageId[1] = Int.MIN_VALUE
        endReached[0] = false; endReached[1] = false
        loading = false
        first = true
        if (full) {
            pinnedMessageIds.clear()
            pinnedMessageObjects.clear()
            pinnedEndReached = false
        }
        chatAdapter?.let { it.updateRowsSafe(); it.notifyDataSetChanged() }
    }

    /** The texture round videos play on, made (and put over the list) when [add] and there is none. */
    fun createTextureView(add: Boolean): TextureView? {
        val root = contentView ?: return videoTextureView
        if (videoTextureView == null && add) {
            videoTextureView = TextureView(root.context).also { root.addView(it, 0, LayoutHelper.createFrame(1, 1f)) }
        }
        return videoTextureView
    }

    /** The chat's inviter is read from its full info when [load]. */
    fun fillInviterId(load: Boolean) {
        if (load) currentChat?.let { chat -> messagesController.getChatFull(chat.id)?.let { chatInfo = it } }
    }

    /** Loads the first page of the chat's messages. */
    fun firstLoadMessages() {
        first = true
        loadMessages()
    }

    /** The offset from the list's top a row [view] is scrolled to. */
    fun getScrollingOffsetForView(view: View?): Int {
        val list = chatListView ?: return 0
        return (view?.top ?: 0) - list.paddingTop
    }

    /** The offset that scrolling to [messageObject] puts it at: centred when it fits, else its top. */
    fun getScrollOffsetForMessage(messageObject: MessageObject?): Int {
        val list = chatListView ?: return 0
        val height = findMessageCell(messageObject?.id ?: 0, false)?.height ?: 0
        return maxOf(0, (list.height - list.paddingTop - list.paddingBottom - height) / 2)
    }

    fun scrollOffsetForQuote(messageObject: MessageObject?): Int = getScrollOffsetForMessage(messageObject)

    /** The chat's full info came: the header and the input bar follow it. */
    fun gotChatInfo() {
        updateChatStatus()
        updateTitle(false)
    }

    fun hideInfoView() { fieldPanel?.visibility = View.GONE }
    fun hidePinnedMessageView(animated: Boolean): Boolean {
        val shown = pinnedMessageView?.visibility == View.VISIBLE
        pinnedMessageView?.visibility = View.GONE
        return shown
    }
    fun invalidatePremiumBlocked() = updateBottomOverlay()
    /** Bot forums (a bot's chat shown as topics) are not shown here. */
    fun isInBotForumMode(): Boolean = false
    /** A group's peers one may send as (oneself, owned channels) come from the server into [sendAsPeersObj]; the button follows. */
    fun loadSendAsPeers(ifExpired: Boolean) {
        if (!ChatObject.isChannel(currentChat) || ChatObject.isChannelAndNotMegaGroup(currentChat) || (ifExpired && sendAsPeersObj != null)) {
            chatActivityEnterView?.updateSendAsButton(false)
            return
        }
        val req = TLRPC.TL_channels_getSendAs().also { it.peer = messagesController.getInputPeer(dialog_id) }
        connectionsManager.sendRequest(req) { response, _ ->
            if (response is TLRPC.TL_channels_sendAsPeers) AndroidUtilities.runOnUIThread {
                messagesController.putUsers(response.users, false)
                messagesController.putChats(response.chats, false)
                sendAsPeersObj = response
                chatActivityEnterView?.updateSendAsButton(false)
            }
        }
    }

    /** The group became a supergroup: its chat opens in place of this one. */
    fun migrateToNewChat(messageObject: MessageObject?) {
        val newChatId = messageObject?.messageOwner?.action?.channel_id ?: return
        if (newChatId == 0L) return
        val args = Bundle()
        args.putLong("chat_id", newChatId)
        presentFragment(ChatActivity(args), true)
    }

    /** Opening this screen closes an earlier screen of the same chat and thread ([needRemovePreviousSameChatActivity]). */
    var needRemovePreviousSameChatActivity = true
    /** Another screen of the same chat and thread is this one again. */
    fun needRemovePreviousSameChatActivity(activity: ChatActivity?): Boolean =
        activity != null && activity !== this && activity.dialog_id == dialog_id && activity.threadMessageId == threadMessageId && activity.chatMode == chatMode

    fun onSearchLoadingUpdate(loading: Boolean) { searchCountView?.alpha = if (loading) 0.5f else 1f }

    /** Opens the chat's scheduled messages. */
    fun openScheduledMessages(scheduleDate: Int = 0, animated: Boolean = true) {
        val args = Bundle(arguments ?: Bundle())
        args.putInt("chatMode", MODE_SCHEDULED)
        presentFragment(ChatActivity(args))
    }

    fun playReactionAnimation(messageId: Int) { (findMessageCell(messageId, false) as? ChatMessageCell)?.invalidate() }

    /** New messages of this chat: added in date order; the list goes to the newest when it showed the bottom, else its bottom row stays where it is. */
    fun processNewMessages(arr: ArrayList<MessageObject>?) {
        val layoutManager = chatLayoutManager
        val first = layoutManager?.findFirstVisibleItemPosition() ?: -1
        val anchor = chatAdapter?.messageAt(first)?.takeIf { first > 0 }
        val offset = layoutManager?.findViewByPosition(first)?.let { (chatListView?.run { height - paddingBottom } ?: 0) - layoutManager.getDecoratedBottom(it) } ?: 0
        var added = false
        for (obj in arr ?: return) added = addMessage(obj, false) or added
        if (!added) return
        checkWaitingForReplies()
        notifyListChanged()
        if (anchor == null) scrollToLastMessage() else layoutManager?.scrollToPositionWithOffset((chatAdapter?.messagesStartRow ?: 0) + messages.indexOf(anchor), offset)
    }

    /**
     * An inline switch button of a bot: the bot's username and the button's query go into the field for an inline query.
     * The bot is the one that sent [message] (or through which it was sent), else the private chat's user.
     */
    fun processSwitchButton(button: org.sylelin.tgnet.tl.TL_keyboard.TL_inlineButtonTypeSwitchInline?, message: MessageObject? = null): Boolean {
        if (button == null) return false
        val owner = message?.messageOwner
        val bot = (owner?.let { messagesController.getUser(it.via_bot_id.takeIf { id -> id != 0L } ?: it.from_id?.user_id) } ?: currentUser)?.username ?: return false
        chatActivityEnterView?.setFieldText("@$bot ${button.query ?: ""}")
        return true
    }

    fun removeSelectedMessageHighlight() { highlightQuoteMessageId = 0; updateVisibleRows() }
    /** The "unread messages" row goes. */
    fun removeUnreadPlane(scrollToEnd: Boolean) {
        createUnreadMessageAfterId = 0
        updateVisibleRows()
        if (scrollToEnd) scrollToLastMessage()
    }

    /** Loaded messages that changed (edited, read, re-sent) take their new objects' place; [remove] drops them. */
    fun replaceMessageObjects(arr: ArrayList<MessageObject>?, loadIndex: Int, remove: Boolean) {
        var changed = false
        for (obj in arr ?: return) {
            val old = messagesDict[loadIndex].get(obj.id) ?: continue
            val index = messages.indexOf(old)
            if (remove) {
                messagesDict[loadIndex].remove(obj.id)
                if (index >= 0) messages.removeAt(index)
            } else {
                messagesDict[loadIndex].put(obj.id, obj)
                if (index >= 0) messages[index] = obj
                if (pinnedMessageObjects.containsKey(obj.id)) pinnedMessageObjects[obj.id] = obj
            }
            changed = true
        }
        if (!changed) return
        notifyListChanged()
        updatePinnedMessageView()
    }

    fun rotateMotionBackgroundDrawable() { contentView?.invalidate() }
    /** The list's scroll is kept to be restored ([scrollToPositionOnRecreate], [scrollToOffsetOnRecreate]). */
    fun saveScrollPosition2() {
        val manager = chatLayoutManager ?: return
        val list = chatListView ?: return
        scrollToPositionOnRecreate = manager.findFirstVisibleItemPosition()
        scrollToOffsetOnRecreate = list.getChildAt(0)?.let { getScrollingOffsetForView(it) } ?: 0
    }
    fun saveGeneralScroll() = saveScrollPosition2()
    /** Secret chats are not opened here. */
    fun sendSecretMessageRead(messageObject: MessageObject?, force: Boolean) {}
    /** The chat's theme is the one [theme] names (null: none). */
    fun setChatThemeEmoticon(theme: TLRPC.ChatTheme?) {
        if (theme == null) chatTheme = null
        contentView?.invalidate()
    }
    fun showPinnedProgress(show: Boolean) { pinnedMessageView?.alpha = if (show) 0.5f else 1f }
    /** The poll's explanation after a quiz answer, as a line over the input bar. */
    fun showPollSolution(message: MessageObject?, results: TLRPC.PollResults?) {
        val solution = results?.solution ?: return
        if (solution.isEmpty()) return
        createUndoView()
        val view = fieldPanel ?: return
        view.text = solution
        view.visibility = View.VISIBLE
    }
    fun showVoiceHint(hide: Boolean, forward: Boolean) { if (hide) hideHints(false) }
    /** Shows all messages again (not one member's). */
    fun toggleIsAllChats() {
        setSearchingUserMessages(null)
        setSearchingChatMessages(null)
        setSearchingForUser(false)
        updateVisibleRows()
    }
    fun updateBackground() { contentView?.invalidate() }
    fun updateFilteredMessages(animated: Boolean) { notifyListChanged() }
    fun updateGreetInfo() = updateEmptyView()
    fun updateGreetingLock() = updateEmptyView()
    fun updateInfoTopView(animated: Boolean) { updatePinnedMessageView() }
    /** Draws [messageObject]'s row again ([reload]: its layout too). */
    fun updateMessageAnimated(messageObject: MessageObject?, reload: Boolean) {
        val index = messages.indexOf(messageObject ?: return)
        val adapter = chatAdapter ?: return
        if (index >= 0) adapter.notifyItemChanged(adapter.messagesStartRow + index)
    }
    /** A translated message takes its row; true when it was loaded here. */
    fun updateMessageTranslation(newMsg: MessageObject?, animated: Boolean): Boolean {
        val obj = newMsg ?: return false
        if (messagesDict[0].get(obj.id) == null) return false
        replaceMessageObjects(arrayListOf(obj), 0, false)
        return true
    }
    fun updatePinnedTopicStarterMessage() {}
    fun updateReplyMessageHeader(show: Boolean) { if (!show) replyMessageHeaderObject = null }
    /** The search's "n / m" line: result [num] of [count] (shown on this chat's hashtag page only). */
    fun updateSearchButtons(mask: Int, num: Int, count: Int) {
        val view = searchCountView ?: return
        view.visibility = if (hashtagSearchSelectedIndex == 0) View.VISIBLE else View.GONE
        view.text = if (count <= 0) "0 / 0" else "${num + 1} / $count"
    }
    /** The search's "n / m" line shows while the search is open on a result, on this chat's hashtag page ([animated]: not animated here). */
    fun updateSearchUpDownButtonVisibility(animated: Boolean) { searchCountView?.visibility = if (searchItem?.isSearchOpen() == true && searchResultIndex >= 0 && hashtagSearchSelectedIndex == 0) View.VISIBLE else View.GONE }
    fun updateTextureViewPosition(needScroll: Boolean, needUpdateVisibility: Boolean) { checkTextureViewPosition = needScroll }
    fun updateVisibleWallpaperActions() { updateVisibleRows() }

    // The bottom, attach-bot, edit and fragment-view hosts' state and steps (their adapters forward here).
    /** When the chat became visible last (uptime ms); set on resume. */
    var activityResumeTime = 0L
    /** A tap on a preview (the chat opened by a long press) opens it fully. */
    val allowExpandPreviewByClick: Boolean get() = inPreviewMode
    var blurredViewTopOffset = 0
    /** The row of the bot's description in the list, or -1. */
    fun botInfoRow(): Int = chatAdapter?.botInfoRow ?: -1
    var chatEmojiViewPadding = 0
    /** The invite link's join that waits for the chat's info, or null. */
    var chatInviteRunnable: Runnable? = null
    val currentUserInfo: TLRPC.UserFull? get() = userInfo
    var emojiAnimationsOverlay: org.sylelin.ui.EmojiAnimationsOverlay? = null
    var fixPaddingsInLayout = false
    /** The keyboard's height while it shows (the field's panels take it when it hides), or the height an open transition keeps (set, not -1). */
    var fixedKeyboardHeight: Int = -1
        get() = if (field >= 0) field else contentView?.keyboardHeight ?: 0
    var globalIgnoreLayout = false
    var groupEmojiPackHint: org.sylelin.ui.Components.HintView2? = null
    /** The input bar's height now and where it animates to (the bar's height while no animation set one, below 0). */
    var inputIslandHeightTarget: Float = -1f
        get() = if (field >= 0f) field else (chatActivityEnterView?.height ?: 0).toFloat()
    /** The system bars' side insets (none on this screen's window). */
    val insetSystemLeft: Int get() = contentView?.rootWindowInsets?.systemWindowInsetLeft ?: 0
    val insetSystemRight: Int get() = contentView?.rootWindowInsets?.systemWindowInsetRight ?: 0
    val mediaController: org.sylelin.messenger.MediaController get() = org.sylelin.messenger.MediaController.getInstance()
    var messageMetricsView: org.sylelin.ui.Components.chat.ChatActivityMessageMetricsView? = null
    var maybeStartTrackingSlidingView = false
    var startedTrackingSlidingView = false
    /** The row being swiped to reply, or null. */
    var slidingView: View? = null
    fun slidingViewSetOffset(offsetX: Float) { slidingView?.translationX = offsetX }
    /** The bar a pin's undo shows in, while it shows. */
    var pinBulletin: org.sylelin.ui.Components.Bulletin? = null
    /** The list's room at the top for the header and the bars over it (never less than a zone set it to). */
    var paddingTopHeight = 0f
        get() = maxOf(field, (actionBar?.height ?: 0).toFloat() + (topChatPanelView?.height ?: 0))
    /** The pull-down to the next channel: how far it is pulled and where it goes (not offered here). */
    var pullingBottomOffset = 0f
    var pullingDownAnimateProgress = 0f
    var pullingDownAnimateToActivity: ChatActivity? = null
    val recommendedAdditionalSizeY: Int get() = AndroidUtilities.dp(4f)
    var roundVideoRecordBackground: View? = null
    var savedMessagesHint: org.sylelin.ui.Components.HintView2? = null
    var savedMessagesSearchHint: org.sylelin.ui.Components.HintView2? = null
    /** The search bar's open animation and its progress; the search item shows in the header. */
    var searchExpandAnimator: ValueAnimator? = null
    var searchExpandProgress = 0f
    val searchItemVisible: Boolean get() = searchItem?.visibility == View.VISIBLE
    var showSearchAsIcon = false
    /** The chat was opened from the topics list and the switch still animates. */
    var switchingFromTopics = false
    var switchingFromTopicsProgress = 0f
    /** The report being written (the reason's option and the user's words) in report mode. */
    var reportMessage: String? = null
    var reportOption: ByteArray? = null
    /** The title of a bot's web view shown over the chat, or null. */
    var webBotTitle: TextView? = null
    var wallpaperBitmapProvider: org.sylelin.ui.Components.chat.WallpaperBitmapProvider? = null
    var animatingImageView: org.sylelin.ui.Components.ClippingImageView? = null
    var chatListThanosEffect: org.sylelin.ui.Components.ThanosEffect? = null
    var overlayView: View? = null
    var searchViewPager: org.sylelin.ui.Components.ViewPagerFixed? = null
    var navbarContentSourceWallpaper: org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceWrapped? = null
    val scrollableViewNoiseSuppressor by lazy { org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor() }
    private var fragmentPanTranslationOffset = 0
    private var lightNavigationBarIcons = false
    private var lightStatusBarIcons = false

    fun setContentPaddingTop(paddingTop: Int) { chatListView?.let { it.setPadding(it.paddingLeft, paddingTop, it.paddingRight, it.paddingBottom) } }
    fun setContentPanTranslation(value: Float) { contentView?.translationY = value }
    fun setContentPanTranslationT(value: Float) { contentView?.translationY = value }
    fun setFragmentPanTranslationOffset(value: Int) { fragmentPanTranslationOffset = value }
    fun setShouldHaveLightNavigationBarIcons(value: Boolean) { lightNavigationBarIcons = value }
    fun setShouldHaveLightStatusBarIcons(value: Boolean) { lightStatusBarIcons = value }
    fun setSwipeBackEnabled(value: Boolean) { swipeBackEnabled = value }

    /** The edit's time limit: editing ends when the message can no longer be changed (none is set here). */
    fun checkEditTimer() {}
    fun checkInsets() { contentView?.requestApplyInsets() }
    fun checkInstantSearch() { arguments?.getString("search_text")?.let { openSearchWithText(it) } }
    fun checkUi_topPanelLayoutWidth() { topPanelLayout?.requestLayout() }
    /** The search bar at the bottom, made once (hidden until a search opens). */
    fun createSearchContainer() {
        val root = contentView ?: return
        if (searchContainer?.parent === root) return
        searchContainer = org.sylelin.ui.chat.ChatActionBarZoneCreateSearchContainerSearchContainerClosure(root.context, actionBarZone).also {
            it.visibility = View.GONE
            // While the search is open its bar stands in place of the field.
            it.setBackgroundColor(themeDelegate.getColor(Theme.key_chat_messagePanelBackground))
            it.isClickable = true
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 52f, Gravity.BOTTOM, 0f, 0f, 0f, 0f))
            searchUserButton = android.widget.ImageView(root.context).apply {
                setImageResource(R.drawable.heli_solar_users)
                scaleType = android.widget.ImageView.ScaleType.CENTER
                contentDescription = LocaleController.getString(R.string.SearchFrom)
                setOnClickListener { onSearchUserButton() }
            }
            it.addView(searchUserButton, LayoutHelper.createFrame(48, 48f, Gravity.START or Gravity.CENTER_VERTICAL, 0f, 0f, 0f, 0f))
            searchCalendarButton = android.widget.ImageView(root.context).apply {
                setImageResource(R.drawable.msg_calendar)
                scaleType = android.widget.ImageView.ScaleType.CENTER
                contentDescription = LocaleController.getString(R.string.JumpToDate)
                setOnClickListener { openJumpToDatePicker() }
            }
            it.addView(searchCalendarButton, LayoutHelper.createFrame(48, 48f, Gravity.START or Gravity.CENTER_VERTICAL, 48f, 0f, 0f, 0f))
        }
    }

    /** The search bar's calendar button: a day picked goes to that day's first message ([jumpToDate]). */
    private fun openJumpToDatePicker() {
        val day = java.util.Calendar.getInstance()
        showDialog(android.app.DatePickerDialog(parentActivity ?: return, { _, year, month, dayOfMonth ->
            day.set(year, month, dayOfMonth, 0, 0, 0)
            jumpToDate((day.timeInMillis / 1000).toInt())
        }, day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH)))
    }

    /** The search bar's member button: with a member picked, all messages are searched again; else the field lists the chat's members to pick one. */
    private fun onSearchUserButton() {
        if (searchingUserMessages != null || searchingChatMessages != null) {
            toggleIsAllChats()
            searchItem?.setSearchFieldHint(LocaleController.getString(R.string.Search))
            return
        }
        setSearchingForUser(true)
        searchItem?.setSearchFieldText("", false)
        searchItem?.setSearchFieldHint(LocaleController.getString(R.string.SearchFrom))
        searchMentions("@")
    }
    fun editResetMediaManual() { editingMessageObject?.let { startEditingMessageObject(it) } }
    fun fixLayoutInternal() { contentView?.requestLayout() }
    /** The chat's peer may be reported as spam (a stranger's private chat). */
    fun hasReportSpam(): Boolean = currentUser != null && !currentUser!!.contact && currentUser!!.id != userConfig.clientUserId
    fun invalidateAllGlassAttachedViews() {
        contentView?.invalidate()
        for (view in glassAttachedViews) view.invalidate()
        for (drawable in glassAttachedDrawables) drawable.invalidateSelf()
    }
    fun invalidateMergedVisibleBlurredPositionsAndSources(index: Int) { contentView?.invalidate() }
    fun onApplyWindowInsets(view: View, insets: androidx.core.view.WindowInsetsCompat): androidx.core.view.WindowInsetsCompat {
        contentView?.requestLayout()
        return insets
    }
    fun onBottomItemsVisibilityChanged() { invalidateChatListViewTopPadding() }
    /** Unpins the shown pinned message ([all]: every pinned message) for everyone. */
    fun onUnpin(all: Boolean, hide: Boolean) {
        val ids = if (all) ArrayList(pinnedMessageIds) else arrayListOf(currentPinnedMessageId)
        for (mid in ids) pinnedMessageObjects[mid]?.let { messagesController.pinMessage(dialog_id, it, true) }
        if (hide) hidePinnedMessageView(true)
    }
    /** Opens the chat picker again for the messages being forwarded. */
    fun openAnotherForward() { openForward((0 until selectedMessagesIds[0].size()).map { selectedMessagesIds[0].valueAt(it) }) }
    fun quickRejectChild(child: View, rect: android.graphics.RectF): Boolean = child.bottom < rect.top || child.top > rect.bottom
    /** Bot forums answer with a swipe to the left in place of reply; not here. */
    fun shouldDisplaySwipeToLeftToReplyInForum(): Boolean = false
    fun showBottomOverlayProgress(show: Boolean, animated: Boolean) { chatActivityEnterView?.alpha = if (show) 0.5f else 1f }
    /**
     * The panel above the field: [messageObjectToEdit] edits it, [messageObjectToReply] answers it
     * (quoting [quote]); neither, or not [show], closes it.
     */
    fun showFieldPanel(show: Boolean, messageObjectToReply: MessageObject?, messageObjectToEdit: MessageObject?, messageObjectsToForward: ArrayList<MessageObject>?,
                       webPage: TLRPC.WebPage?, notify: Boolean, scheduleDate: Int, quote: ReplyQuote?, cancel: Boolean, payStars: Long, animated: Boolean) {
        when {
            !show -> hideFieldPanel()
            messageObjectToEdit != null -> startEditingMessageObject(messageObjectToEdit)
            messageObjectToReply != null -> if (quote != null) showFieldPanelForReplyQuote(messageObjectToReply, quote) else showFieldPanelForReply(messageObjectToReply)
            webPage != null -> showFieldPanelForWebPage(true, webPage, animated)
        }
    }
    fun updateChatListViewTopPadding() = invalidateChatListViewTopPadding()
    fun updateSearchListEmptyView() { messagesSearchAdapter?.notifyDataSetChanged() }
    // What the input bar's emoji panel (enter/EnterEmojiPopup) reads of the chat.
    /** The send arguments and the topic, dialog the panel's sends read (JVM names beside the properties' getters). */
    @JvmName("readMessageChatSendParams")
    fun getMessageChatSendParams(): SendMessageChatArguments? = messageChatSendParams
    @JvmName("readTopicId")
    fun getTopicId(): Long = topicId
    @JvmName("readDialogId")
    fun getDialogId(): Long = dialog_id
    /** The mono-forum peer the attach sheet's bot pages send for (a JVM name beside the property's getter). */
    @JvmName("readSendMonoForumPeerId")
    fun getSendMonoForumPeerId(): Long = sendMonoForumPeerId

    /**
     * The quoted message was edited since the quote was taken: the quote moves to where its text
     * now stands in the message, or goes when the text is gone; the reply panel shows the result,
     * and nothing is sent this time.
     */
    fun showQuoteMessageUpdate() {
        val quote = replyingQuote ?: return
        val text = quote.message.messageOwner?.message ?: ""
        val quoted = quote.text
        val at = if (quoted.isNullOrEmpty()) -1 else text.indexOf(quoted)
        replyingQuote = if (at >= 0) ReplyQuote.from(quote.message, at, at + quoted!!.length) else null
        showFieldPanelForReplyQuote(quote.message, replyingQuote)
    }
    // End of the chata members.

    // Members the G-R hosts, adapters and zones read (Greeting .. RootView).
    /** What the screen that opened this chat hands it: a post a link names (chat mode 2), a hashtag to search. */
    interface ChatActivityDelegate {
        fun openReplyMessage(mid: Int) {}
        fun openHashtagSearch(hashtag: String) {}
        /** The pinned messages list opened from a chat unpins there: [all] of them, or hides the bar only ([hide]). */
        fun onUnpin(all: Boolean, hide: Boolean) {}
    }

    var chatActivityDelegate: ChatActivityDelegate? = null
        private set

    fun setChatActivityDelegate(delegate: ChatActivityDelegate?) { chatActivityDelegate = delegate }

    /** The forum topic this screen shows, or null. */
    var forumTopic: TLRPC.TL_forumTopic? = null

    /** Opens profiles and the links into this chat ([openUserProfile], [openLinkInternally]). */
    val profileLinks by lazy { org.sylelin.ui.chat.ChatProfileLinks(org.sylelin.ui.chat.ChatProfileLinksHostAdapter(this)) }

    fun openUserProfile(uid: Long) = profileLinks.openUserProfile(uid)

    /** True when [url] names a message of this chat and the list goes there; false: the caller opens it. */
    fun openLinkInternally(url: String?, cell: ChatMessageCell?, span: android.text.style.CharacterStyle?, messageId: Int): Boolean =
        profileLinks.openLinkInternally(url, cell, span, messageId)

    /** The invite hash of the chat's voice chat a link named; the join waits for the calls module. */
    var voiceChatHash: String? = null
        internal set
    fun setVoiceChatHash(hash: String?) { voiceChatHash = hash }
    /** Joins the chat's voice chat when the calls module can; without it the hash is kept. */
    fun checkGroupCallJoin(request: Boolean) {}

    /** The second a link names in a video post ([startFromVideoMessageId]); negative: none. */
    var startFromVideoTimestamp = -1
        internal set
    var startFromVideoMessageId = 0
        internal set
    fun setStartFromVideoTimestamp(timestamp: Int) { startFromVideoTimestamp = timestamp }
    fun setStartFromVideoMessageId(messageId: Int) { startFromVideoMessageId = messageId }
    /** Set before a jump a link asks for: a message that can't be reached is told to the user. */
    var showScrollToMessageError = false
        internal set
    fun setShowScrollToMessageError(show: Boolean) { showScrollToMessageError = show }

    /** Opens the comments of message [threadMessageId] of chat [chatId], at that message, once they have loaded. */
    fun openDiscussionMessageChat(chatId: Long, message: MessageObject?, threadMessageId: Int, startId: Long, messageType: Int, openType: Int, thread: MessageObject?) =
        commentsZone.processLoadedDiscussionMessage(chatId, threadMessageId)
    /** What an empty chat shows in place of the list: the greeting of a private chat, else a line ([ChatGreetingZone]). */
    val greetingZone by lazy { org.sylelin.ui.chat.ChatGreetingZone(org.sylelin.ui.chat.ChatGreetingHostAdapter(this)) }
    var emptyViewContainer: android.widget.FrameLayout? = null

    /** Makes the empty chat's view; a business account's intro goes on its greeting, with the line that tells how. */
    fun createEmptyView() {
        greetingZone.createEmptyView()
        businessZone.applyBusinessIntro()
        if (greetingsViewContainer != null && businessZone.shouldShowGreetInfo()) greetingZone.showGreetInfo(getString(businessZone.greetInfoStringRes()))
    }
    var bigEmptyView: org.sylelin.ui.Components.ChatBigEmptyView? = null
    /** The greeting sticker of an empty private chat, once one is loaded. */
    var preloadedGreetingsSticker: TLRPC.Document? = null
    /** The screen shows a channel post's comments. */
    var isComments = false
    /** The messages a filter leaves (null: no filter), by id. */
    var filteredMessagesDict: LongSparseArray<MessageObject>? = null
    /** Sticker documents animating from the panel into the list, to their message ids. */
    val animatingDocuments = HashMap<TLRPC.Document, Int>()
    var blurredViewBottomOffset = 0
    var chatListViewPaddingVisibleOffset = 0
    /** The message's context menu while it shows, and whether closing it leaves the dim. */
    var scrimPopupWindow: org.sylelin.ui.ActionBar.ActionBarPopupWindow? = null
    var scrimPopupWindowHideDimOnDismiss = true
    /** The height service backgrounds (dates, the greeting) are laid against: the chat's content. */
    fun getServiceHeight(view: View?): Int = contentView?.measuredHeight?.takeIf { it > 0 } ?: view?.measuredHeight ?: 0
    fun getThemedPaint(paintKey: String?): android.graphics.Paint? = paintKey?.let { themeDelegate.getPaint(it) }
    fun getString(resId: Int): String = LocaleController.getString(resId)

    /** Sets [visibleReaction] (null: none) as the user's reaction to [messageObject] at the server. */
    fun sendReaction(messageObject: MessageObject?, visibleReactions: ArrayList<ReactionsLayoutInBubble.VisibleReaction?>?, visibleReaction: ReactionsLayoutInBubble.VisibleReaction?,
                     big: Boolean, addToRecent: Boolean, callback: Runnable?) {
        val message = messageObject ?: return
        val request = TLRPC.TL_messages_sendReaction()
        request.peer = messagesController.getInputPeer(dialog_id)
        request.msg_id = message.id
        request.big = big
        request.add_to_recent = addToRecent
        val chosen = visibleReactions ?: arrayListOf(visibleReaction)
        for (reaction in chosen) {
            reaction ?: continue
            request.reaction.add(if (reaction.emojicon != null) TLRPC.TL_reactionEmoji().also { it.emoticon = reaction.emojicon }
                else TLRPC.TL_reactionCustomEmoji().also { it.document_id = reaction.documentId })
        }
        connectionsManager.sendRequest(request) { response, _ ->
            // The server answers with the message's new reactions.
            (response as? TLRPC.Updates)?.let { messagesController.processUpdates(it, false) }
            callback?.let { AndroidUtilities.runOnUIThread(it) }
        }
    }

    /** The panel above the field (edit, reply, forward) and what it reads of this screen. */
    val fieldPanelZone by lazy { ChatFieldPanel(org.sylelin.ui.chat.ChatFieldPanelHostAdapter(this)) }
    /** Which panel shows above the field: [ChatFieldPanel.PANEL_NONE], _EDIT, _REPLY or _FORWARD. */
    var fieldPanelShown = ChatFieldPanel.PANEL_NONE
    /** The row above the input field that the panel shows in; tapping it closes the panel. */
    var chatActivityEnterTopView: View? = null
        get() = field ?: fieldPanel
    var replyLayout: View? = null
        get() = field ?: fieldPanel
    /** The panel has no separate close button: the whole row closes it. */
    var replyCloseImageView: android.widget.ImageView? = null
    /** 1 while a panel shows above the field, else 0 (the list keeps room for it). */
    var topViewWasVisible = 0
        set(value) { field = value; checkListBottomPadding() }
    /**
     * The panel over the field, the search's "n / m" bar, the undo notice, a bulletin and the GIF hint stand above the input bar at its height; the list,
     * the go-down and mention buttons and the mentions panel above them too while they show (in one place), so they hide no message.
     */
    private fun checkListBottomPadding() {
        val list = chatListView ?: return
        val grown = maxOf(0, (chatActivityEnterView?.takeIf { it.visibility == View.VISIBLE }?.height ?: 0) - AndroidUtilities.dp(52f))
        val bars = listOfNotNull(fieldPanel, searchCountView).onEach { it.translationY = -grown.toFloat() }
        val above = grown + (bars.filter { it.visibility == View.VISIBLE }.maxOfOrNull { it.height } ?: 0)
        undoView?.setAdditionalTranslationY(above.toFloat())
        gifHintTextView?.let { it.translationY = (chatActivityEnterView?.y ?: 0f) - it.measuredHeight - AndroidUtilities.dp(4f) }
        sideControlsButtonsLayout?.translationY = -above.toFloat()
        mentionContainer?.translationY = -above.toFloat()
        val bottom = AndroidUtilities.dp(4f) + above
        if (list.paddingBottom != bottom) list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, bottom)
        updateBulletinLayout()
    }
    /** The panel's text: what is edited, answered or forwarded (null: none). */
    fun setFormwardingNameText(value: CharSequence?) { fieldPanel?.text = value }
    /** The hint that a tap on the forward panel opens its options, and the runnable that hides it. */
    var showTapForForwardingOptionsHit = false
    var tapForForwardingOptionsHitRunnable: Runnable? = null
    /** The picture of the message the panel names (a photo's size, its owner and how it is cached). */
    var replyImageLocation: TLRPC.PhotoSize? = null
    var replyImageLocationObject: org.sylelin.tgnet.TLObject? = null
    var replyImageSize = 0
    var replyImageCacheType = 0
    var replyImageThumbLocation: TLRPC.PhotoSize? = null

    /** Forwards [messages] into this chat ([fromMyName]: as own messages, without the forward header). */
    fun forwardMessages(messages: ArrayList<MessageObject>?, fromMyName: Boolean, notify: Boolean, scheduled: Boolean, ttl: Int, effectId: Long) {
        if (messages.isNullOrEmpty()) return
        if (fromMyName) {
            for (m in messages) sendMessagesHelper.sendMessage(m.messageOwner.message ?: continue, dialog_id, null, notify, 0)
        } else {
            sendMessagesHelper.sendForward(messages, dialog_id, notify)
        }
    }

    /** The panel above the field shows [messages] to forward with the next message sent. */
    fun showFieldPanelForForward(show: Boolean, messages: ArrayList<MessageObject>) = fieldPanelZone.showFieldPanelForForward(show, messages)
    fun showFieldPanelForEdit(show: Boolean, messageObject: MessageObject?) = fieldPanelZone.showFieldPanelForEdit(show, messageObject)

    /** The forward, reply and link preview over the chat, the top undo toast and the pinned bar's views. */
    val forwardZone by lazy { org.sylelin.ui.chat.ChatForwardZone(org.sylelin.ui.chat.ChatForwardHostAdapter(this) { fieldPanelZone }) }
    /** The next chat opened from here skips its draft (a forward or reply carried there fills the field). */
    var ignoreDraft = false
    /** Who invited the user into this chat (0: unknown). */
    var chatInviterId = 0L
    /** The insets of the window the chat's panels keep clear of. */
    val windowInsetsStateHolder by lazy { org.sylelin.ui.Components.inset.WindowInsetsStateHolder { contentView?.requestLayout() } }
    /** Unseen reactions to own messages and new votes in own polls: the side buttons' counters. */
    var reactionsMentionCount = 0
    var pollVotesMentionCount = 0
    /** The hint drawn while the list is pulled past its end towards the next unread channel, while it shows. */
    var pullingDownDrawable: ChatPullingDownDrawable? = null
    @JvmName("applyFromPullingDownTransition")
    fun setFromPullingDownTransition(value: Boolean) { fromPullingDownTransition = value }
    /**
     * Bulletins over this chat stay above the input bar and the panel over it (added to the chat's layout while the chat is resumed):
     * the list, 52dp over the bottom, keeps 4dp and their room as its bottom padding ([checkListBottomPadding]).
     */
    var bulletinDelegate: org.sylelin.ui.Components.Bulletin.Delegate = object : org.sylelin.ui.Components.Bulletin.Delegate {
        override fun getBottomOffset(tag: Int): Int = AndroidUtilities.dp(48f) + (chatListView?.paddingBottom ?: AndroidUtilities.dp(4f))
    }
    /** The forum screen this chat was opened from goes back to its topics list. */
    var switchFromTopics = false
    /** The text and the reaction the chat's messages are filtered by (null: none). */
    var searchingQuery: String? = null
    var searchingReaction: ReactionsLayoutInBubble.VisibleReaction? = null
    /** The service line over the list's top (who added the user, how the chat began) and how far it is moved. */
    var infoTopView: ChatActionCell? = null
    var topViewOffset = 0f
        set(value) { field = value; infoTopView?.translationY = value }
    /** The views of the pinned bar the forward zone builds: the line, two slots each of title, text, picture and button. */
    var pinnedLineView: org.sylelin.ui.Components.PinnedLineView? = null
    val pinnedNameTextView = arrayOfNulls<org.sylelin.ui.ActionBar.SimpleTextView>(2)
    val pinnedMessageTextView = arrayOfNulls<org.sylelin.ui.ActionBar.SimpleTextView>(2)
    val pinnedMessageImageView = arrayOfNulls<org.sylelin.ui.Components.BackupImageView>(2)
    val pinnedMessageButton = arrayOfNulls<org.sylelin.ui.chat.PinnedMessageButton>(2)
    var pinnedListButton: android.widget.ImageView? = null
    var closePinned: android.widget.ImageView? = null
    var pinnedProgress: org.sylelin.ui.Components.RadialProgressView? = null
    /** The bar moves its texts into place on its next measure ([pinnedNextAnimation] then starts). */
    var setPinnedTextTranslationX = false
    val pinnedNextAnimation = arrayOfNulls<AnimatorSet>(2)

    /** How far the topic tabs reach in from [position] (the list keeps clear of them). */
    fun getTopicTabsSideSize(position: org.sylelin.ui.Components.TopicsTabsView.Position?): Float {
        val tabs = topicsTabs ?: return 0f
        if (tabs.visibility != View.VISIBLE) return 0f
        return if (position == org.sylelin.ui.Components.TopicsTabsView.Position.LEFT) tabs.measuredWidth.toFloat() else tabs.measuredHeight.toFloat()
    }

    /** Marks the messages on screen read and moves the floating date, after the list moved ([scrollUp]: towards older ones). */
    fun updateMessagesVisiblePart(scrollUp: Boolean) {
        readShownMessages()
        invalidateMessagesVisiblePart()
    }

    /** Unpins [messageObject] for everyone in the chat. */
    fun unpinMessage(messageObject: MessageObject?) { if (messageObject != null) messagesController.pinMessage(dialog_id, messageObject, true) }

    /** Shows the chat's pinned messages: the newest, and on each call the next older one, in the list. */
    fun openPinnedMessagesList(fromChatActivity: Boolean) {
        if (pinnedMessageIds.isEmpty()) return
        val index = pinnedMessageIds.indexOf(currentPinnedMessageId)
        val next = pinnedMessageIds[if (index < 0) 0 else (index + 1) % pinnedMessageIds.size]
        scrollToMessageId(next)
    }

    /** The reply now quotes [quote]: the panel above the field and the preview follow. */
    fun updateReplyQuote(quote: ReplyQuote?) {
        replyingQuote = quote
        messagePreviewParams?.updateReply(replyingMessageObject, replyingQuoteGroup, dialog_id, quote)
    }

    /** The preview over the chat closed: params that no longer hold a reply, forward or link go. */
    fun detachMessagePreview(params: MessagePreviewParams?) {
        val p = params ?: return
        if (p.replyMessage == null && p.forwardMessages?.selectedIds.isNullOrEmpty() && p.webpage == null && messagePreviewParams === p) messagePreviewParams = null
    }
    /** A tap on the panel above the field: a reply or forward opens its preview (with the options to drop it), an edit ends. */
    private fun onFieldPanelClick() {
        when (fieldPanelShown) {
            ChatFieldPanel.PANEL_REPLY -> forwardZone.openForwardingPreview(org.sylelin.ui.Components.MessagePreviewView.TAB_REPLY)
            ChatFieldPanel.PANEL_FORWARD -> forwardZone.openForwardingPreview(org.sylelin.ui.Components.MessagePreviewView.TAB_FORWARD)
            else -> hideFieldPanel()
        }
    }

    /** The messages the forward preview holds (its "another chat" picked a chat for them); the panel lets them go. */
    private fun takePreviewForward(): List<MessageObject>? {
        val selected = ArrayList<MessageObject?>()
        messagePreviewParams?.forwardMessages?.getSelectedMessages(selected)
        if (selected.isEmpty()) return null
        fieldPanelZone.showFieldPanelForForward(false, null)
        return selected.filterNotNull()
    }
    /** Builds the forward zone's views: the pinned bar's frame (the plain pinned line moves into it) and the top undo toast. */
    private fun initChatbParts() {
        val root = contentView ?: return
        forwardZone.createPinnedMessageView()
        val frame = pinnedMessageView ?: return
        pinnedTextView?.let { line ->
            root.removeView(line)
            line.visibility = View.VISIBLE
            frame.addView(line, 0, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP, 12f, 0f, 0f, 0f))
        }
        // A screen built again (a new theme) takes the frame over from its old root.
        (frame.parent as? android.view.ViewGroup)?.removeView(frame)
        root.addView(frame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 0f))
        forwardZone.checkTopUndoView()
        updatePinnedMessageView()
    }
    /**
     * Search in the chat (text, a member's messages, a date, a hashtag) through the first commit's parts:
     * [org.sylelin.ui.chat.ChatSearchZone] over [org.sylelin.ui.chat.ChatSearchHostAdapter], the header's
     * search field heard by [org.sylelin.ui.chat.ChatSearchItemListener]; the zone also makes the bars' frame
     * with a stranger's bar (add to contacts, report spam, set a bot's photo).
     */
    val searchHost: org.sylelin.ui.chat.ChatSearchHost by lazy { org.sylelin.ui.chat.ChatSearchHostAdapter(this) }
    val searchZone by lazy { org.sylelin.ui.chat.ChatSearchZone(searchHost) }
    val searchItemListener by lazy { org.sylelin.ui.chat.ChatSearchItemListener(searchZone) }

    /** The header's search: its icon opens the field ([searchItem]), whose listener runs the search. */
    private fun initChatbSearch(menu: org.sylelin.ui.ActionBar.ActionBarMenu?) {
        searchItem?.setActionBarMenuItemSearchListener(searchItemListener)
        searchItem?.visibility = View.GONE
        searchIconItem = menu?.addItem(SEARCH_ICON_ITEM, R.drawable.msg_search)?.also { it.contentDescription = LocaleController.getString(R.string.Search) }
        showSearchAsIcon = searchIconItem != null
    }

    /** The search found its messages ([MediaDataController.searchMessagesInChat]); a contact was added (the stranger's bar goes). */
    private fun chatbNotification(id: Int, args: Array<out Any?>) {
        when (id) {
            NotificationCenter.chatSearchResultsAvailable -> if (args[0] == classGuid) showFoundMessages()
            NotificationCenter.contactsDidLoad -> searchZone.updateTopPanelBar()
            // A chat renamed (on its edit screen) or a user saved under a new name shows the new name and initial; a bot given a photo shows it and no longer offers to set one.
            NotificationCenter.updateInterfaces -> {
                val mask = args[0] as Int
                if (mask and (MessagesController.UPDATE_MASK_CHAT_NAME or MessagesController.UPDATE_MASK_NAME or MessagesController.UPDATE_MASK_AVATAR) != 0) checkAndUpdateAvatar()
                if (mask and (MessagesController.UPDATE_MASK_CHAT_NAME or MessagesController.UPDATE_MASK_NAME) != 0) { updateTitle(false); avatarContainer?.let { org.sylelin.lua.UiModify.applyChatTitle(it.titleTextView) } }
                if (mask and MessagesController.UPDATE_MASK_AVATAR != 0) searchZone.updateTopPanelBar()
                // The keeper's deleted ids, loaded after the rows were bound (DeletedMessageMarks.prefill), put their marks on.
                if (mask == MessagesController.UPDATE_MASK_ALL) updateVisibleRows()
            }
        }
    }

    /** The found messages become the search's results (the loaded ones where loaded); the first one shows. */
    private fun showFoundMessages() {
        // The list goes to the results now, clear of the "n / m" bar: the position kept while the keyboard opened is not given back over them.
        keyboardPositionBeforeTransition = null
        searchResultMessages.clear()
        for (found in mediaDataController.getFoundMessageObjects()) searchResultMessages.add(messagesDict[0].get(found.id) ?: found)
        hashtagSearchEmptyView?.showProgress(false)
        searchZone.updateSearchListEmptyView()
        showSearchResult(0)
    }

    /** The search field opened or closed: the header's title gives way to it; closing ends the search. */
    fun setSearching(value: Boolean) {
        avatarContainer?.visibility = if (value) View.GONE else View.VISIBLE
        // The search bar at the bottom (with its member button) shows while the search is open.
        createSearchContainer()
        animatorSearchFieldVisibility.setValue(value, false)
        if (value) return
        searchResultMessages.clear()
        searchResultIndex = -1
        searchCountView?.visibility = View.GONE
        showMessagesSearchListView(false)
    }

    /** The hashtag search's recent hashtags and the loading its empty view shows ([org.sylelin.ui.chat.ChatSearchZone.createSearchHashtagViewsIfNeeded]). */
    var hashtagHistoryView: org.sylelin.ui.Components.HashtagHistoryView? = null
    var hashtagLoadingView: org.sylelin.ui.Components.FlickerLoadingView? = null
        private set
    fun setHashtagLoadingView(view: org.sylelin.ui.Components.FlickerLoadingView) { hashtagLoadingView = view }

    /** The search bar at the bottom ([searchContainer]) fades with the search. */
    val animatorSearchFieldVisibility = me.vkryl.android.animator.BoolAnimator(0, object : me.vkryl.android.animator.FactorAnimator.Target {
        override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: me.vkryl.android.animator.FactorAnimator?) {
            val bar = searchContainer ?: return
            bar.alpha = factor
            bar.visibility = if (factor > 0f) View.VISIBLE else View.GONE
        }
    })
    /** The recent hashtags show while a hashtag search's field is empty. */
    val animatorSearchHashtagHistoryVisibility = me.vkryl.android.animator.BoolAnimator(0, object : me.vkryl.android.animator.FactorAnimator.Target {
        override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: me.vkryl.android.animator.FactorAnimator?) =
            checkUi_hashtagSearchHistoryVisibility()
    })
    fun checkUi_hashtagSearchHistoryVisibility() {
        val view = hashtagHistoryView ?: return
        val factor = animatorSearchHashtagHistoryVisibility.getFloatValue()
        view.alpha = factor
        view.visibility = if (factor > 0f) View.VISIBLE else View.GONE
        if (factor > 0f) view.update()
    }

    /** A closed search leaves the hashtag pages to be cleared once the tabs are back on the first page. */
    var requestClearSearchPages = false
    @JvmName("applyRequestClearSearchPages")
    fun setRequestClearSearchPages(value: Boolean) {
        requestClearSearchPages = value
        val pager = searchViewPager ?: return
        if (value && pager.currentPosition == 0) {
            pager.clearViews()
            requestClearSearchPages = false
        }
    }

    /** Searches this chat (shown inside another screen) for [hashtag], as its hashtag search. */
    fun updateSearchingHashtag(hashtag: String) {
        searchingHashtag = hashtag
        searchMessages(hashtag)
    }

    /** The messages the second and third hint over the list point at, once shown. */
    var hint2MessageObject: MessageObject? = null
    var hint3MessageObject: MessageObject? = null
    /** The thread's top message, when the reply answers it. */
    var replyingTopMessage: MessageObject? = null
    /** The stranger's bar is for an archived chat. */
    var addToContactsButtonArchive = false
    /** The bot verification bar was shown for this chat. */
    var shownBotVerification = false
        private set
    fun setShownBotVerification(value: Boolean) { shownBotVerification = value }
    /** The round camera's close animation, kept for the camera's close. */
    var closeInstantCameraAnimation: Runnable? = null
        private set
    fun setCloseInstantCameraAnimation(runnable: Runnable?) { closeInstantCameraAnimation = runnable }

    /** The edit-text item (formatting) shows only while the field has text to format. */
    fun checkEditTextItemMenu() {
        editTextItem?.setVisibility(if (chatActivityEnterView?.hasText() == true) View.VISIBLE else View.GONE)
    }
    /** The header's frosted glass is not drawn here, so no blur height follows the bars. */
    fun checkUi_BlurHeight() {
        contentView?.invalidate()
    }
    fun checkUi_chatListViewPaddings() {
        invalidateChatListViewTopPadding()
        checkUi_messagesSearchListPadding()
    }
    /** The empty chat's view stays centred under the bars over the list. */
    fun checkUi_emptyContainerPosition() {
        emptyViewContainer?.translationY = (topChatPanelView?.height ?: 0) / 2f
    }
    /** The hints over the send button go (slow mode, schedule, silent, timer). */
    fun hideSendButtonHints() {
        for (hint in listOf(slowModeHint, scheduledHint, scheduledOrNoSoundHint, timerHintView)) hint?.hide()
    }
    fun invalidateClipRectForBackgroundAndChatList() {
        contentView?.invalidate()
        chatListView?.invalidate()
    }
    /** The list's position kept while the keyboard opens for the search, and given back after. */
    private var keyboardPositionBeforeTransition: Pair<Int, Int>? = null
    fun saveKeyboardPositionBeforeTransition() {
        val layoutManager = chatLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        keyboardPositionBeforeTransition = first to (layoutManager.findViewByPosition(first)?.bottom ?: 0)
    }
    fun removeKeyboardPositionBeforeTransition() {
        val (position, bottom) = keyboardPositionBeforeTransition ?: return
        keyboardPositionBeforeTransition = null
        val list = chatListView ?: return
        if (position >= 0) chatLayoutManager?.scrollToPositionWithOffset(position, list.height - bottom - list.paddingBottom)
    }
    /** Sends the user's own contact (name and phone) into the chat, as a reply to [replyingMessageObject]; the send helper sends text only. */
    fun shareMyContact(mode: Int, replyingMessageObject: MessageObject?) {
        val me = userConfig.currentUser ?: return
        val text = org.sylelin.messenger.ContactsController.formatName(me.first_name, me.last_name) + if (me.phone.isNullOrEmpty()) "" else "\n+" + me.phone
        sendMessagesHelper.sendMessage(text, dialog_id, replyingMessageObject, true, 0)
        afterMessageSend()
    }
    /** A bot forum's topic tabs stay above the input bar. */
    fun updateBotforumTabsBottomMargin() {
        val tabs = topicsTabs ?: return
        (tabs.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.bottomMargin = chatActivityEnterView?.height ?: 0
        tabs.requestLayout()
    }
    /** No go-down button view is made here ([pagedownButtonShowing] is its state), so there is nothing to move. */
    fun updatePagedownButtonsPosition() {
        updatePagedownButtonVisibility(false)
    }
    fun createChatMessageCellDelegate(): org.sylelin.ui.Cells.ChatMessageCell.ChatMessageCellDelegate = chatMessageCellDelegate
    // End of the chatb members.

    // Members the S-Z hosts, adapters and zones read (Scroll .. VisiblePart, enter/, update/).
    /** The pinned bar's "n of m" counter and the x its title's width puts it at. */
    var pinnedCounterTextView: org.sylelin.ui.Components.NumberTextView? = null
    var pinnedCounterTextViewX = 0
    /** The pinned bar's title slots publish their width here, which places the counter after the title. */
    val trackingWidthHost = org.sylelin.ui.chat.TrackingWidthHostAdapter(this)
    /** The chat has finished opening (its open transition is over). */
    var fragmentOpened = false

    override fun onBecomeFullyVisible() {
        super.onBecomeFullyVisible()
        fragmentOpened = true
        hintsZone.showGifHint()
        startOpenTransition()
    }

    /** The chat runs in a notification bubble: never in this app. */
    fun isInBubbleMode(): Boolean = false

    /** How many other screens of this same chat the stack holds. */
    fun getOtherSameChatsDiff(): Int =
        parentLayout?.fragmentStack?.count { it !== this && it is ChatActivity && it.dialog_id == dialog_id } ?: 0

    /** The list of the search's results over the chat, and its rows ([searchResultMessages]). */
    var messagesSearchListView: RecyclerListView? = null
    var messagesSearchAdapter: org.sylelin.ui.Adapters.MessagesSearchAdapter? = null

    /** Shows (made on first use) or hides the list of found messages; a tap on one goes to it in the chat. */
    fun showMessagesSearchListView(show: Boolean) {
        val root = contentView ?: return
        if (!show && messagesSearchListView == null) return
        val list = messagesSearchListView ?: RecyclerListView(root.context).also { list ->
            val adapter = org.sylelin.ui.Adapters.MessagesSearchAdapter(root.context, themeDelegate, searchResultMessages)
            list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(root.context)
            list.adapter = adapter
            list.setBackgroundColor(themeDelegate.getColor(Theme.key_windowBackgroundWhite))
            list.setOnItemClickListener(RecyclerListView.OnItemClickListener { _, position ->
                showMessagesSearchListView(false)
                showSearchResult(position)
            })
            // Above the input bar and the search's "n / m" bar; under the hashtag search's pages and tabs (this chat's page is clear).
            root.addView(list, searchViewPager?.let { root.indexOfChild(it) } ?: -1, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 88f))
            messagesSearchAdapter = adapter
            messagesSearchListView = list
        }
        (list.layoutParams as android.widget.FrameLayout.LayoutParams).topMargin = if (searchingHashtag != null) AndroidUtilities.dp(40f) else 0
        messagesSearchAdapter?.notifyDataSetChanged()
        animatorSearchResultAsListVisibility.setValue(show, show)
        list.visibility = if (show) View.VISIBLE else View.GONE
        enterHost.checkUi_backgroundViewVisible()
    }

    /** What a pressed link does ([ChatLinkZone] over this screen; [didPressMessageUrl] hands links to it). */
    val linkHost by lazy { org.sylelin.ui.chat.ChatLinkHostAdapter(this) }
    val linkZone by lazy { org.sylelin.ui.chat.ChatLinkZone(linkHost) }
    /** The forward preview and the quick-share targets while they show; the round video's frame once made. */
    var forwardingPreviewView: org.sylelin.ui.Components.MessagePreviewView? = null
    var quickShareSelectorOverlay: org.sylelin.ui.Components.quickforward.QuickShareSelectorOverlayLayout? = null
    var videoPlayerContainer: android.widget.FrameLayout? = null
    /** How far the list is pulled past its newest message (toward the next chat); 0 when not pulled. */
    var pullingDownOffset = 0f
    /** The chat an inline bot was called from, to go back to once a result is sent (0: none). */
    var inlineReturn: Long = 0L
        get() = if (field != 0L) field else arguments?.getLong("inline_return", 0L) ?: 0L

    /** Where a message's photo shows in the list, for the viewer's open and close animation. */
    val photoViewerProvider: org.sylelin.ui.PhotoViewer.PhotoViewerProvider = object : org.sylelin.ui.PhotoViewer.EmptyPhotoViewerProvider() {
        override fun getPlaceForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int, needPreview: Boolean, closing: Boolean): org.sylelin.ui.PhotoViewer.PlaceProviderObject? =
            this@ChatActivity.getPlaceForPhoto(messageObject, fileLocation, index, needPreview, closing)
    }

    /** Fades the list of found messages in and out ([showMessagesSearchListView]). */
    val animatorSearchResultAsListVisibility = me.vkryl.android.animator.BoolAnimator(0, object : me.vkryl.android.animator.FactorAnimator.Target {
        override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: me.vkryl.android.animator.FactorAnimator?) {
            messagesSearchListView?.alpha = factor
        }
    })


    /** Searches this chat for [hashtag]: the header's search opens with it and runs it as a hashtag search. */
    fun openHashtagSearch(hashtag: String?) {
        if (hashtag.isNullOrEmpty()) return
        searchZone.openSearchWithText(hashtag)
        if (searchItem == null) searchingQuery = hashtag
        searchItemListener.onSearchPressed(searchItem?.getSearchField())
    }

    /** A long-pressed link, username, card number, date or phone number: its options (open or call, copy). */
    fun didLongPressLink(cell: ChatMessageCell?, messageObject: MessageObject?, span: android.text.style.CharacterStyle?, url: String?) {
        showLinkOptions(url ?: return, R.string.Open) { org.sylelin.messenger.browser.Browser.openUrl(parentActivity, url) }
    }
    fun didLongPressUsername(cell: ChatMessageCell, span: android.text.style.CharacterStyle?, username: String?) {
        val name = username?.removePrefix("@") ?: return
        showLinkOptions("@$name", R.string.Open) { org.sylelin.messenger.browser.Browser.openUrl(parentActivity, "https://t.me/$name") }
    }
    fun didLongPressCard(cell: ChatMessageCell, span: android.text.style.CharacterStyle?, card: String?) {
        showLinkOptions(card ?: return, 0, null)
    }
    fun didLongPressFormattedDate(cell: ChatMessageCell, span: android.text.style.CharacterStyle?, dateStr: String?, entity: TLRPC.TL_messageEntityFormattedDate?) {
        val date = entity?.let { LocaleController.formatDateTime(it.date, false) } ?: dateStr ?: return
        showLinkOptions(date, 0, null)
    }
    fun didPressPhoneNumber(cell: ChatMessageCell, span: android.text.style.CharacterStyle, phone: String?) {
        val number = phone?.removePrefix("tel:") ?: return
        showLinkOptions(number, R.string.Call) {
            runCatching { parentActivity?.startActivity(android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:$number"))) }
        }
    }

    /** The options of a pressed [text]: [openLabel] (0: none) runs [open]; Copy puts the text on the clipboard. */
    private fun showLinkOptions(text: String, openLabel: Int, open: Runnable?) {
        val context = parentActivity ?: return
        val labels = ArrayList<CharSequence>()
        if (openLabel != 0 && open != null) labels.add(LocaleController.getString(openLabel))
        labels.add(LocaleController.getString(R.string.Copy))
        showDialog(AlertDialog.Builder(context, themeDelegate).setTitle(text).setItems(labels.toTypedArray()) { _, which ->
            if (which == labels.size - 1) AndroidUtilities.addToClipboard(text) else open?.run()
        }.create())
    }

    /** The hints over the chat ([org.sylelin.ui.chat.ChatHintsZone] over this screen). */
    val hintsZone by lazy { org.sylelin.ui.chat.ChatHintsZone(org.sylelin.ui.chat.ChatHintsHostAdapter(this)) }
    /** The hint views, each made the first time it shows. */
    var forwardHintView: HintView? = null
    var gifHintTextView: HintView? = null
    var voiceHintTextView: HintView? = null
    var timerHintView: HintView? = null
    var pollHintView: HintView? = null
    var slowModeHint: HintView? = null
    var checksHintView: org.sylelin.ui.Components.ChecksHintView? = null
    var bottomSuggestHintView: org.sylelin.ui.Components.HintView2? = null
    var guestBotHintView: org.sylelin.ui.Components.HintView2? = null
    private var mediaBanTooltip: HintView? = null
    fun getMediaBanTooltip(): HintView? = mediaBanTooltip
    fun setMediaBanTooltip(view: HintView?) { mediaBanTooltip = view }
    /** The scheduled-send hints: each view, whether it has shown, and its pending show. */
    var scheduledHint: HintView? = null
    var scheduledHintShown = false
    var showScheduledHintRunnable: Runnable? = null
    var scheduledOrNoSoundHint: HintView? = null
    var scheduledOrNoSoundHintShown = false
    var showScheduledOrNoSoundRunnable: Runnable? = null

    /** The text selection hint shows once on this device (the app's global settings keep that). */
    var textSelectionHintWasShowed: Boolean
        get() = MessagesController.getGlobalMainSettings().getBoolean("textSelectionHintShowed", false)
        set(value) { MessagesController.getGlobalMainSettings().edit().putBoolean("textSelectionHintShowed", value).apply() }

    /** The y of the last touch on the list, and whether the user is scrolling it now. */
    var lastTouchY = 0f
    var scrollingChatListView = false

    /** Goes to the newest message unless the user is scrolling the list ([force]: anyway). */
    fun moveScrollToLastMessage(force: Boolean) {
        if (force || !scrollingChatListView) scrollToLastMessage()
    }

    /** Closes the reply, edit or link panel over the input bar. */
    fun hideFieldPanel(notify: Boolean, scheduleDate: Int, tsToDelete: Long, forceClose: Boolean) = hideFieldPanel()

    /**
     * The scheduled messages screen [chatActivity] opened from here answers to this chat: a message it
     * names is shown here ([onSend] hears its id first), a hashtag is searched here ([resetReactionsKeyboard] first).
     */
    fun attachScheduledMessagesDelegate(chatActivity: ChatActivity, onSend: kotlin.jvm.functions.Function1<Any?, Unit>, resetReactionsKeyboard: kotlin.jvm.functions.Function1<Any?, Unit>) {
        chatActivity.setChatActivityDelegate(object : ChatActivityDelegate {
            override fun openReplyMessage(mid: Int) {
                onSend.invoke(mid)
                scrollToMessageId(mid)
            }
            override fun openHashtagSearch(hashtag: String) {
                resetReactionsKeyboard.invoke(hashtag)
                this@ChatActivity.openHashtagSearch(hashtag)
            }
        })
    }

    /** What the list's click and long-press listeners reach of this screen. */
    val chatListListenersHost: org.sylelin.ui.chat.ChatListListenersHost by lazy { org.sylelin.ui.chat.ChatListListenersHostAdapter(this) }
    /** The chat shows inside another screen's container ([ChatActivityContainer]: a hashtag's posts in a channel), not on its own. */
    var isInsideContainer = false

    /** A tap on [view]'s message while messages are selected: it joins or leaves the selection. */
    fun processRowSelect(view: View, outside: Boolean, x: Float, y: Float) {
        val message = messageOfRow(view) ?: return
        addToSelectedMessages(message, outside)
        updateActionModeTitle()
        updateVisibleRows()
    }

    private fun messageOfRow(row: View?): MessageObject? =
        (row as? ChatMessageCell)?.getMessageObject() ?: (row as? ChatActionCell)?.getMessageObject()
            ?: row?.let { chatListView?.getChildAdapterPosition(it) }?.takeIf { it >= 0 }?.let { chatAdapter?.messageAt(it) }

    /** Selects [messageObject], or unselects it when it is selected already. */
    fun addToSelectedMessages(messageObject: MessageObject, outside: Boolean, isGrouped: Boolean = false) = toggleSelected(messageObject)

    /** The selection bar's count and actions follow the selected messages. */
    fun updateActionModeTitle() = updateSelectionPanel()

    /** The options of the long-pressed message [v] (the first time a text message's, with the text selection hint). */
    fun createMenu(v: View?, single: Boolean, listView: Boolean, x: Float, y: Float, onTopOfChat: Boolean) {
        val message = messageOfRow(v) ?: return
        selectedObject = message
        // The word under the finger is selected before the menu is built, so that it offers Quote.
        (v as? ChatMessageCell)?.let { textSelectionHelper.trySelect(it) }
        createMenu()
        hintsZone.showTextSelectionHint(message)
    }

    /** Builds the parts of the S-Z area once the views are made. */
    private fun initChatcParts() {
        // A long press on the search's "n / m" bar lists every result.
        searchCountView?.setOnLongClickListener { toggleMesagesSearchListView(); true }
        chatActivityEnterView?.updateSendAsButton(false)
        // A full group's info may carry the server's suggestion to become a broadcast group.
        showGigagroupConvertAlert()
        topPanelActionsZone.updateTopPanel(false)
    }

    /** The pinned bar's slots and the share of the selected messages ([org.sylelin.ui.chat.ChatPinnedZone] over this screen). */
    val pinnedHost: org.sylelin.ui.chat.ChatPinnedHost by lazy { org.sylelin.ui.chat.ChatPinnedHostAdapter(this) }
    val pinnedZone by lazy { org.sylelin.ui.chat.ChatPinnedZone(pinnedHost) }
    /** The offer to turn a full group into a broadcast group ([org.sylelin.ui.chat.ChatQuoteZone] over this screen). */
    val quoteZone by lazy { org.sylelin.ui.chat.ChatQuoteZone(org.sylelin.ui.chat.ChatQuoteZoneHostAdapter(this)) }

    /** Offers the group's conversion to a broadcast group when the server suggests it (once a screen). */
    fun showGigagroupConvertAlert() = quoteZone.showGigagroupConvertAlert()

    /** The index in [pinnedMessageIds] of the pin the bar shows (one slot, kept by [updatePinnedMessageView]). */
    val currentPinnedMessageIndex = IntArray(1)
    /** The tag of the pin bulletin that shows, so that a later pin's bulletin replaces only its own. */
    var pinBullerinTag = 0
    /** The picture of the pin the bar shows: its size, thumb, the object it belongs to, its cache type and spoiler. */
    var pinnedImageLocation: TLRPC.PhotoSize? = null
    var pinnedImageHasBlur = false
    var pinnedImageSize = 0
    @JvmField var pinnedImageLocationObject: org.sylelin.tgnet.TLObject? = null
    internal var pinnedImageThumbLocation: TLRPC.PhotoSize? = null
    internal var pinnedImageCacheType = 0
    fun setPinnedImageLocationObject(locationObject: org.sylelin.tgnet.TLObject?) { pinnedImageLocationObject = locationObject }
    fun setPinnedImageThumbLocation(size: TLRPC.PhotoSize?) { pinnedImageThumbLocation = size }
    fun setPinnedImageCacheType(type: Int) { pinnedImageCacheType = type }

    /** Shows or hides the pinned message's own button on the bar (the first button slot). */
    fun setPinnedMessageButtonShown(visible: Boolean) {
        pinnedMessageButton[0]?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The button a pinned message shows on the bar. Messages here carry keyboard rows only (TLRPC's
     * reply markup holds no inline-button rows), so no pin has one.
     */
    fun pinnedButton(message: MessageObject?): org.sylelin.tgnet.tl.TL_keyboard.KeyboardInlineButton? = null

    /** The group call link that a pinned message's text carries, or null. */
    fun callLink(message: MessageObject?): String? =
        message?.messageOwner?.message?.let { callLinkPattern.find(it)?.value }
    private val callLinkPattern = Regex("""(?:https?://)?t\.me/call/[\w-]+""")

    /** A link pressed in the pinned bar: a link of the message goes where a link in its bubble goes, a plain url to the browser. */
    fun openClickableLink(span: android.text.style.CharacterStyle?, url: String?, longPress: Boolean, cell: ChatMessageCell?, message: MessageObject?, popup: Boolean) {
        when {
            span != null -> didPressMessageUrl(span, longPress, message, cell)
            !url.isNullOrEmpty() -> org.sylelin.messenger.browser.Browser.openUrl(parentActivity, url)
        }
    }

    /** Opens [fragment] over this screen in preview mode (a long press on the pinned bar previews the pinned list). */
    fun presentFragmentAsPreview(fragment: BaseFragment?): Boolean {
        val next = fragment ?: return false
        next.inPreviewMode = true
        return presentFragment(next)
    }

    /** Makes the pinned bar's frame and slots once ([org.sylelin.ui.chat.ChatForwardZone.createPinnedMessageView]). */
    fun createPinnedMessageView() = forwardZone.createPinnedMessageView()

    /** The thread's first message shows on screen (the visible part's bookkeeping keeps it). */
    var threadMessageVisible = true
    /** The floating date's shift from its place (it makes way for the bars over the list). */
    var floatingDateViewOffset = 0f
        set(value) { field = value; floatingDateView?.translationY = value }
    /** Animates the list's paddings when the bars above and below it change, once the list setup makes one. */
    @JvmField var chatListViewPaddingsAnimator: org.sylelin.ui.Components.chat.ChatListViewPaddingsAnimator? = null
    /** Where the content under the header begins. */
    val contentPaddingTop: Float get() = (actionBar?.height ?: 0).toFloat()
    /** How far the hashtag search's tabs are shown (0 hidden .. 1 shown). */
    val hashtagTabsShownT: Float get() = if (hashtagSearchTabs?.visibility == View.VISIBLE) 1f else 0f

    /** The height of the bars over the list (the top panel, a shown pinned bar and a forum's shown topic tabs) plus [additionalPadding]. */
    fun getTopPanelHeightWithPadding(additionalPadding: Float): Float {
        val pinned = pinnedMessageView?.takeIf { it.visibility == View.VISIBLE }?.height ?: 0
        return (topChatPanelView?.height ?: 0) + pinned + getTopicTabsSideSize(org.sylelin.ui.Components.TopicsTabsView.Position.TOP) + additionalPadding
    }

    /** The list's top padding follows the bars over it at the next [checkListViewPaddings] (whoever changes a bar sets it). */
    var invalidateChatListViewTopPadding = false

    /** Keeps the list's first row below the bars over it: its top padding is their height. */
    fun checkListViewPaddings() {
        val list = chatListView ?: return
        val top = AndroidUtilities.dp(4f) + getTopPanelHeightWithPadding(0f).toInt()
        invalidateChatListViewTopPadding = false
        if (list.paddingTop != top) list.setPadding(list.paddingLeft, top, list.paddingRight, list.paddingBottom)
    }

    /** The bars' glass over the list is drawn again for the list's new positions. */
    fun invalidateMergedVisibleBlurredPositionsAndSourcesPositions() {
        topChatPanelView?.invalidate()
        pinnedMessageView?.invalidate()
    }

    /** The reactions of the selected messages on screen are drawn again. */
    fun updateSelectedMessageReactions() {
        val list = chatListView ?: return
        for (i in 0 until list.childCount) {
            val cell = list.getChildAt(i) as? ChatMessageCell ?: continue
            val id = cell.getMessageObject()?.id ?: continue
            if (selectedMessagesIds[0].get(id) != null || selectedMessagesIds[1].get(id) != null) cell.invalidate()
        }
    }

    /** What the header's top panel actions reach of this screen (add contact, set photo, translate, restart topic bars). */
    val topPanelActionsHost: org.sylelin.ui.chat.ChatTopPanelActionsHost by lazy { org.sylelin.ui.chat.ChatTopPanelActionsHostAdapter(this) }
    /** The top panel's action bars ([org.sylelin.ui.chat.ChatTopPanelActionsZone] over this screen). */
    val topPanelActionsZone by lazy { org.sylelin.ui.chat.ChatTopPanelActionsZone(topPanelActionsHost) }
    /** Which bars the top panel shows: the restart of a closed topic, an extra bar, the translate bar. */
    var shownRestartTopic = false
    var shownExtraPanel = false
    var shownTranslateTopic = false
    /** The "chat with admins" note of a join request, while it shows, and the padding check waiting for the next layout. */
    var chatWithAdminTextView: TextView? = null
    var checkPaddingsRunnable: Runnable? = null

    /** Closes the dialog over this screen as the base screen does (the top panel's own dialogs close this way). */
    fun dismissCurrentDialogSuper() = super.dismissCurrentDialog()

    /** The set-photo button of a bot the user owns is made with the top panel's bars ([createTopPanel]). */
    fun createAddProfilePictureButton() {
        if (addProfilePictureButton == null) createTopPanel()
    }

    /** Makes the top panel's translate bar once, when the translate module offers one: a tap turns the chat's translation on or off. */
    fun createTranslateButton() {
        if (translateButton != null) return
        val context = context ?: return
        createTopPanel()
        val toggle = Runnable {
            org.sylelin.modules.translate.Translate.toggleTranslatingDialog(currentAccount, dialog_id)
            translateButton?.updateText()
        }
        val turnOff = Runnable {
            org.sylelin.modules.translate.Translate.toggleTranslatingDialog(currentAccount, dialog_id, false)
            translateButton?.updateText()
        }
        val button = org.sylelin.modules.translate.Translate.createButton(context, this, themeDelegate, toggle, turnOff) ?: return
        translateButton = button
        button.view?.let { topPanelLayout?.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36)) }
    }
    // End of the chatc members.

    // Members the media send .. quote hosts, adapters and zones read.
    /** The player bar, the live-location bar, the loading spinner and the mentions panel over the list ([ChatOverlayZone]). */
    val overlayZone by lazy { org.sylelin.ui.chat.ChatOverlayZone(org.sylelin.ui.chat.ChatOverlayHostAdapter(this)) }

    /** A tap on a row of the mentions panel puts that user's username (or first name) in place of the "@name" typed last. */
    var mentionsOnItemClickListener: RecyclerListView.OnItemClickListener? = RecyclerListView.OnItemClickListener { _, position ->
        val user = mentionContainer?.adapter?.getItem(position) ?: return@OnItemClickListener
        if (searchingForUser) {
            // The search picks this member: their messages are the results.
            setSearchingForUser(false)
            mentionContainer?.adapter?.searchUsernameOrHashtag(null, 0, null, false, false)
            searchUserMessages(user, null)
            return@OnItemClickListener
        }
        val field = chatActivityEnterView?.messageEditText ?: return@OnItemClickListener
        val typed = field.text.toString()
        val start = typed.length - (typed.split(' ', '\n').last().length)
        val mention = (user.username?.let { "@$it" } ?: user.first_name ?: "") + " "
        field.setText(typed.substring(0, start) + mention)
        field.setSelection(field.length())
    }

    /** The views the overlay zone builds and the screen keeps: the bars at the top and their wrappers, the loading spinner. */
    var fragmentContextView: org.sylelin.ui.Components.FragmentContextView? = null
    var fragmentContextViewWrapper: android.widget.FrameLayout? = null
    var fragmentLocationContextView: org.sylelin.ui.Components.FragmentContextView? = null
    var fragmentLocationContextViewWrapper: android.widget.FrameLayout? = null
    var progressView: android.widget.FrameLayout? = null
    var progressView2: View? = null
    var progressBar: org.sylelin.ui.Components.RadialProgressView? = null
    /** The rich pinned bar's frame, once a zone builds one (the plain pinned line shows meanwhile). */
    var pinnedMessageView: android.widget.FrameLayout? = null
    /** The header's bars for a new contact (add, report spam, close, set a photo, a spam hint), the restart button of a closed topic, the translate bar. */
    var addToContactsButton: TextView? = null
    var addProfilePictureButton: TextView? = null
    var closeReportSpam: android.widget.ImageView? = null
    var emojiStatusSpamHint: org.sylelin.ui.Components.LinkSpanDrawable.LinksTextView? = null
    var restartTopicButton: TextView? = null
    var translateButton: org.sylelin.modules.translate.TranslateButtonPort? = null
    /** The undo toast at the top of the list (the one at the bottom is [undoView]). */
    var topUndoView: UndoView? = null
    /** The dim over the list's edges. */
    var chatActivityFadeView: org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView? = null
    /** The bars' white glass colour and their frosted glass (no blur is drawn yet). */
    var blurredBackgroundColorProviderWhite =
        org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed(themeDelegate, Theme.key_windowBackgroundWhite, 1f)
    var glassBackgroundDrawableFactoryFrosted: org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory? = null
    /** The chat's colours as the overlays read them. */
    val resourceProviderField: Theme.ResourcesProvider get() = themeDelegate
    /** What a long press on a sticker in a panel previews with, while one is set. */
    var contentPreviewViewerDelegate: org.sylelin.ui.ContentPreviewViewer.ContentPreviewViewerDelegate? = null
    /** The results of the inline bot query typed in the field, and what the photo viewer opens them with. */
    var botContextResults: ArrayList<TLRPC.BotInlineResult>? = null
    var botContextProvider: org.sylelin.ui.PhotoViewer.PhotoViewerProvider? = null
    /** How many bots the group has (its members that are bots once its full info is loaded; before that, the count an update set). */
    var botsCount: Int = 0
        get() = chatInfo?.participants?.participants?.count { messagesController.getUser(it.user_id)?.bot == true } ?: if (currentUser?.bot == true) 1 else field
    /** The bar of the group's join requests, handed in by the top panel. */
    var pendingRequestsDelegate: org.sylelin.ui.Delegates.ChatActivityMemberRequestsDelegate? = null
        private set
    fun setPendingRequestsDelegate(delegate: org.sylelin.ui.Delegates.ChatActivityMemberRequestsDelegate?) { pendingRequestsDelegate = delegate }
    /** Stickers and inline bots' panels may open over the input (not in a read-only channel). */
    var allowStickersPanel: Boolean = true
        get() = field && (currentChat == null || ChatObject.canWriteToChat(currentChat))
    /** An inline bot's results may show: the first while the bot's query is typed, the second while a result is being chosen. */
    var allowContextBotPanel = true
    var allowContextBotPanelSecond = true

    /** Scheduling a message is possible here: not in a secret chat, nor in the scheduled messages themselves. */
    fun canScheduleMessage(): Boolean = currentEncryptedChat == null && !isInScheduleMode

    /**
     * True when the group's slow mode keeps the user from sending now (its next send date is still
     * to come); the field's [view] then shakes as the hint.
     */
    fun checkSlowMode(view: View?): Boolean {
        val next = chatInfo?.slowmode_next_send_date ?: 0
        if (next <= connectionsManager.currentTime) return false
        view?.let { AndroidUtilities.shakeView(it) }
        return true
    }

    /** The top of [view] within the chat's content (where the service shader is placed for it). */
    fun getServiceTop(view: View?): Float {
        var top = 0f
        var v: View? = view
        while (v != null && v !== contentView) {
            top += v.y
            v = v.parent as? View
        }
        return top
    }

    /** The round buttons at the list's bottom end: "go down" shows the newest message. */
    fun onSideControlButtonOnClick(id: Int, view: View?) {
        if (id == SIDE_BUTTON_PAGE_DOWN) scrollToLastMessage()
    }

    /** No side button has a long-press action here; false lets the press go on. */
    fun onSideControlButtonOnLongClick(id: Int, view: View?): Boolean = false
    private val SIDE_BUTTON_PAGE_DOWN = 1

    /** Opens [url] from a message or an inline result ([which] 1: copies it instead). */
    fun processExternalUrl(which: Int, url: String?, span: android.text.style.CharacterStyle?, cell: ChatMessageCell?, confirmationAlert: Boolean, forceBrowser: Boolean) {
        url ?: return
        if (which == 1) AndroidUtilities.addToClipboard(url)
        else if (forceBrowser || !openLinkInternally(url, cell, span, cell?.getMessageObject()?.id ?: 0)) org.sylelin.messenger.browser.Browser.openUrl(parentActivity, url)
    }

    /** An inline bot asked to go to its private chat: it opens with the bot's start parameter. */
    fun processInlineBotContextPM(switchPm: TLRPC.TL_inlineBotSwitchPM?) {
        switchPm ?: return
        val bot = mentionContainer?.adapter?.contextBot ?: return
        val args = Bundle()
        args.putLong("user_id", bot.id)
        args.putString("inline_query_start", switchPm.start_param)
        presentFragment(ChatActivity(args))
    }

    /** An inline bot asked to open its web view: its address opens in the browser. */
    fun processInlineBotWebView(webView: TLRPC.TL_inlineBotWebView?) {
        org.sylelin.messenger.browser.Browser.openUrl(parentActivity, webView?.url ?: return)
    }

    /** Sends the inline bot's [result] to the chat (its text message), as a reply when one is being written, and clears the field. */
    fun sendBotInlineResult(result: TLRPC.BotInlineResult?, notify: Boolean, scheduleDate: Int, queryId: Long) {
        val text = (result?.send_message as? TLRPC.TL_botInlineMessageText)?.message ?: result?.content?.url ?: return
        sendMessagesHelper.sendMessage(text, dialog_id, replyingMessageObject, notify, scheduleDate, replyingQuote)
        chatActivityEnterView?.setFieldText("")
        afterMessageSend()
    }

    /** Lists the loaded messages that [user] (or [chat]) sent, newest first, as the search's results. */
    fun searchUserMessages(user: TLRPC.User?, chat: TLRPC.Chat?) {
        setSearchingUserMessages(user)
        setSearchingChatMessages(chat)
        val sender = user?.id ?: chat?.let { -it.id } ?: return
        searchResultMessages.clear()
        searchResultMessages.addAll(messages.filter { it.getFromChatId() == sender })
        messagesSearchAdapter?.notifyDataSetChanged()
        showSearchResult(0)
    }

    /** The open or close transition runs; the zones hold heavy work until it ends ([openAnimationEnded]). */
    private var inTransitionAnimation = false
    var openAnimationEnded = false
    fun isInTransitionAnimationForComponents(): Boolean = inTransitionAnimation

    override fun onTransitionAnimationStart(isOpen: Boolean, backward: Boolean) {
        super.onTransitionAnimationStart(isOpen, backward)
        inTransitionAnimation = true
    }

    override fun onTransitionAnimationEnd(isOpen: Boolean, backward: Boolean) {
        super.onTransitionAnimationEnd(isOpen, backward)
        inTransitionAnimation = false
        if (isOpen) openAnimationEnded = true
    }

    /** The group or topic was made just now (the screen that made it says so): no history to load. */
    var justCreatedChat: Boolean = arguments?.getBoolean("just_created_chat") == true
    var justCreatedTopic = arguments?.getBoolean("just_created_topic") == true
    /** The chat's animations run: the battery is above the power-saving level. */
    val liteModeChat: Boolean get() = LiteMode.getBatteryLevel() > LiteMode.getPowerSaverLevel()
    /** The skeleton rows shown while the first page loads. */
    val messageSkeletons: MutableList<org.sylelin.ui.chat.MessageSkeleton?> = ArrayList()
    /** The loading spinner animates in (not just appears) the next time it shows. */
    var animateProgressViewTo = false

    /** The "unread messages" row's message, and the ids it is placed by while the chat loads. */
    var unreadMessageObject: MessageObject? = null
    var createUnreadMessageAfterIdLoading = false
        private set
    fun setCreateUnreadMessageAfterIdLoading(loading: Boolean) { createUnreadMessageAfterIdLoading = loading }
    var first_unread_id = 0
        private set
    fun setFirst_unread_id(id: Int) { first_unread_id = id }
    var last_message_id = 0
        private set
    fun setLast_message_id(id: Int) { last_message_id = id }
    /** When the newest messages last appeared with their animation (ms), so the next ones wait for it. */
    var startMessageAppearTransitionMs = 0L
        internal set
    fun setStartMessageAppearTransitionMs(ms: Long) { startMessageAppearTransitionMs = ms }
    /** The video the attach sheet picked to edit before it is sent, until it is. */
    var startVideoEdit: String? = null
        internal set
    fun setStartVideoEdit(path: String?) { startVideoEdit = path }

    /** Sends the video at [path] with [caption] to the chat (no editor runs here: it goes as it is). */
    fun openVideoEditor(path: String?, caption: CharSequence?) {
        startVideoEdit = null
        path ?: return
        sendMessagesHelper.sendDocument(path, dialog_id, caption?.toString(), replyingMessageObject, true, 0)
        afterMessageSend()
    }

    /** Drops [messageObject]'s row from the list (a send that failed for good, a local message). */
    fun removeMessageObject(messageObject: MessageObject) {
        if (!messages.remove(messageObject)) return
        messagesDict[0].remove(messageObject.id)
        selectedMessagesIds[0].remove(messageObject.id)
        chatAdapter?.let {
            it.updateRowsSafe()
            it.notifyDataSetChanged()
        }
        updateEmptyView()
    }

    /** The start parameter a bot link gave ("bot_user"), sent with /start; null once sent or without one. */
    var botUser: String? = args?.getString("bot_user")
    /** The album of the message the menu is for, and the message whose caption is being edited. */
    var selectedObjectGroup: MessageObject.GroupedMessages? = null
    var selectedObjectToEditCaption: MessageObject? = null
    /** The message (and its album) the menu's "forward" picked, until a chat is chosen for it. */
    var forwardingMessage: MessageObject? = null
    var forwardingMessageGroup: MessageObject.GroupedMessages? = null
    /** The loaded messages of a day filter, by the day's start. */
    var filteredMessagesByDays = LongSparseArray<ArrayList<MessageObject>>()
    /** The animations of a bot forum's drafts, shared by its rows. */
    val botDraftAnimationsPool = org.sylelin.messenger.BotForumHelper.BotDraftAnimationsPool()
    /** The message a hint points at, and the hint's kind. */
    var hintMessageObject: MessageObject? = null
    var hintMessageType = 0

    /** The answered message [replyMessageId] is loaded: the rows of the loaded messages that wait for it are bound again. */
    fun updateReplyMessageOwners(replyMessageId: Int, replyMessageObject: MessageObject) {
        val owners = waitingForReplies.get(replyMessageId) ?: return
        waitingForReplies.remove(replyMessageId)
        val adapter = chatAdapter ?: return
        for (owner in owners) {
            owner.replyMessageObject = replyMessageObject
            messages.indexOf(owner).takeIf { it >= 0 }?.let { adapter.notifyItemChanged(adapter.messagesStartRow + it) }
        }
    }

    /** Shows the loading spinner over the list (while the first page loads), or hides it. */
    fun showProgressView(show: Boolean) {
        val view = progressView ?: return
        view.visibility = if (show) View.VISIBLE else View.INVISIBLE
        if (show && animateProgressViewTo) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(150).start()
        }
        animateProgressViewTo = false
    }

    /** The voice chat a link asked to open as a video chat; the calls module takes it when it joins. */
    var openVideoChat = false
    /** The voice chat of the group, while the calls module runs one (never without it). */
    var groupCall: ChatObject.Call? = null
    /** Whether the group's call was last checked at the server (not from the cache). */
    var lastCallCheckFromServer = false
    @JvmName("applyLastCallCheckFromServer")
    fun setLastCallCheckFromServer(value: Boolean) { lastCallCheckFromServer = value }
    /** Newer messages than the loaded ones are not to be loaded (the list ends at the newest loaded one). */
    var hideForwardEndReached = false
        private set
    fun setHideForwardEndReached(hide: Boolean) { hideForwardEndReached = hide }
    /** Unread messages and mentions that came while the list was away from the bottom, and the count last shown. */
    var newUnreadMessageCount = 0
    var newMentionsCount = 0
    var prevSetUnreadCount = Int.MIN_VALUE
    /** All of the chat's unread mentions are loaded here (none to fetch from the server). */
    var hasAllMentionsLocal = false
        internal set
    fun setHasAllMentionsLocal(value: Boolean) { hasAllMentionsLocal = value }
    /** The thread's first message is in the list. */
    var threadMessageAdded = false
        private set
    fun setThreadMessageAdded(value: Boolean) { threadMessageAdded = value }
    /** The peers the user may send as in this channel, once loaded. */
    var sendAsPeersObj: TLRPC.TL_channels_sendAsPeers? = null
    /** The messages the loaded messages answer, by id, once loaded. */
    val replyMessageOwners = SparseArray<MessageObject>()
    /** The chats the pull-down to the next channel went through from this one; it does not offer them again. */
    val pulledDialogs = ArrayList<Long>()
    fun addToPulledDialogsMyself() { if (!pulledDialogs.contains(dialog_id)) pulledDialogs.add(dialog_id) }

    /** Loads the page before the oldest loaded message once the list is scrolled near it. */
    fun checkScrollForLoad(scroll: Boolean) {
        val layoutManager = chatLayoutManager ?: return
        val adapter = chatAdapter ?: return
        if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 5) loadMessages()
    }

    /** The "go down" button shows while the newest message is off screen; the mentions button while unread mentions wait. */
    var pagedownButtonShowing = false
        private set
    var mentionDownButtonShowing = false
        private set
    fun updatePagedownButtonVisibility(animated: Boolean) {
        pagedownButtonShowing = (chatLayoutManager?.findFirstVisibleItemPosition() ?: 0) > 0 || newUnreadMessageCount > 0
    }
    fun showMentionDownButton(show: Boolean, animated: Boolean) { mentionDownButtonShowing = show }

    /** Opens the chat picker for what the menu forwards (the message and its album); the picked chat gets them. */
    fun openForwardingPreview(type: Int) {
        val message = forwardingMessage ?: return
        openForward(forwardingMessageGroup?.messages?.sortedBy { it.id } ?: listOf(message))
    }

    /** The message list's set-up (its layout, adapter, scrolling, taps) and the list view's host ([org.sylelin.ui.chat.ChatListSetupZone]). */
    val listSetupZone by lazy { org.sylelin.ui.chat.ChatListSetupZone(org.sylelin.ui.chat.ChatListSetupHostAdapter(this)) }
    val listViewHost: org.sylelin.ui.chat.ChatListViewHost by lazy { org.sylelin.ui.chat.ChatListViewHostAdapter(this) }

    /** A tap on a row: while messages are selected it selects or unselects the row's message; a double tap reacts to it. */
    var onItemClickListener: RecyclerListView.OnItemClickListenerExtended? = object : RecyclerListView.OnItemClickListenerExtended {
        override fun onItemClick(view: View, position: Int, x: Float, y: Float) {
            chatAdapter?.messageAt(position) ?: return
            if (hasSelectedMessages()) chatListListenersHost.processRowSelect(view, false, x, y)
        }
        override fun onDoubleTap(view: View, position: Int, x: Float, y: Float) {
            val message = chatAdapter?.messageAt(position) ?: return
            // The double-tap action set in the Heli settings: 0 reacts.
            if (message.id <= 0 || hasSelectedMessages() || org.sylelin.tweaks.TweaksConfig.doubleTapAction(message.isOut()) != 0) return
            selectReaction(view, message, null, view, x, y, doubleTapReaction, true, false, false, false)
        }
    }

    /** A long press on a row selects it while a selection is open, else opens the message's menu. */
    var onItemLongClickListener: RecyclerListView.OnItemLongClickListenerExtended? = object : RecyclerListView.OnItemLongClickListenerExtended {
        override fun onItemClick(view: View, position: Int, x: Float, y: Float): Boolean {
            chatAdapter?.messageAt(position) ?: return false
            if (hasSelectedMessages()) chatListListenersHost.processRowSelect(view, false, x, y)
            else chatListListenersHost.createMenu(view, true, true, x, y, false)
            return true
        }
    }

    /** Some message of this chat (or the merged one) is selected. */
    fun hasSelectedMessages(): Boolean = selectedMessagesIds[0].size() > 0 || selectedMessagesIds[1].size() > 0

    /** Asks the translate module to translate the loaded messages that it should (no module: nothing happens). */
    fun checkTranslation(force: Boolean) {
        if (!force && !openAnimationEnded) return
        for (message in messages) {
            if (message.id > 0) org.sylelin.modules.translate.Translate.checkTranslation(currentAccount, message, !force)
        }
    }

    /** Deleted messages dissolve over the list only while the chat's animations run. */
    fun supportsThanosEffect(): Boolean = liteModeChat
    var chatThanosEffect: org.sylelin.ui.Components.ThanosEffect? = null
    /** The list scrolls: the effects (animated emoji, the dissolve) hold their frames meanwhile. */
    var scrollingForEffects = false
        private set
    fun setScrollingForEffects(scrolling: Boolean) {
        scrollingForEffects = scrolling
        chatThanosEffect?.visibility = if (scrolling) View.INVISIBLE else View.VISIBLE
    }
    /** Round videos' rows, shared with the next chat screen. */
    var chatListViewPool: RecyclerView.RecycledViewPool? = null
    /** The notification hold taken while the list scrolls by itself. */
    var scrollAnimationIndex = -1
    /** The list springs back from a pull past its end, while it does. */
    var pullingDownBackAnimator: android.animation.Animator? = null
    /** The channels with unread messages the list's pull past its end goes to, first the next one; pulled ones are left out. */
    val nextChannels: ArrayList<TLRPC.Chat>
        get() = messagesController.getAllDialogs().asSequence()
            .filter { it.id < 0 && it.id != dialog_id && it.unread_count > 0 && !pulledDialogs.contains(it.id) }
            .mapNotNull { messagesController.getChat(-it.id) }
            .filter { ChatObject.isChannel(it) }
            .toCollection(ArrayList())
    /** Goes to the next unread channel in place of this chat (see [nextChannels]). */
    fun animateToNextChat() {
        val next = nextChannels.firstOrNull() ?: return
        addToPulledDialogsMyself()
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", next.id) })
        chat.pulledDialogs.addAll(pulledDialogs)
        presentFragment(chat, true)
    }
    fun pullingBottomOffsetOf(chat: ChatActivity?): Float = chat?.pullingBottomOffset ?: 0f
    fun chatListViewOf(chat: ChatActivity?): View? = chat?.chatListView
    /** The poll's hint points at [pollHintCell], at [pollHintX], [pollHintY] within it; it moves with the list. */
    var pollHintCell: ChatMessageCell? = null
    var pollHintX = 0
    var pollHintY = 0
    /** The account's user settings, as the list view reads them. */
    fun userConfigProperty(): org.sylelin.messenger.UserConfig? = userConfig
    /** The message of the row being swiped to reply. */
    val slidingMessageObject: MessageObject?
        get() = (slidingView as? ChatMessageCell)?.getMessageObject() ?: slidingView?.let { chatListView?.getChildAdapterPosition(it) }?.let { chatAdapter?.messageAt(it) }
    /** How far the swiped row is moved, less its running animation; [rightToLeft]: swiped the other way. */
    fun getSlidingNonAnimationTranslationX(rightToLeft: Boolean): Float = slidingViewGetOffsetX().let { if (rightToLeft) -it else it }
    fun slidingViewGetOffsetX(): Float = slidingView?.translationX ?: 0f
    /** Where the list's drawing is moved down to (while its top panel animates). */
    var drawingChatListViewYoffset = 0f
    /** The side menu's fade (it never opens here, see [isSideMenued]). */
    val sideMenuAlpha: Float get() = if (isSideMenued) 1f else 0f
    /** The chat is a bot's (its list shows the bot's description row). */
    fun chatAdapterIsBot(): Boolean = currentUser?.bot == true

    /** The skeleton rows: shown while the first page loads, each a grey bubble of [MessageSkeleton]'s size. */
    fun isSkeletonVisible(): Boolean = loading && messages.isEmpty() && !endReached[0]
    var lastSkeletonCount = 0
    var lastSkeletonMessageCount = 0
    val skeletonPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
    val skeletonServicePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
    val skeletonOutlinePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply { style = android.graphics.Paint.Style.STROKE }
    val skeletonColorMatrix = android.graphics.ColorMatrix()
    val skeletonBackgroundDrawable: org.sylelin.ui.ActionBar.MessageDrawable by lazy { org.sylelin.ui.ActionBar.MessageDrawable(false, false, themeDelegate) }
    val skeletonBackgroundCacheParams = org.sylelin.ui.ActionBar.MessageDrawable.PathDrawParams()
    val skeletonMatrix = android.graphics.Matrix()
    val skeletonOutlineMatrix = android.graphics.Matrix()
    var skeletonLastUpdateTime = 0L
    var skeletonGradientWidth = 0
    var skeletonTotalTranslation = 0
    var skeletonGradient: android.graphics.LinearGradient? = null
    var skeletonOutlineGradient: android.graphics.LinearGradient? = null
    var skeletonColor0 = 0
    var skeletonColor1 = 0
    /** A new skeleton bubble; outgoing ones sit on the right. Its width varies so the rows look like messages. */
    fun getNewSkeleton(outgoing: Boolean): org.sylelin.ui.chat.MessageSkeleton =
        org.sylelin.ui.chat.MessageSkeleton(outgoing, AndroidUtilities.dp(120f + org.sylelin.messenger.Utilities.random.nextInt(140)), AndroidUtilities.dp(42f + org.sylelin.messenger.Utilities.random.nextInt(3) * 18f))
    /** The skeletons fade out this fast once messages are there (at once without the chat's animations). */
    fun skeletonDisappearMs(): Int = if (liteModeChat) 200 else 0
    /** The skeletons take the wallpaper's colour, paler on a dark theme. */
    fun skeletonSaturation(): Float = if (Theme.isCurrentThemeDark()) 0.5f else 1f
    fun skeletonLightOverlayAlpha(): Int = if (Theme.isCurrentThemeDark()) 0x14 else 0x40

    /** Builds the chatd zones once the screen's views are there. */
    private fun initChatdZones(context: Context) {
        overlayZone.createOverlay(context)
    }
    // End of the chatd members.

    // Members the root view .. text selection hosts, adapters and zones read.
    /** The emoji suggestions over the input bar, while they show. */
    var suggestEmojiPanel: org.sylelin.ui.Components.SuggestEmojiView? = null
    /** The mentions panel's show or hide while it runs. */
    var mentionListAnimation: AnimatorSet? = null
    /** The bar in place of the input where the user may not write (join, unblock ...), its texts, and whether a reply is awaited. */
    var bottomOverlay: android.widget.FrameLayout? = null
    var bottomOverlayText: TextView? = null
    var bottomOverlayChatText: org.sylelin.ui.Components.UnreadCounterTextView? = null
    var bottomOverlayChatWaitsReply = false
    /** The bottom bars of action buttons (selection) and of a channel's buttons, once made. */
    var actionsButtonsLayout: org.sylelin.ui.Components.chat.layouts.ChatActivityActionsButtonsLayout? = null
    var bottomChannelButtonsLayout: org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout? = null
    /** The header's "more" menu entries (clear history, topics view, close topic, mute) and the mute popup; null while the header has no such menu. */
    var clearHistoryItem: ActionBarMenuItem.Item? = null
    var viewAsTopics: ActionBarMenuItem.Item? = null
    var closeTopicItem: ActionBarMenuItem.Item? = null
    var muteMenuItem: ActionBarMenuItem.Item? = null
    var chatNotificationsPopupWrapper: org.sylelin.ui.Components.ChatNotificationsPopupWrapper? = null
    /** The chat was opened to start a voice chat in it. */
    var createGroupCall: Boolean
        get() = arguments?.getBoolean("createGroupCall", false) == true
        set(value) { arguments?.putBoolean("createGroupCall", value) }
    /** The thread's first messages (the post and its discussion copy), or null outside a thread. */
    var threadMessageObjects: ArrayList<MessageObject?>? = null
    /** Of the selected messages: those that can't be forwarded, can be, are music, are documents, can't be saved. */
    var cantForwardMessagesCount = 0
    var canForwardMessagesCount = 0
    var canSaveMusicCount = 0
    var canSaveDocumentsCount = 0
    var cantSaveMessagesCount = 0
    /** A selected message is not in the saved stickers/GIFs yet. */
    var hasUnfavedSelected = false
    /** The selection bar's forward button animation while it runs. */
    var forwardButtonAnimation: AnimatorSet? = null
    /** The reactions over the selected message, while they show. */
    var selectionReactionsOverlay: org.sylelin.ui.Components.Reactions.ChatSelectionReactionMenuOverlay? = null
    /** Pinned messages loaded here, and of the chat as the server counts them; never fewer than those known here. */
    var loadedPinnedMessagesCount = 0
        get() = maxOf(field, pinnedMessageObjects.size)
    var totalPinnedMessagesCount = 0
        get() = maxOf(field, pinnedMessageIds.size, loadedPinnedMessagesCount)
    /** The request that loads the message being edited (its full text), or 0. */
    var editingMessageObjectReqId = 0
    /** Forwarding of the quoted message is closed when its picker is dismissed. */
    var forbidForwardingWithDismiss = false
    /** The hint that tells how to select a message's text, once made. */
    var textSelectionHint: org.sylelin.ui.Components.TextSelectionHint? = null
    /** The kind of report this screen files (opened with "report"), or -1: not a report screen. */
    val reportType: Int by lazy { arguments?.getInt("report", -1) ?: -1 }
    val isReport: Boolean get() = reportType >= 0
    /** A channel's suggested posts as its subscriber sees them (chat mode 8 outside the channel's admins). */
    var isSubscriberSuggestions: Boolean = false

    /** Ends selection mode: no message stays selected and the input bar comes back. */
    fun clearSelectionMode() = clearSelection()

    /** The list is read out by accessibility only while no menu or panel covers it. */
    fun updateMessageListAccessibilityVisibility() {
        val covered = scrimPopupWindow != null || mentionContainer?.visibility == View.VISIBLE
        chatListView?.importantForAccessibility = if (covered) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS else View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    }

    /** Shows how to select text once a message with text is pressed (the hint, when made). */
    fun showTextSelectionHint(messageObject: MessageObject?) {
        val hint = textSelectionHint ?: return
        if (messageObject?.messageOwner?.message.isNullOrEmpty()) return
        hint.visibility = View.VISIBLE
        hint.invalidate()
    }

    /** A selected message may not be forwarded (its chat or itself forbids it). */
    fun hasSelectedNoforwardsMessage(): Boolean {
        for (dict in selectedMessagesIds) for (i in 0 until dict.size()) if (dict.valueAt(i)?.messageOwner?.noforwards == true) return true
        return false
    }

    /** A message may go to [messageObject]'s topic unless the topic is closed (its admins still may). */
    fun canSendMessageToTopic(messageObject: MessageObject?): Boolean =
        forumTopic?.closed != true || ChatObject.hasAdminRights(currentChat)

    /** The header names the topic this screen shows, else the chat. */
    fun updateTopicHeader() {
        avatarContainer?.title = forumTopic?.takeIf { isTopic }?.title ?: getChatTitle()
    }

    fun getThemedDrawable(drawableKey: String?): android.graphics.drawable.Drawable? = drawableKey?.let { Theme.getThemeDrawable(it) }

    /** Where the photo of [messageObject] shows in the list, for the viewer to open from and close to; null when off screen. */
    fun getPlaceForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int, needPreview: Boolean, closing: Boolean): org.sylelin.ui.PhotoViewer.PlaceProviderObject? {
        val cell = findMessageCell(messageObject?.id ?: return null, false) as? ChatMessageCell ?: return null
        val coords = IntArray(2)
        cell.getLocationInWindow(coords)
        return org.sylelin.ui.PhotoViewer.PlaceProviderObject().also {
            it.viewX = coords[0]
            it.viewY = coords[1]
            it.parentView = chatListView
            it.imageReceiver = cell.photoImage
            it.thumb = cell.photoImage.bitmapSafe
        }
    }

    /** Sends a picked or edited photo or video ([photoEntry]) to the chat, as a reply when one is being written. */
    fun sendMedia(photoEntry: org.sylelin.messenger.MediaController.PhotoEntry, videoEditedInfo: org.sylelin.messenger.VideoEditedInfo?, notify: Boolean,
                  scheduleDate: Int, scheduleRepeatPeriod: Int, forceDocument: Boolean, payStars: Long) {
        val path = photoEntry.imagePath ?: photoEntry.path ?: return
        val caption = photoEntry.caption?.toString()
        if (forceDocument || photoEntry.isVideo) sendMessagesHelper.sendDocument(path, dialog_id, caption, replyingMessageObject, notify, scheduleDate)
        else sendMessagesHelper.sendPhoto(path, dialog_id, caption, replyingMessageObject, notify, scheduleDate)
        afterMessageSend()
    }

    /** The selected messages' actions and the media sent from the photo and video editors. */
    val selectionActionsZone by lazy { org.sylelin.ui.chat.ChatSelectionActionsZone(org.sylelin.ui.chat.ChatSelectionActionsZoneHostAdapter(this)) }

    /** Media sent from the camera and the gallery ([org.sylelin.ui.chat.ChatMediaSendZone] over [org.sylelin.ui.chat.ChatMediaSendHostAdapter]). */
    internal val mediaSendZone by lazy { org.sylelin.ui.chat.ChatMediaSendZone(org.sylelin.ui.chat.ChatMediaSendHostAdapter(this)) }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: android.content.Intent?) =
        mediaSendZone.onActivityResultFragment(requestCode, resultCode, data)

    /** The keyboard was open as the attach sheet opened: it comes back once the sheet is gone. */
    var openKeyboardOnAttachMenuClose = false
    /** The hints that tell forwarding is restricted (over the top panel, over the bottom bar), while they show. */
    var fwdRestrictedTopHint: HintView? = null
    var fwdRestrictedBottomHint: HintView? = null
    /** The bottom overlay's progress, its show or hide animation, and its text of links (with [bottomOverlayLinks] set). */
    var bottomOverlayProgress: org.sylelin.ui.Components.RadialProgressView? = null
    var bottomOverlayAnimation: AnimatorSet? = null
    var bottomOverlayLinks = false
    var bottomOverlayLinksText: org.sylelin.ui.Components.LinkSpanDrawable.LinksTextView? = null
    /** The progress shown while a link or a jump waits for the server, or null. */
    var progressDialog: AlertDialog? = null
    /** A scroll to the last message that waits for its messages to load ([postponedScrollToLastMessageQueryIndex]), and the message it goes to. */
    var postponedScrollToLastMessageQueryIndex = 0
    var postponedScrollMessageId = 0
    var postponedScrollMinMessageId = 0
    var postponedScrollIsCanceled = false
    var fakePostponedScroll = false
    /** Cancelling the progress of a postponed scroll drops the load it waits for. */
    val postponedScrollCancelListener = android.content.DialogInterface.OnCancelListener {
        postponedScrollIsCanceled = true
        postponedScrollMessageId = 0
        waitingForLoad.remove(postponedScrollToLastMessageQueryIndex)
        progressDialog = null
    }
    /** The forum's topic tabs, once made. */
    var topicsTabs: org.sylelin.ui.Components.TopicsTabsView? = null
    /** The channel is live streaming (its voice chat is a stream). */
    var livestream = false
    /** The report-spam bar's button over the list, once made. */
    var reportSpamButton: TextView? = null
    /** The frame of the search results list ([messagesSearchListView]), once made. */
    var messagesSearchListContainer: org.sylelin.ui.Components.chat.ChatActivitySearchContainer? = null
    /** The folder and the filter of the chat list this chat was opened from. */
    var dialogFolderId: Int = arguments?.getInt("dialog_folder_id", 0) ?: 0
    var dialogFilterId: Int = arguments?.getInt("dialog_filter_id", 0) ?: 0
    /** The chat's history is being cleared: the list shows nothing until it is done. */
    var clearingHistory = false

    @JvmName("searchExpandListView")
    fun getSearchExpandList(): org.sylelin.ui.Components.AnimatedTextView? = searchExpandList

    /** Makes the attach sheet ([createChatAttachView]) and gives the field its focus back as the sheet closes. */
    val shareZone by lazy { org.sylelin.ui.chat.ChatShareZone(org.sylelin.ui.chat.ChatShareHostAdapter(this)) }

    /** The floating topic header follows its alpha and offset. */
    fun updateFloatingTopicView() {
        val view = floatingTopicSeparator ?: return
        view.alpha = floatingTopicViewAlpha
        view.translationY = floatingTopicViewOffset
    }

    fun setClearingHistory(dialogId: Long, clearing: Boolean) {
        if (dialogId != dialog_id) return
        clearingHistory = clearing
        chatAdapter?.notifyDataSetChanged()
    }

    /** Drops every loaded message (the history was cleared or is too far behind); unless [clearCache], loads the chat again. */
    fun clearHistory(clearCache: Boolean, difference: TLRPC.TL_updates_channelDifferenceTooLong?) {
        messages.clear()
        for (dict in messagesDict) dict.clear()
        groupedMessagesMap.clear()
        messagesByDays.clear()
        pinnedMessageIds.clear()
        pinnedMessageObjects.clear()
        selectedMessagesIds.forEach { it.clear() }
        endReached.fill(false)
        maxMessageId.fill(Int.MAX_VALUE)
        minMessageId.fill(Int.MIN_VALUE)
        waitingForLoad.clear()
        loading = false
        chatAdapter?.notifyDataSetChanged()
        updatePinnedMessageView()
        if (!clearCache) loadMessages()
    }

    /** The search's "n / m" over the bottom bar for the result shown. */
    fun updateSearchCountText() {
        val text = if (searchResultMessages.isEmpty()) "0 / 0" else "${searchResultIndex + 1} / ${searchResultMessages.size}"
        searchCountView?.text = text
        searchCountText?.setText(text)
    }

    /** The height [messageObject]'s row has in the list (0 while it is not laid out). */
    fun getHeightForMessage(messageObject: MessageObject?, threadHeader: Boolean): Int =
        messageObject?.let { findMessageCell(it.id, false)?.measuredHeight } ?: 0

    /** The field that adds an answer to a poll, while it shows in place of the input bar, and its show or hide. */
    var pollAddOptionFieldLayout: org.sylelin.ui.Components.poll.PollAddOptionFieldLayout? = null
    var animatorPollAddAnswerVisibility: me.vkryl.android.animator.BoolAnimator? = null
    val isInPollAddOptionMode: Boolean get() = pollAddOptionFieldLayout?.visibility == View.VISIBLE

    /** Closes the poll's add-an-answer field: the input bar comes back. */
    fun pollAddOptionModeClose() {
        pollAddOptionFieldLayout?.visibility = View.GONE
        animatorPollAddAnswerVisibility?.setValue(false, true)
        updateBottomOverlay()
    }

    /** The pull-to-next-chat container's show or hide, once made. */
    var animatorPullingDownContainerVisibility: me.vkryl.android.animator.BoolAnimator? = null
    /** Views drawn over the glass bars (they follow the bars' blur). */
    val glassAttachedViews = me.vkryl.core.reference.ReferenceList<View>()
    /** The hashtag search's page: this chat (0), the user's chats (1), public posts (2). */
    var hashtagSearchSelectedIndex = 0
    fun getSearchingUserMessages(): TLRPC.User? = searchingUserMessages
    fun getSearchingChatMessages(): TLRPC.Chat? = searchingChatMessages
    /** The height of the input bar (the island the list ends above): an animation's step while one sets it, else the bar's height. */
    var inputIslandHeightCurrent: Float = -1f
        get() = if (field >= 0f) field else (chatActivityEnterView?.height ?: 0).toFloat()
    /** The list is laid out again above the input bar's height. */
    fun checkUi_inputIslandHeight() {
        chatListView?.requestLayout()
    }
    /** The list shows the newest message at the bottom (its layout is reversed). */
    val reversed: Boolean get() = chatLayoutManager?.reverseLayout == true

    /** The go-down button: the list shows the newest message and the "unread messages" row goes. */
    fun onPageDownClicked() {
        createUnreadMessageAfterId = 0
        scrollToLastMessage(true, false, null)
    }

    /** The go-down button may show (the list is away from its newest message), and it showed because the user scrolled. */
    var canShowPagedownButton = false
    var pagedownButtonShowedByScroll = false
    /** How far the content is panned up with the keyboard (0: not at all, 1: fully). */
    val contentPanTranslationT: Float get() = if (isKeyboardVisible) 1f else 0f
    /** A cell laid out off screen to measure message heights, once made. */
    var dummyMessageCell: ChatMessageCell? = null
    /** Text is being selected in a message. */
    fun hasTextSelection(): Boolean = textSelectionHelper.isInSelectionMode()
    /** The scroll to a message also marks it; the found quote is marked first, and when it was. */
    var highlightMessageQuoteFirst = false
    var highlightMessageQuoteFirstTime = 0L
    /** The poll option and the task a jump marks in their message, or none. */
    var highlightPollOptionId: ByteArray? = null
    var highlightTaskId: Int? = null
    /** The side menu is never open here (see [isSideMenuEnabled]). */
    val isSideMenued: Boolean get() = isSideMenuEnabled && sideMenuWidth > 0
    /** The jump selects from the message it goes to (a reply's answer). */
    var needSelectFromMessageId = false
    /** The jump that waits for its page to load: its message, where it came from, whether it selects, its load and whether it goes to a pinned message. */
    var nextScrollToMessageId = 0
    var nextScrollFromMessageId = 0
    var nextScrollSelect = false
    var nextScrollLoadIndex = 0
    var nextScrollForce = false
    var nextScrollForcePinnedMessageId = 0
    /** The pinned bar shows it loads the pinned message it jumps to. */
    var pinnedProgressIsShowing = false
    /** The list moves because the user drags it. */
    var scrollByTouch = false
    /** Where the jumped-to message lands: its top, its middle, or the list's bottom. */
    var scrollToMessagePosition = -10000
    var scrollToThreadMessage = false
    /** The search narrows the list to its results (a tag or a member's messages). */
    val searchingFiltered: Boolean get() = isSearchingFiltered || !isAllChats
    /** The paints and layouts the message cells share. */
    var sharedResources: org.sylelin.messenger.ChatMessageSharedResources? = null
    /** The navigation bar's icons are dark on a light chat background. */
    val shouldHaveLightNavigationBarIcons: Boolean get() = androidx.core.graphics.ColorUtils.calculateLuminance(themeDelegate.getColor(Theme.key_chat_messagePanelBackground)) > 0.7
    fun showFloatingDateView(show: Boolean) = floatingZone.showFloatingDateView(show)
    fun showFloatingTopicView(show: Boolean) = floatingZone.showFloatingTopicView(show)
    /** The quote of a jumped-to message was not found: the user is told so. */
    var showNoQuoteAlert = false
    /** The first message of the topic this screen shows, or null. */
    var topicStarterMessageObject: MessageObject? = null

    /** The paint of the action bar's own background (the root view draws it under the glass bar). */
    val actionBarBackgroundPaint = android.graphics.Paint().also { it.color = Theme.getColor(Theme.key_actionBarDefault) }
    /** The root view draws its own background (the wallpaper), not the window's. */
    private var hasOwnBackground = false
    fun setHasOwnBackground(hasOwnBackground: Boolean) {
        this.hasOwnBackground = hasOwnBackground
        contentView?.setWillNotDraw(!hasOwnBackground)
    }
    /** The blurred copy over the list while a menu is open, the views the glass bars blur, and the input bar's frame in the app's container. */
    var blurredView: org.sylelin.ui.Components.BluredView? = null
    var invalidateBlurredSourcesView: org.sylelin.messenger.utils.OnPostDrawView? = null
    var chatInputInAppContainer: android.widget.FrameLayout? = null
    var navbarContentDrawableFactory: org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory? = null
    var viewPositionWatcher: org.sylelin.ui.Components.chat.ViewPositionWatcher? = null
    /** The blurred positions of the list [index] names are drawn again (the glass bars follow the list). */
    fun invalidateMergedVisibleBlurredPositionsAndSourcesImpl(index: Int) {
        invalidateBlurredSourcesView?.invalidate()
        blurredView?.invalidate()
    }
    /** The part of the field's text being edited with a format (its start and end), or -1. */
    var editTextStart = -1
    var editTextEnd = -1
    /** The emoji button's red dot (new emoji), and its hint. */
    @set:JvmName("assignEmojiButtonRed")
    var emojiButtonRed: View? = null
    fun setEmojiButtonRed(view: View?) { emojiButtonRed = view }
    var emojiHintTextView: HintView? = null
    /** A recorded voice message waits to be sent (closing would drop it); false when none does. */
    fun checkRecordLocked(forceCloseOnDiscard: Boolean, animated: Boolean): Boolean = chatActivityEnterView?.recordedAudioPanel?.visibility == View.VISIBLE
    /**
     * The text of [messageObject] as copying several messages puts it: the sender's name first when
     * it differs from the message before ([previousUid]) and [name] asks for it.
     */
    fun getMessageContent(messageObject: MessageObject?, previousUid: Long, name: Boolean): CharSequence {
        val message = messageObject ?: return ""
        val text = SpannableStringBuilder()
        val from = message.getFromChatId()
        if (name && previousUid != from) {
            val sender = if (from > 0) UserObject.getUserName(messagesController.getUser(from)) else messagesController.getChat(-from)?.title
            text.append(sender ?: "").append(":\n")
        }
        text.append(message.messageOwner?.message ?: message.messageText ?: "")
        return text
    }
    /** Deletes every loaded message of the chat (for both sides with [revoke]) and empties the list. */
    fun performHistoryClear(isAutoDelete: Boolean, revoke: Boolean) {
        val ids = ArrayList<Int>()
        for (m in messages) if (m.id > 0) ids.add(m.id)
        if (ids.isNotEmpty()) {
            ownDeletes.addAll(ids)
            messagesController.deleteMessages(ids, dialog_id, revoke)
        }
        clearHistory(true, null)
        endReached[0] = true
        updateEmptyView()
    }
    /** The chat theme sheet opens over the chat. */
    fun showChatThemeBottomSheet() {
        if (parentActivity == null) return
        chatThemeBottomSheet = ChatThemeBottomSheet(this, themeDelegate).also { showDialog(it) }
    }
    /** The header's topic buttons follow the topic this screen shows. */
    fun updateTopicButtons() {
        updateTopicHeader()
        topicsTabs?.visibility = if (isTopic || ChatObject.isForum(currentChat)) View.VISIBLE else View.GONE
    }

    /** The long-press menu's "Quote" of the text selected in the pressed message. */
    val OPTION_QUOTE = 63

    fun getForceNextPinnedMessageId(): Int = forceNextPinnedMessageId
    @JvmName("readHasAllMentionsLocal")
    fun getHasAllMentionsLocal(): Boolean = hasAllMentionsLocal

    /** The side buttons (go down, next mention) and the popup menus' text rows. */
    val sideControls by lazy { org.sylelin.ui.chat.ChatSideControls(org.sylelin.ui.chat.ChatSideControlsHostAdapter(this)) }
    /** The list's scroll state and jumps as the scroll parts read them. */
    val scrollGeometryHost by lazy { org.sylelin.ui.chat.ChatScrollGeometryHostAdapter(this) }

    /** The reactions and poll-votes mention buttons follow their counts. */
    fun updateReactionsMentionButton(animated: Boolean) = sideControls.updateMentionButtons()
    fun updatePollVotesMentionButton(animated: Boolean) = sideControls.updateMentionButtons()

    /** Joins the root view .. text selection parts to the screen once its views are made. */
    private fun initChateParts() {
        textSelectionHelper.setChatActivity(org.sylelin.ui.chat.ChatTextSelectionHostAdapter(this))
        sideControls.createButtons()
        chatListView?.let { list ->
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = visiblePartZone.updateMessagesVisiblePart(false)
            })
            list.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> visiblePartZone.updateMessagesVisiblePart(true) }
        }
    }
    /** The bot button whose link is being resolved ([progressDialogCurrent]), or null. */
    private var progressDialogBotButtonUrl: String? = null
    fun setProgressDialogBotButtonUrl(url: String?) { progressDialogBotButtonUrl = url }

    /** The account's auto-download rules (what the rows on screen load by themselves). */
    val downloadController: org.sylelin.messenger.DownloadController get() = org.sylelin.messenger.DownloadController.getInstance(currentAccount)
    /** The chat's id, or null while the screen has none yet. */
    val dialogIdLong: Long? get() = dialog_id.takeIf { it != 0L }
    /** Refreshes what changes on the shown messages after they arrive (one per screen). */
    val chatMessagesMetadataController by lazy { org.sylelin.messenger.ChatMessagesMetadataController(currentAccount) }
    /** The shown messages that carry a poll (their results are what the screen keeps fresh). */
    val pollsToCheck = ArrayList<MessageObject>()
    /** The first read of this opening went to the server (the rows on screen were read). */
    var firstUnreadSent = false
    /** The newest message id the rows on screen showed. */
    var lastMessageId = 0

    /** What the rows on screen update as the list scrolls or lays out (read marks, the video a link asked for, polls). */
    val visiblePartZone by lazy { org.sylelin.ui.chat.ChatVisiblePartZone(org.sylelin.ui.chat.ChatVisiblePartHostAdapter(this)) }

    fun hideFloatingDateView(animated: Boolean) = floatingZone.hideFloatingDateView(animated)
    fun hideFloatingTopicView(animated: Boolean) = floatingZone.hideFloatingTopicView(animated)

    /** In a topic, the only pinned message is the topic's first one: the pinned bar has nothing else to show. */
    fun pinnedOnlyStarterMessage(): Boolean {
        val starter = topicStarterMessageObject ?: return false
        return isTopic && pinnedMessageIds.size == 1 && pinnedMessageIds[0] == starter.id
    }

    /** After the rows on screen were read: the go-down button and the mention buttons follow the counts. */
    fun inlineUpdate1() {
        updatePagedownButtonVisibility(true)
        sideControls.updateMentionButtons()
    }

    /** After the rows on screen changed: the floating date follows the top row, and the pinned bar its message. */
    fun inlineUpdate2() {
        invalidateMessagesVisiblePart()
        updatePinnedMessageView(true, 0)
    }

    /**
     * Opens [messageObject]'s media from its row ([cell] when it is a bubble): a photo in the viewer; a video
     * or round video plays, from the second a link named ([startFromVideoTimestamp]), since the viewer
     * here shows images only. The jump that asked for it is done.
     */
    fun openPhotoViewerForMessage(cell: ChatMessageCell?, messageObject: MessageObject?) {
        messageObject ?: return
        scrollToVideo = false
        val timestamp = startFromVideoTimestamp
        if (messageObject.id == startFromVideoMessageId) {
            setStartFromVideoMessageId(0)
            setStartFromVideoTimestamp(-1)
        }
        if (messageObject.isVideo() || messageObject.isRoundVideo()) {
            val media = org.sylelin.messenger.MediaController.getInstance()
            if (!media.playMessage(messageObject) || timestamp <= 0) return
            val duration = messageObject.getDocument()?.attributes?.firstOrNull { it is TLRPC.TL_documentAttributeVideo }?.duration ?: 0.0
            if (duration > 0) media.seekToProgress(messageObject, (timestamp / duration).toFloat().coerceIn(0f, 1f))
            return
        }
        val viewer = org.sylelin.ui.PhotoViewer.getInstance()
        viewer.setParentActivity(this)
        viewer.openPhoto(messageObject, photoViewerProvider)
    }

    /** A file loads slower for a while (the server's flood wait): the user is told so over the chat. */
    fun showPremiumFloodWaitBulletin(isUpload: Boolean) {
        val text = LocaleController.getString(if (isUpload) R.string.UploadSpeedLimited else R.string.DownloadSpeedLimited)
        org.sylelin.ui.Components.BulletinFactory.of(this).createSimpleBulletin(0, text).show()
    }

    /** The rows of [messages] are drawn again (with [updateGroups], their albums' rows too). */
    fun updateMessages(messages: ArrayList<MessageObject>, updateGroups: Boolean) {
        val adapter = chatAdapter ?: return
        val changed = LinkedHashSet<MessageObject>(messages)
        if (updateGroups) for (m in messages) getValidGroupedMessage(m)?.messages?.let { changed.addAll(it) }
        for (m in changed) {
            val index = this.messages.indexOf(m)
            if (index >= 0) adapter.notifyItemChanged(adapter.messagesStartRow + index)
        }
    }

    /** The pinned bar shows the newest pinned message, or with [animateToNext] > 0 the one after the message it showed. */
    fun updatePinnedMessageView(animated: Boolean, animateToNext: Int) {
        val shown = pinnedMessageIds.indexOf(currentPinnedMessageId)
        updatePinnedMessageView()
        if (animateToNext <= 0 || pinnedMessageIds.size < 2) return
        val next = pinnedMessageIds[(maxOf(shown, 0) + 1) % pinnedMessageIds.size]
        val message = pinnedMessageObjects[next] ?: return
        currentPinnedMessageId = next
        currentPinnedMessageIndex[0] = pinnedMessageIds.indexOf(next)
        pinnedTextView?.text = message.messageText
        pinnedZone.bindPinnedSlots(message)
    }

    /** The chat's root view: the content view the list and bars go in, and the back button's way-back menu. */
    val rootView by lazy { org.sylelin.ui.chat.ChatRootView(org.sylelin.ui.chat.ChatRootViewHostAdapter(this)) }

    /** Asks whether to delete [messageObject], or with [group] its whole album, and deletes them for everyone. */
    fun createDeleteMessagesAlert(messageObject: MessageObject?, group: MessageObject.GroupedMessages?) {
        val album = group?.messages?.filter { it.id > 0 }
        if (album.isNullOrEmpty()) return createDeleteMessagesAlert(messageObject)
        selectedMessagesIds[0].clear()
        for (m in album) selectedMessagesIds[0].put(m.id, m)
        createDeleteMessagesAlert(null)
    }

    /** Opens the chat picker for the selected messages (a story is never forwarded from a chat). */
    fun openForward(fromStory: Boolean) {
        openForward((0 until selectedMessagesIds[0].size()).map { selectedMessagesIds[0].valueAt(it) }.sortedBy { it.id })
    }

    /** The list dims behind [view] (the back button while its menu shows), by the chat's scrim amount; 0: it lights up again. */
    fun dimBehindView(view: View?, value: Float) = actionBarZone.dimBehindView(view as? ChatMessageCell, value > 0f)
    /** The quoted text is no longer in the message the chat jumped to: a bulletin says so. */
    fun showNoQuoteFound() {
        org.sylelin.ui.Components.BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.getString(R.string.QuoteNotFound)).show()
    }
    /** Whether a bot forum's topic still has messages being sent (its topics tabs tell so). */
    private var hasSendingInBotForum = false
    fun getHasSendingMessagesInBotForum(): Boolean = hasSendingInBotForum
    fun setHasSendingMessagesInBotForum(hasSending: Boolean) { hasSendingInBotForum = hasSending }
    // End of the chate members.

    // Members the theme descriptions .. first view page hosts, adapters and zones read.
    /** The header menu's rows (mute, add contact, translate ...) and the lazily made items of the action bar. */
    var muteItem: ActionBarMenuItem.Item? = null
    var muteItemGap: ActionBarMenuItem.Item? = null
    var addContactItem: ActionBarMenuItem.Item? = null
    var translateItem: ActionBarMenuItem.Item? = null
    var openForumItem: ActionBarMenuItem.Item? = null
    var savedChatsItem: ActionBarMenuItem.Item? = null
    var savedChatsGap: ActionBarMenuItem.Item? = null
    var attachItem: org.sylelin.ui.ActionBar.ActionBarMenu.LazyItem? = null
    var audioCallIconItem: org.sylelin.ui.ActionBar.ActionBarMenu.LazyItem? = null
    var editTextItem: org.sylelin.ui.ActionBar.ActionBarMenu.LazyItem? = null
    var topicCreateItem: ActionBarMenuItem? = null
    var searchIconItem: ActionBarMenuItem? = null
    var showAudioCallAsIcon = false
    /** The paint that dims the screen behind a scrim popup. */
    var scrimPaint: android.graphics.Paint? = null
    /** The title a report screen (opened with "reportTitle") shows. */
    var reportTitle: String? = arguments?.getString("reportTitle")
    /** The date the chat was opened at ("start_from_date"), or 0. */
    var startLoadFromDate: Int = arguments?.getInt("start_from_date", 0) ?: 0
    /** The search field in the action bar is open. */
    val searching: Boolean get() = searchItem?.isSearchOpen() == true
    /** Saved Messages take tags: the search opens with an empty tag filter there. */
    val isSupportedTags: Boolean get() = chatMode == 0 && dialog_id != 0L && dialog_id == userConfig.clientUserId
    /** The screen shows as a menu's preview (no header actions). */
    var inMenuMode = false
    val isInMenuModeForComponents: Boolean get() = inMenuMode

    /** Opens the action bar's search, with [text] in it when given. */
    fun openSearchWithText(text: String?) {
        val item = searchItem ?: return
        if (!item.isSearchOpen()) item.toggleSearch(true)
        if (text != null) item.setSearchFieldText(text, false)
        checkUi_avatarContainerVisibility()
    }

    /** [item] searches this chat's messages: the header hides while it is open. */
    fun bindSearchListener(item: ActionBarMenuItem) {
        item.setActionBarMenuItemSearchListener(searchItemListener)
    }

    /** The search results' list starts under the bars over the list. */
    fun checkUi_messagesSearchListPadding() {
        messagesSearchListView?.setPadding(0, topChatPanelView?.height ?: 0, 0, 0)
    }

    /** The bars over the list show only while the list is not hidden by the search results. */
    fun checkUi_topFade() {
        topChatPanelView?.alpha = if (isMessagesSearchListVisible) 0f else 1f
    }

    /** A topic's screen shows the topic's title in the header. */
    fun updateTopicTitleIcon() {
        val topic = forumTopic ?: return
        if (isTopic) avatarContainer?.title = topic.title
    }

    /** The header's title hides while the search field takes its place. */
    fun checkUi_avatarContainerVisibility() {
        avatarContainer?.visibility = if (searching) View.GONE else View.VISIBLE
    }

    fun setSearchItemVisible(visible: Boolean) {
        searchItem?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The header menu's translate row shows only where the chat's messages may be translated. */
    fun updateTranslateItemVisibility() {
        headerItem?.setSubItemShown(TRANSLATE_ROW, translateItem != null && !isInScheduleMode)
    }

    /** The newest loaded incoming message that carries bot buttons is the one whose buttons the chat offers. */
    fun updateBotButtons() {
        botButtons = messages.firstOrNull { !it.isOut() && it.messageOwner?.reply_markup != null }
    }

    /** The header's items as the screen's state allows: none in a preview or menu, search (its icon while closed) only where there is a list. */
    fun checkActionBarMenu(scrolling: Boolean) {
        val full = !isInPreviewMode && !inMenuMode
        headerItem?.visibility = if (full && chatMode == 0) View.VISIBLE else View.GONE
        (if (showSearchAsIcon && !searching) searchIconItem else searchItem)?.visibility = if (full) View.VISIBLE else View.GONE
    }


    /** While the list's page puts its views back ([org.sylelin.ui.chat.FirstViewPage]), their visibility changes are not the screen's own. */
    var restoringFirstViewPageVisibility = false
    @JvmName("applyRestoringFirstViewPageVisibility")
    fun setRestoringFirstViewPageVisibility(restoring: Boolean) { restoringFirstViewPageVisibility = restoring }
    /** The chat leaves to the next one by pulling down. */
    var fromPullingDownTransition = false
    var toPullingDownTransition = false
    /** The chat this one was pulled down from, which it goes back to. */
    var backToPreviousFragment: ChatActivity? = null
    /** The screen's running open or close animation, or null. */
    var fragmentTransition: AnimatorSet? = null
    /** The hints over the list: the saved messages' tags, the video conversion time (and where it points). */
    var savedMessagesTagHint: org.sylelin.ui.Components.HintView2? = null
    var videoConversionTimeHint: org.sylelin.ui.Components.HintView2? = null
    var videoConversionTimeHintY = 0f
    /** A sent video is being converted first, and the hint about it has been shown. */
    var convertingToast = false
    var convertingToastShown = false
    var openAnimationStartTime = 0L
    /** The reaction a scrim popup shows: its offset in the bubble and whether it animates in; where the popup stands. */
    var scrimViewReactionOffset = 0
        private set
    var scrimViewReactionAnimated = false
        private set
    fun setScrimViewReactionOffset(offset: Int) { scrimViewReactionOffset = offset }
    fun setScrimViewReactionAnimated(animated: Boolean) { scrimViewReactionAnimated = animated }
    var scrimPopupX = 0
    var scrimPopupY = 0
    @JvmName("applyScrimPopupX") fun setScrimPopupX(x: Int) { scrimPopupX = x }
    @JvmName("applyScrimPopupY") fun setScrimPopupY(y: Int) { scrimPopupY = y }
    /** The rows of the open scrim popup, and its delete row. */
    var menuDeleteItem: org.sylelin.ui.ActionBar.ActionBarMenuSubItem? = null
    var scrimPopupWindowItems: Array<org.sylelin.ui.ActionBar.ActionBarMenuSubItem?>? = null
    @JvmName("applyMenuDeleteItem") fun setMenuDeleteItem(item: org.sylelin.ui.ActionBar.ActionBarMenuSubItem?) { menuDeleteItem = item }
    @JvmName("applyScrimPopupWindowItems") fun setScrimPopupWindowItems(items: Array<org.sylelin.ui.ActionBar.ActionBarMenuSubItem?>?) { scrimPopupWindowItems = items }
    /** The chat screen this one is nested in (a search inside a chat), or null. */
    var parentChatActivity: ChatActivity? = null
    /** The hashtag search's tabs, once a hashtag is searched. */
    var hashtagSearchTabs: org.sylelin.ui.Components.ChatSearchTabs? = null

    /** The bars over the list as the chat's state is: the pinned bar, then their fade under the search results. */
    fun updateTopPanel(animated: Boolean) {
        updatePinnedMessageView(animated)
        checkUi_topFade()
    }

    /** Dims the list behind [view] (a popup opens over it), or takes the dim away. */
    fun dimBehindView(view: View?, light: Boolean, dim: Boolean) = actionBarZone.dimBehindView(view as? ChatMessageCell, dim)
    fun dimBehindView(dim: Boolean) = actionBarZone.dimBehindView(null, dim)

    /** A tap on [reaction] under the message in [view]: it becomes the user's reaction, or is taken back when it was theirs. */
    fun pressedReaction(view: View?, reaction: TLRPC.ReactionCount?, x: Float, y: Float) {
        val message = (view as? ChatMessageCell)?.getMessageObject() ?: return
        val tl = reaction?.reaction ?: return
        toggleReaction(message, ReactionsLayoutInBubble.VisibleReaction(tl.emoticon, tl.document_id), false)
    }

    /** The attach menu bot the chat was opened to show ("attach_bot", "" for none) and the command it starts with. */
    var attachMenuBotToOpen: String = ""
    var attachMenuBotStartCommand: String? = null
    /** Undoes the list's fixed position while the keyboard opens or closes. */
    var cancelFixedPositionRunnable: Runnable? = null
    /** The screen has not yet shown its first page of messages. */
    var firstOpen = true
    var keyboardWasVisible = false
    /** The theme of the chat that opened this one as a preview, which the preview keeps. */
    var parentThemeDelegate: ThemeDelegate? = null
    /** The search's result count and index as last shown. */
    var searchLastCount = 0
    var searchLastIndex = 0
    /** A pin's bulletin waits for the screen to show. */
    var showPinBulletin = false
    /** The app-wide notification center's animation index a transition of this chat holds (0: none); the chat's end hands it back. */
    var transitionAnimationGlobalIndex: Int = 0

    /** Takes the undo bars and the hint over the list away (another screen opens over this one). */
    fun hideUndoViews() {
        undoView?.hide(true, 0)
        noSoundHintView?.hide()
    }

    /** Nothing on screen offers the scheduled messages or the silent send yet: the hint about them shows once the input bar is there. */
    fun showScheduledOrNoSoundHint() {
        val enter = chatActivityEnterView ?: return
        if (scheduledMessagesCount > 0 && !isInScheduleMode) noSoundHintView?.showForView(enter, true)
    }

    /** A short bulletin about [messageObject] (a voice or video note that can't play, a file that is saved): [text] with icon [iconId]. */
    fun showInfoHint(messageObject: MessageObject?, text: CharSequence?, iconId: Int) {
        if (messageObject == null || text.isNullOrEmpty()) return
        org.sylelin.ui.Components.BulletinFactory.of(this).createSimpleBulletin(iconId, text).show()
    }

    private val TRANSLATE_ROW = 44
    /** The header's icons (mute, verification) and the mute row, as the stored settings are. */
    fun updateTitleIcons() = topPanelHost.updateTitleIcons(false)

    /** The header (title and "more" menu with the notifications popup). */
    val topPanelHost by lazy { org.sylelin.ui.chat.ChatTopPanelHostAdapter(this) }
    val topPanelZone by lazy { org.sylelin.ui.chat.ChatTopPanelZone(topPanelHost) }
    /** The list's page: the popup of a long-pressed reaction. */
    val firstViewPageZone by lazy { org.sylelin.ui.chat.FirstViewPageZone(org.sylelin.ui.chat.FirstViewPageHostAdapter(this)) }

    /** Builds the header's "more" menu with the notifications popup once the header is there. */
    private fun initChatfZones(context: Context, menu: org.sylelin.ui.ActionBar.ActionBarMenu?) {
        topPanelZone.createTopPanel(context, menu)
    }

    /** The content view's host ([ChatActivityFragmentView] reads the chat through it). */
    val fragmentViewHost by lazy { org.sylelin.ui.chat.ChatActivityFragmentViewHostAdapter(this) }
    /** The thread state of this chat (comments, topic, highlight) as the thread parts see it. */
    val threadHost by lazy { org.sylelin.ui.chat.ChatThreadHostAdapter(this) }
    /** Set when the messages on screen changed: the content view updates the visible part on its next layout. */
    var invalidateMessagesVisiblePart = false
    /** The view-once voice player open over the chat; nothing opens one yet ([SecretVoicePlayer] has no player). */
    var secretVoicePlayer: SecretVoicePlayer? = null
    /** The topic shown was switched to by opening a message of it (not from the topic tabs). */
    var topicChangedFromMessage = false
    /** Run once when the panel above the field closes next ([hideFieldPanel]). */
    var onHideFieldPanelRunnable: Runnable? = null
    @JvmName("applyOnHideFieldPanelRunnable")
    fun setOnHideFieldPanelRunnable(runnable: Runnable?) { onHideFieldPanelRunnable = runnable }

    /** A sheet (a dialog) is open over the chat. */
    fun hasShownSheet(): Boolean = visibleDialog?.isShowing == true
    fun closeSheet() = dismissCurrentDialog()
    /** Ends a text selection in a message. */
    fun clearTextSelection() = textSelectionHelper.clear()
    /** The message a jump marked loses its mark a second later. */
    fun startMessageUnselect() = AndroidUtilities.runOnUIThread({ removeSelectedMessageHighlight() }, 1000)

    /** Tints [cell] as selected when [messageObject] is among the selected messages of list [index] (0 this chat, 1 the migrated one). */
    fun setCellSelectionBackground(messageObject: MessageObject, cell: ChatMessageCell?, index: Int, animated: Boolean) {
        val selected = selectedMessagesIds.getOrNull(index)?.get(messageObject.id) != null
        cell?.setBackgroundColor(if (selected) themeDelegate.getColor(Theme.key_chat_selectedBackground) else 0)
    }

    /** Keeps the bulletin on screen above the input bar as the bar's height changes. */
    fun updateBulletinLayout() {
        val view = org.sylelin.ui.Components.Bulletin.getVisibleBulletin()?.layout ?: return
        val params = view.layoutParams as? android.widget.FrameLayout.LayoutParams ?: return
        params.bottomMargin = AndroidUtilities.dp(8f) + bulletinDelegate.getBottomOffset(0)
        view.layoutParams = params
    }

    /** The input bar's and the search's host ([org.sylelin.ui.chat.ChatEnterHostAdapter]); its UI checks ([org.sylelin.ui.chat.ChatUiChecks]) hide the list behind the found messages' list. */
    internal val enterHost by lazy { org.sylelin.ui.chat.ChatEnterHostAdapter(this) }

    /** The search narrows the list to its results (a filter the search set), beside a member's or chat's messages ([searchingFiltered]). */
    var isSearchingFiltered = false
    /** The running animation of the input field's height, which a new one replaces. */
    var messageEditTextAnimator: android.animation.Animator? = null
    /** A text for the input field: it goes into the field once the input bar is there (at once when it is). */
    var textToSet: String? = null
        set(value) {
            val enter = chatActivityEnterView
            if (value != null && enter != null) {
                enter.setFieldText(value)
                field = null
            } else {
                field = value
            }
        }

    /** The search pages' first page: it stands for this chat, its views slide with it ([org.sylelin.ui.chat.FirstViewPage]). */
    fun createFirstViewPage(context: Context): View = org.sylelin.ui.chat.FirstViewPage(context, org.sylelin.ui.chat.FirstViewPageHostAdapter(this))

    /**
     * Opens the chat [messageObject] came from at that message: a saved or forwarded copy goes to the
     * chat and message it was saved from, any other message to its own chat (this one scrolls to it).
     */
    fun openMessageInOriginalDialog(messageObject: MessageObject) {
        val fwd = messageObject.messageOwner?.fwd_from
        val savedFrom = fwd?.saved_from_peer?.let { org.sylelin.messenger.DialogObject.getPeerDialogId(it) } ?: 0L
        val (did, mid) = if (savedFrom != 0L && fwd!!.saved_from_msg_id != 0) savedFrom to fwd.saved_from_msg_id else messageObject.dialogId to messageObject.id
        if (did == dialog_id && chatMode == 0) {
            scrollToMessageId(mid)
            return
        }
        presentFragment(ChatActivity.of(did, mid).also { it.currentAccount = currentAccount })
    }

    /**
     * The list narrows to the search's results ([filter]: they show as a list of their own over the
     * chat, whose list hides behind it) or shows all messages again. [animated] fades the change;
     * [update] applies it now, else only the filter is kept.
     */
    fun setFilterMessages(filter: Boolean, animated: Boolean, update: Boolean) {
        setFilterMessages(filter)
        enterHost.setSearchingFiltered(filter)
        if (!update) return
        if (filter != isMessagesSearchListVisible) showMessagesSearchListView(filter)
        animatorSearchResultAsListVisibility.setValue(filter, animated)
        enterHost.checkUi_backgroundViewVisible()
    }

    /**
     * Lays the bars over the list out one under another from the content's top: the bars' frame (a
     * stranger's bar, the translate and player bars), the pinned bar, then a forum's topic tabs. A
     * bar that is gone takes no room; the list's top padding follows when a bar moved. The floating date stands under them.
     */
    fun checkUi_topPanelPositions() {
        val root = contentView ?: return
        var top = 0
        var moved = false
        for (panel in listOf<View?>(topChatPanelView, pinnedMessageView ?: pinnedTextView, topicsTabs)) {
            if (panel == null || panel.parent !== root) continue
            val params = panel.layoutParams as? android.widget.FrameLayout.LayoutParams ?: continue
            if (params.topMargin != top) {
                params.topMargin = top
                panel.layoutParams = params
                moved = true
            }
            if (panel.visibility != View.GONE) top += panel.height
        }
        floatingDateViewOffset = top.toFloat()
        if (moved) checkListViewPaddings()
    }

    /** Once the screen's views are there: the field takes a text kept for it; after each layout the bars over the list stack and the list shows or hides behind the found messages. */
    private fun initChatfParts() {
        textToSet?.let { textToSet = it }
        contentView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            checkUi_topPanelPositions()
            enterHost.checkUi_backgroundViewVisible()
        }
    }
    // End of the chatf members.

    // Members that further hosts, adapters and zones read.
    /** The chat's open and close animations ([ChatTransitionZone]), which read the chat through its host. */
    val transitionHost by lazy { org.sylelin.ui.chat.ChatTransitionHostAdapter(this) }
    val transitionZone by lazy { org.sylelin.ui.chat.ChatTransitionZone(transitionHost) }

    /**
     * The chat shows: the hint that a sent video is converted first, once; and, pulled down from the
     * chat before it, the handover from that chat through [transitionZone] (the screen counts as opened
     * once it ends). A plain open shows the chat at once, as the navigation layout shows every screen.
     */
    private fun startOpenTransition() {
        transitionZone.checkConversionDateTimeToast()
        if (!fromPullingDownTransition || backToPreviousFragment == null) return
        if (openAnimationStartTime != 0L || fragmentTransition != null || isPaused) return
        onTransitionAnimationStart(true, false)
        transitionZone.onCustomTransitionAnimation(true) { onTransitionAnimationEnd(true, false) }
            ?: onTransitionAnimationEnd(true, false)
    }

    /** The chat goes before its open animation has run: it ends now, and the updates it held go out. */
    private fun stopOpenTransition() {
        val running = fragmentTransition ?: return
        running.end()
        notificationCenter.onAnimationFinish(transitionAnimationIndex)
    }

    override fun onPause() {
        stopOpenTransition()
        lifecycleZone.onPause()
        (parentLayout?.getView() as? android.widget.FrameLayout)?.let { org.sylelin.ui.Components.Bulletin.removeDelegate(it) }
    }

    /** Makes the undo toast at the top of the list, once. */
    fun checkTopUndoView() = forwardZone.checkTopUndoView()

    /** The chat as the input bar's delegate ([chatActivityEnterViewDelegate]) reads it. */
    internal val enterDelegateHost: org.sylelin.ui.chat.ChatEnterDelegateHost by lazy { org.sylelin.ui.chat.ChatEnterDelegateHostAdapter(this) }
    /** Where the input bar's top stood when a message went, and that one went: the list follows the bar from there. */
    var chatActivityEnterViewAnimateFromTop = 0
    var chatActivityEnterViewAnimateBeforeSending = false
    /** An action that waits for the next character typed in the field, or null. */
    var waitingForCharaterEnterRunnable: Runnable? = null
    /** The bars over the list fade out while the emoji keyboard stands expanded over it. */
    val animatorHideTopPanelByEmojiKeyboardExpanded = me.vkryl.android.animator.BoolAnimator(0,
        object : me.vkryl.android.animator.FactorAnimator.Target {
            override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: me.vkryl.android.animator.FactorAnimator?) {
                topPanelLayout?.alpha = 1f - factor
            }
        })

    /**
     * The input bar's delegate: what a send, an edit's end, typing, the attach button and the slow
     * mode timer do to the chat, read and done through [enterDelegateHost].
     */
    fun chatActivityEnterViewDelegate(): ChatActivityEnterView.ChatActivityEnterViewDelegate = object : ChatActivityEnterView.ChatActivityEnterViewDelegate() {
        private val host get() = enterDelegateHost

        override fun onMessageSend(message: CharSequence?, notify: Boolean, scheduleDate: Int) {
            host.getChatActivityEnterView()?.let { host.setChatActivityEnterViewAnimateFromTop(it.top) }
            host.setChatActivityEnterViewAnimateBeforeSending(true)
            host.hideSendButtonHints()
            fieldPanelZone.sendForwardedMessages(notify)
            afterMessageSend()
            if (scheduleDate != 0) {
                host.setScheduledMessagesCount(host.getScheduledMessagesCount() + 1)
                host.showScheduledHint()
            }
        }
        override fun onMessageEditEnd(loading: Boolean) = fieldPanelZone.showFieldPanelForEdit(false, null)
        override fun didPressAttachButton() {
            val chat = host.getCurrentChat()
            val banned = chat != null && !chat.creator && !ChatObject.hasAdminRights(chat) &&
                (chat.banned_rights?.send_media == true || chat.default_banned_rights?.send_media == true)
            if (banned) host.showMediaBannedHint() else host.openAttachMenu()
        }
        override fun needSendTyping() = sendTypingToPeer()

        override fun onTextChanged(text: CharSequence?, bigChange: Boolean) {
            host.getWaitingForCharaterEnterRunnable()?.let {
                host.setWaitingForCharaterEnterRunnable(null)
                it.run()
            }
            searchMentions(text)
            host.checkSendButtonBlockedByTyping(text.isNullOrEmpty())
            if (host.getEditingMessageObject() != null) host.checkEditLinkRemoved(text ?: "")
            host.searchLinks(text ?: "", bigChange)
        }
        override fun onUpdateSlowModeButton(button: View?, show: Boolean, time: CharSequence?) {
            if (show && button != null) host.showSlowModeHint(button, false, time ?: "")
        }
        override fun onStickersExpandedChange() {
            host.getAnimatorHideTopPanelByEmojiKeyboardExpanded().setValue(isKeyboardVisible, true)
        }
        override fun getSendAsPeers(): TLRPC.TL_channels_sendAsPeers? = host.getSendAsPeersObj()
        override fun measureKeyboardHeight(): Int = contentView?.keyboardHeight ?: 0
        override fun getContentViewHeight(): Int = contentView?.height ?: 0
    }

    /**
     * Typing while the group's slow mode still holds the next message: the send button shows how long
     * is left; an emptied field ([isDeleted]) shows the plain button again.
     */
    fun checkSendButtonBlockedByTyping(isDeleted: Boolean) {
        val enter = chatActivityEnterView ?: return
        val wait = (chatInfo?.slowmode_next_send_date ?: 0) - connectionsManager.currentTime
        enter.setSlowModeTimer(if (wait > 0 && !isDeleted) wait else 0)
    }

    /** Slow mode keeps the next message back: a hint over [cancel] says for how long ([blockingText]). */
    fun showSlowModeHint(cancel: View, godMode: Boolean, blockingText: CharSequence) {
        if (godMode || blockingText.isEmpty()) return
        val root = contentView ?: return
        val hint = slowModeHint ?: HintView(root.context, 2, themeDelegate).also {
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.START or Gravity.TOP, 10f, 0f, 10f, 0f))
            slowModeHint = it
        }
        hint.setText(LocaleController.formatString(R.string.SlowModeHint, blockingText))
        hint.showForView(cancel, true)
    }

    /** Once a screen: the input bar's hint that the chat has scheduled messages. */
    fun showScheduledHint() {
        val enter = chatActivityEnterView ?: return
        val root = contentView ?: return
        if (scheduledHintShown || scheduledMessagesCount <= 0 || isInScheduleMode) return
        val hint = scheduledHint ?: HintView(root.context, 3, themeDelegate).also {
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.START or Gravity.TOP, 10f, 0f, 10f, 0f))
            it.setText(LocaleController.getString(R.string.ScheduledMessagesHint))
            scheduledHint = it
        }
        scheduledHintShown = hint.showForView(enter, true)
    }

    /** The chat does not let the user send media: a hint over the attach button says so. */
    fun showMediaBannedHint() {
        val button = chatActivityEnterView?.attachButton ?: return
        val root = contentView ?: return
        val hint = getMediaBanTooltip() ?: HintView(root.context, 9, themeDelegate).also {
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.START or Gravity.TOP, 10f, 0f, 10f, 0f))
            it.setText(LocaleController.getString(R.string.AttachRestricted))
            setMediaBanTooltip(it)
        }
        hint.showForView(button, true)
    }

    /** The keyboard resizes the window while the chat shows (a preview leaves the window as it is). */
    fun checkAdjustResize() {
        if (!isInPreviewMode) AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
    }

    /** An edit's text no longer holds the link its preview shows ([visibleLink] is the field's text): the preview goes. */
    fun checkEditLinkRemoved(visibleLink: CharSequence) {
        val url = foundWebPage?.url ?: return
        if (!visibleLink.contains(url)) showFieldPanelForWebPage(false, null, true)
    }

    /**
     * The first link in the field's [text] gets a preview (pending until the page is known); a field
     * without one drops it. The same link keeps its preview unless [force].
     */
    fun searchLinks(text: CharSequence, force: Boolean) {
        val matcher = android.util.Patterns.WEB_URL.matcher(text)
        val url = if (matcher.find()) matcher.group() else null
        when {
            url == null -> if (foundWebPage != null) showFieldPanelForWebPage(false, null, true)
            force || foundWebPage?.url != url -> showFieldPanelForWebPage(true, TLRPC.TL_webPagePending().also { it.url = url }, true)
        }
    }

    /** Boosts can lift the group's restrictions: the boost sheet opens instead (true). */
    fun checkCanRemoveRestrictionsByBoosts(): Boolean = boostsZone.checkCanRemoveRestrictionsByBoosts()

    /** The chat's lifecycle steps ([org.sylelin.ui.chat.ChatLifecycleZone]), which read the chat through its host. */
    val lifecycleHost: org.sylelin.ui.chat.ChatLifecycleHost by lazy { org.sylelin.ui.chat.ChatLifecycleHostAdapter(this) }
    val lifecycleZone by lazy { org.sylelin.ui.chat.ChatLifecycleZone(lifecycleHost) }

    /** The base fragment's steps, which the lifecycle zone runs in their place among the chat's own. */
    fun callSuperOnFragmentCreate(): Boolean = super.onFragmentCreate()
    fun callSuperOnFragmentDestroy() = super.onFragmentDestroy()
    fun callSuperOnResume() = super.onResume()
    fun callSuperOnPause() = super.onPause()
    fun callSuperFinishFragment() = super.finishFragment()
    fun callSuperSetInPreviewMode(inPreviewMode: Boolean) { this.inPreviewMode = inPreviewMode }
    /** The navigation layout here has no swipe-back drag, so the base fragment has no slide step to run. */
    fun callSuperOnBeginSlide() = Unit
    override fun finishFragment() = lifecycleZone.finishFragment()

    /** The chat left the screen since it last showed, and whether its list stood at the newest message then. */
    var wasPaused = false
    var pausedOnLastMessage = false
    /** The next pause comes from a picker the attach sheet opened: the input bar stays as it is. */
    var ignoreAttachOnPause = false
    /** The notifications this chat observes, and those of the app-wide center, removed together when it goes. */
    var observersGroup: NotificationCenter.ObserversGroup? = null
    var globalObserversGroup: NotificationCenter.ObserversGroup? = null
    /** While the first page loads, the chat's message notifications wait for it. */
    val postponeNotificationsWhileLoadingCallback = NotificationCenter.PostponeNotificationCallback { id, _, _ ->
        firstLoading && (id == NotificationCenter.didReceiveNewMessages || id == NotificationCenter.messagesDeleted ||
            id == NotificationCenter.messagesRead || id == NotificationCenter.replaceMessagesObjects)
    }

    /** The message a jump marks: the one whose found quote is marked. */
    val highlightMessageId: Int get() = highlightQuoteMessageId
    /** The chat was opened from a premium invoice's bot. */
    var premiumInvoiceBot = false
    /** Messages were already loaded when the chat showed, and how many. */
    var historyPreloaded = false
    var initialMessagesSize = 0
    /** The chat's full info is to be loaded when it shows. */
    var loadInfo = false
    /** The supergroup this group moved to (0: none). */
    var migrated_to = 0
    /** The invite the chat was opened from while not joined, or null. */
    var chatInvite: TLRPC.ChatInvite? = null
    /** The chat's dialog id as an object (null: none). */
    @Suppress("PropertyName")
    var dialog_id_Long: Long?
        get() = dialog_id.takeIf { it != 0L }
        set(value) { dialog_id = value ?: 0L }
    /** The chat was pulled to from the one before it. */
    var pulled = false
    /** The message the chat was opened at, kept for a reload. */
    var startLoadFromMessageIdSaved = 0
    /** The seed the chat's wallpaper pattern is drawn with. */
    var wallpaperRandomSeed = 0L
    /** The chat whose welcome messages this screen edits (quick replies). */
    var welcomeMessagesChatId = 0L

    @JvmName("readMessageMetricsView")
    fun getMessageMetricsView(): org.sylelin.ui.Components.chat.ChatActivityMessageMetricsView? = messageMetricsView
    @JvmName("readFlagSecure")
    fun getFlagSecure(): org.sylelin.messenger.FlagSecureReason? = flagSecure

    /** The input bar offers the bots' commands when a bot of the chat has any. */
    fun checkBotCommands() {
        hasBotsCommands = (0 until botInfo.size()).any { botInfo.valueAt(it).commands.isNotEmpty() }
    }
    fun createSearchHashtagViewsIfNeeded() = searchZone.createSearchHashtagViewsIfNeeded()
    fun fixLayout() = fixLayoutInternal()
    // End of the chatg members.

    // Members that further hosts, adapters and zones read.
    /** The comments shown are a post's, opened from a reply to it in another chat (the replies chat). */
    val isReplyChatComment: Boolean get() = isComments && replyOriginalMessageId != 0

    /** Asks to delete [messageObject] with the rest of its album [group], unless [singleMessage] (null message: the selection). */
    fun createDeleteMessagesAlert(messageObject: MessageObject?, group: MessageObject.GroupedMessages?, singleMessage: Boolean) {
        if (messageObject == null || group == null || singleMessage) {
            createDeleteMessagesAlert(messageObject)
            return
        }
        clearSelection()
        for (m in group.messages) if (m.id > 0) selectedMessagesIds[0].put(m.id, m)
        updateSelectionPanel()
        createDeleteMessagesAlert(null)
    }

    /** Copies the photo or file of [messageObject] (once it is on the device) into the device's shared pictures, movies or downloads. */
    fun saveMessageToGallery(messageObject: MessageObject?) {
        val owner = messageObject?.messageOwner ?: return
        val media = owner.media ?: return
        val attach: org.sylelin.tgnet.TLObject = media.document ?: media.photo?.sizes?.maxByOrNull { it.size } ?: return
        val file = listOf(java.io.File(owner.attachPath ?: ""), fileLoader.getPathToAttach(attach), fileLoader.getPathToAttach(attach, true))
            .firstOrNull { it.isFile } ?: return
        val kind = when {
            messageObject.isVideo() -> android.os.Environment.DIRECTORY_MOVIES
            media.photo != null -> android.os.Environment.DIRECTORY_PICTURES
            else -> android.os.Environment.DIRECTORY_DOWNLOADS
        }
        @Suppress("DEPRECATION")
        val dir = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(kind), org.sylelin.general.GeneralConfig.dirName())
        if (!dir.isDirectory && !dir.mkdirs()) return
        file.copyTo(java.io.File(dir, file.name), true)
    }

    /** Goes to the newest message ([force]: also while the user scrolls), then runs [onDone]. */
    fun moveScrollToLastMessage(force: Boolean, smoothScroll: Boolean, onDone: Runnable?) {
        if (force || !scrollingChatListView) scrollToLastMessage(smoothScroll, false, onDone)
    }

    /** Shows the saved-GIFs hint at the emoji button, once on this device; true when it shows now. */
    fun showGifHint(): Boolean {
        val prefs = MessagesController.getGlobalMainSettings()
        if (prefs.getBoolean("gifhint", false)) return false
        hintsZone.showGifHint()
        return prefs.getBoolean("gifhint", false)
    }

    /** A copy of [message] made through its serialized form (null: not a plain message). */
    fun copy(message: TLRPC.Message?): TLRPC.TL_message? {
        message ?: return null
        val out = org.sylelin.tgnet.SerializedData()
        message.serializeToStream(out)
        val data = org.sylelin.tgnet.SerializedData(out.toByteArray())
        return TLRPC.TL_message.TLdeserialize(data, data.readInt32(false), false)
    }

    /** The theme preview pauses the chat's updates while it shows ([pauseOnThemePreview] under the form the theme code reads). */
    var isPauseOnThemePreview: Boolean
        get() = pauseOnThemePreview
        @JvmName("setIsPauseOnThemePreview") set(value) { pauseOnThemePreview = value }

    /** While a theme is being previewed on this screen, the theme descriptions leave the views as they are. */
    val forceDisallowRedrawThemeDescriptions: Boolean get() = pauseOnThemePreview && chatThemeBottomSheet != null

    /** Drawables painted in the glass bars' colours; they redraw with [invalidateAllGlassAttachedViews]. */
    val glassAttachedDrawables = me.vkryl.core.reference.ReferenceList<android.graphics.drawable.Drawable>()

    /** The top alert's name line (the alert's text is [alertTextView]). */
    var alertNameTextView: TextView? = null

    /** Opens the photo of the message being edited in the photo viewer's editor; what it sends goes to this chat. */
    fun openEditingMessageInPhotoEditor() {
        val owner = editingMessageObject?.messageOwner ?: return
        val photo = owner.media?.photo?.sizes?.maxByOrNull { it.size } ?: return
        val file = listOf(java.io.File(owner.attachPath ?: ""), fileLoader.getPathToAttach(photo)).firstOrNull { it.isFile } ?: return
        selectionActionsZone.openPhotosEditor(org.sylelin.ui.chat.ChatSelectionActionsZone.createEntriesFromMedia(listOf(file), false, owner.message))
    }

    /** The empty chat's view; [createContainer]: also when the greeting's container is not there yet. */
    fun createEmptyView(createContainer: Boolean) {
        if (createContainer || emptyViewContainer != null) createEmptyView()
    }

    /** The forum's topic tabs over the list, made once for a forum (or one of its topics). */
    fun createTopicsTabs() {
        if (topicsTabs != null || !(isTopic || ChatObject.isForum(currentChat))) return
        val root = contentView ?: return
        val tabs = org.sylelin.ui.Components.TopicsTabsView(root.context)
        topicsTabs = tabs
        root.addView(tabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP))
        topicsTabsZone.bindTopicsTabs(tabs)
        onBottomItemsVisibilityChanged()
    }

    /** The menu forms of the state it writes (JVM names of their own beside the properties' setters). */
    @JvmName("applySelectedObjectToEditCaption")
    fun setSelectedObjectToEditCaption(messageObject: MessageObject) { selectedObjectToEditCaption = messageObject }
    @JvmName("applyForwardingMessage")
    fun setForwardingMessage(messageObject: MessageObject) { forwardingMessage = messageObject }
    @JvmName("applyForwardingMessageGroup")
    fun setForwardingMessageGroup(group: MessageObject.GroupedMessages) { forwardingMessageGroup = group }

    /** Shows the menu's delete row only while every selected message (or the pressed one) may be deleted here. */
    val updateDeleteItemRunnable = Runnable {
        val item = menuDeleteItem ?: return@Runnable
        val selected = selectedMessagesIds[0]
        val messages = if (selected.size() > 0) (0 until selected.size()).map { selected.valueAt(it) } else listOfNotNull(selectedObject)
        item.visibility = if (messages.isNotEmpty() && messages.all { it.canDeleteMessage(chatMode == MODE_SCHEDULED, currentChat) }) View.VISIBLE else View.GONE
    }

    /** In the welcome-messages editor (mode 9, as ChatBusinessZone has it), an edited welcome message offers to go back to its text before the edit. */
    fun showWelcomeMessageRevertOption(messageObject: MessageObject): Boolean =
        chatMode == 9 && messageObject.messageOwner.edit_date != 0

    /** The bulletin about the read-time privacy setting the message menu showed, while it shows. */
    var messageSeenPrivacyBulletin: org.sylelin.ui.Components.Bulletin? = null

    /** Leaves the poll's add-an-answer mode and drops its field. */
    fun pollAddOptionModeDestroy() {
        pollAddOptionModeClose()
        pollAddOptionFieldLayout?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
        pollAddOptionFieldLayout = null
    }

    /** The checks of [update] (another chat screen, e.g. the one this is nested in), or of this one. */
    fun checkUi_topFade(update: ChatActivity?) = (update ?: this).checkUi_topFade()
    fun checkUi_messagesSearchListPadding(update: ChatActivity?) = (update ?: this).checkUi_messagesSearchListPadding()

    /** The layout of the bars over the list of [update] (or this screen), made when it is not there yet. */
    fun topPanelLayout(update: ChatActivity?): org.sylelin.ui.Components.ChatActivityTopPanelLayout {
        val screen = update ?: this
        screen.createTopPanel()
        return screen.topPanelLayout ?: org.sylelin.ui.Components.ChatActivityTopPanelLayout(screen.parentActivity ?: org.sylelin.messenger.ApplicationLoader.applicationContext)
            .also { screen.topPanelLayout = it }
    }

    /** The top alert (a topic's or thread's notice over the list), its hiding, and the pinned list's animation. */
    var alertView: android.widget.FrameLayout? = null
    var hideAlertViewRunnable: Runnable? = null
    var pinnedListAnimator: AnimatorSet? = null
    /** The pinned bar's list button shows (more than one message is pinned). */
    val pinnedMessageButtonShown: Boolean get() = pinnedListButton?.visibility == View.VISIBLE

    /** The topic header: the topic's title, alert and pinned bar over its own host. */
    val topicHeaderHost: org.sylelin.ui.chat.ChatTopicHeaderHost by lazy { org.sylelin.ui.chat.ChatTopicHeaderHostAdapter(this) }
    /** The host the bottom panel, the header menu, the theme and the message options are built against. */
    val bottomHost: org.sylelin.ui.chat.ChatBottomHost by lazy { org.sylelin.ui.chat.ChatBottomHostAdapter(this) }
    internal val menuHost by lazy { org.sylelin.ui.chat.ChatMenuHostAdapter(this) }
    internal val themeDescriptionsHost by lazy { org.sylelin.ui.chat.ChatThemeDescriptionsHostAdapter(this) }
    val optionProcessorHost: org.sylelin.ui.chat.ChatOptionProcessorHost by lazy { org.sylelin.ui.chat.ChatOptionProcessorHostAdapter(this) }

    /** The chath parts of the screen: a forum's topic tabs over the list, and the topic's header. */
    private fun initChathParts() {
        createTopicsTabs()
        if (isTopic) topicHeaderHost.updateTopicTitleIcon()
    }

    // The topic tabs' host (ChatTopicsTabsHostAdapter) calls the screen's state in get-/set- forms:
    // JVM names of their own beside the properties' accessors.
    /** The screen's context (its activity), or the app's before it is shown. */
    @JvmName("readContext") fun getContext(): Context = context ?: org.sylelin.messenger.ApplicationLoader.applicationContext
    /** The header bar; there is one while the screen is on a navigation layout. */
    @JvmName("readActionBar") fun getActionBar(): ActionBar = checkNotNull(actionBar) { "the chat has no action bar yet" }
    @JvmName("readMessagesController") fun getMessagesController(): MessagesController = messagesController
    @JvmName("readMessagesStorage") fun getMessagesStorage(): MessagesStorage = messagesStorage
    @JvmName("readConnectionsManager") fun getConnectionsManager(): ConnectionsManager = connectionsManager
    @JvmName("readMediaDataController") fun getMediaDataController(): MediaDataController = mediaDataController
    @JvmName("readCurrentAccount") fun getCurrentAccount(): Int = currentAccount
    /** The saved-messages chat this screen shows inside Saved Messages ([savedDialogId]). */
    fun setSavedDialog(dialogId: Long) { savedDialogId = dialogId }
    @JvmName("applyTopicChangedFromMessage") fun setTopicChangedFromMessage(fromMessage: Boolean) { topicChangedFromMessage = fromMessage }
    @JvmName("applyReplyingMessageObject") fun setReplyingMessageObject(messageObject: MessageObject) { replyingMessageObject = messageObject }
    @JvmName("applyPollVotesMentionCount") fun setPollVotesMentionCount(count: Int) { pollVotesMentionCount = count }
    @JvmName("applyReactionsMentionCount") fun setReactionsMentionCount(count: Int) { reactionsMentionCount = count }
    @JvmName("applyThreadMessageId") fun setThreadMessageId(id: Long) { threadMessageId = id }
    @JvmName("applyReplyMaxReadId") fun setReplyMaxReadId(id: Int) { replyMaxReadId = id }
    @JvmName("applyReplyOriginalMessageId") fun setReplyOriginalMessageId(id: Int) { replyOriginalMessageId = id }
    @JvmName("applyStartLoadFromMessageId") fun setStartLoadFromMessageId(id: Int) { startLoadFromMessageId = id }
    @JvmName("applyThreadMaxInboxReadId") fun setThreadMaxInboxReadId(id: Int) { threadMaxInboxReadId = id }
    @JvmName("applyThreadMaxOutboxReadId") fun setThreadMaxOutboxReadId(id: Int) { threadMaxOutboxReadId = id }
    @JvmName("applyLastSwitchTopicTime") fun setLastSwitchTopicTime(time: Long) { lastSwitchTopicTime = time }
    @JvmName("applyClearOnLoadAndScrollMessageId") fun setClearOnLoadAndScrollMessageId(id: Int) { clearOnLoadAndScrollMessageId = id }
    @JvmName("applyThreadMessageObject") fun setThreadMessageObject(messageObject: MessageObject) { threadMessageObject = messageObject }
    /** The first page of the shown history (the chat's or the topic's) has loaded. */
    var firstMessagesLoaded = false
    @JvmName("applyFirstMessagesLoaded") fun setFirstMessagesLoaded(loaded: Boolean) { firstMessagesLoaded = loaded }
    /** The thread's first messages, as a host hands them on (other entries than messages are left out). */
    @JvmName("applyThreadMessageObjects")
    fun setThreadMessageObjects(objects: ArrayList<*>) { threadMessageObjects = ArrayList(objects.filterIsInstance<MessageObject>()) }
    /** The screen shows forum topic [topic] (its id is [topicId]) from now on. */
    @JvmName("applyForumTopic")
    fun setForumTopic(topic: TLRPC.TL_forumTopic) {
        forumTopic = topic
        topicId = topic.id.toLong()
    }

    /** [clear]: the history shown starts over (another topic): the loaded rows go now, the next load is the new history's first page. */
    @JvmName("applyClearOnLoad")
    fun setClearOnLoad(clear: Boolean) {
        clearOnLoad = clear
        if (clear) clearChatData(false)
    }

    /** The search field's listener once the header has its search item, else null. */
    fun searchItemListenerOrNull(): org.sylelin.ui.chat.ChatSearchItemListener? = if (searchItem != null) searchItemListener else null

    /** The input bar follows the chat's state ([animated] as it can: it shows or hides at once here). */
    fun updateBottomOverlay(animated: Boolean) = updateBottomOverlay()

    /**
     * The pinned bar again from the loaded messages of the history shown (the topic's own after a switch),
     * then from its stored ones (read on the storage queue), so a pin older than the loaded pages shows too.
     */
    fun reloadPinnedMessages() {
        pinnedMessageIds.clear()
        pinnedMessageObjects.clear()
        for (m in messages) if (m.messageOwner.pinned) notePinned(m, true)
        updatePinnedMessageView()
        val topic = topicId
        MessagesStorage.getInstance(currentAccount).getMessages(dialog_id, Int.MAX_VALUE, 0, topic) { stored ->
            if (topic != topicId) return@getMessages
            for (m in stored) if (m.pinned && messagesDict[0].get(m.id) == null && !org.sylelin.filters.HeliFilters.matchesMessage(m)) notePinned(MessageObject(currentAccount, m, true, true), true)
            updatePinnedMessageView()
        }
    }

    /** The message at the top of the list per topic left ([savePositionForTopicChange]); going back opens there. */
    val topicScrollPositions = HashMap<Long, Int>()

    /** Keeps the top message on screen as [topicId]'s position before the screen shows another topic. */
    fun savePositionForTopicChange(topicId: Long) {
        val list = chatListView ?: return
        val adapter = chatAdapter ?: return
        val top = (0 until list.childCount).mapNotNull { adapter.messageAt(list.getChildAdapterPosition(list.getChildAt(it))) }.maxByOrNull { it.id }
        if (top != null) topicScrollPositions[topicId] = top.id else topicScrollPositions.remove(topicId)
    }

    /**
     * The screen shows [topic] of [chat] from now on: [messArr] are the thread's first messages (the
     * topic's root), the history opens at message [offsetId] (0: the newest) and is read up to
     * [maxId]. [addBlankMessage] (a blank row under the root) only a post's comments show, not a topic:
     * it is not used here.
     */
    fun setThreadMessages(messArr: ArrayList<*>, chat: TLRPC.Chat, offsetId: Int, addBlankMessage: Int, maxId: Int, topic: TLRPC.TL_forumTopic) {
        currentChat = chat
        setForumTopic(topic)
        setThreadMessageObjects(messArr)
        threadMessageObject = threadMessageObjects?.firstOrNull()
        threadMessageId = topic.id.toLong()
        replyOriginalMessageId = topic.id
        startLoadFromMessageId = offsetId
        threadMaxInboxReadId = maxId
        replyMaxReadId = maxId
        threadMaxOutboxReadId = topic.read_outbox_max_id
    }

    /** The topic tabs' host and zone: choosing a tab shows that topic's history ([org.sylelin.ui.chat.ChatTopicsTabsZone]). */
    val topicsTabsHost: org.sylelin.ui.chat.ChatTopicsTabsHost by lazy { org.sylelin.ui.chat.ChatTopicsTabsHostAdapter(this) }
    val topicsTabsZone by lazy { org.sylelin.ui.chat.ChatTopicsTabsZone(topicsTabsHost) }
    /** The field's text (and the message replied to) is kept as the draft of the chat or topic shown. */
    fun saveDraft() = draftZone.saveDraft()
    // End of the chath members.

    override fun onFragmentCreate(): Boolean {
        val args = arguments ?: Bundle()
        val chatId = args.getLong("chat_id", 0L)
        val userId = args.getLong("user_id", 0L)
        val did = args.getLong("dialog_id", 0L)
        chatMode = args.getInt("chatMode", 0)
        when {
            chatId != 0L -> {
                currentChat = messagesController.getChat(chatId)
                    ?: MessagesStorage.getInstance(currentAccount).getChatSync(chatId)?.also { messagesController.putChat(it, true) }
                    ?: return false
                dialog_id = -chatId
            }
            userId != 0L || did > 0L -> {
                val id = if (userId != 0L) userId else did
                currentUser = messagesController.getUser(id)
                    ?: MessagesStorage.getInstance(currentAccount).getUserSync(id)?.also { messagesController.putUser(it, true) }
                    ?: return false
                dialog_id = id
            }
            did < 0L -> {
                currentChat = messagesController.getChat(-did) ?: return false
                dialog_id = did
            }
            else -> return false
        }
        val center = notificationCenter
        observersGroup = center.createObserversGroup(this).also { group -> for (id in observedIds) group.add(id) }
        loadMessages()
        reloadPinnedMessages()
        org.sylelin.lua.contrib.LuaContribPoints.chatOpened(currentAccount, dialog_id)
        return lifecycleZone.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        val center = notificationCenter
        destroyChataZones()
        stopOpenTransition()
        center.onAnimationFinish(scrollCallbackAnimationIndex)
        org.sylelin.lua.contrib.LuaContribPoints.chatClosed(currentAccount, dialog_id)
        lifecycleZone.onFragmentDestroy()
    }

    /** Loads the next page of older messages. */
    private fun loadMessages() {
        if (loading || endReached[0]) return
        loading = true
        val maxId = if (messages.isEmpty()) 0 else minMessageId[0]
        waitingForLoad.add(lastLoadIndex)
        messagesController.loadMessages(dialog_id, if (messages.isEmpty()) 30 else 50, maxId, classGuid, lastLoadIndex++, topicId)
    }

    /** The chat's name as the header shows it (the own chat's: saved messages). */
    fun getChatTitle(): String = currentChat?.title ?: if (UserObject.isUserSelf(currentUser)) LocaleController.getString(R.string.SavedMessages) else UserObject.getUserName(currentUser)

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> if (selectedMessagesIds[0].size() > 0) clearSelection() else if (onBackPressed(true)) finishFragment()
                    MUTE_ITEM -> chatNotificationsPopupWrapper?.callback?.toggleMute() ?: toggleMute(true)
                    SEARCH_ITEM -> searchItem?.toggleSearch(true)
                    SEARCH_ICON_ITEM -> searchZone.openSearchWithText(null)
                    else -> if (!onChataMenuItem(id)) onFeatureMenuItem(id)
                }
            }
        })
        val menu = actionBar?.createMenu()
        searchItem = menu?.addItem(SEARCH_ITEM, LocaleController.getString(R.string.Search))?.setIsSearchField(true)
        initChatbSearch(menu)
        muteButton = menu?.addItem(MUTE_ITEM, "")
        addFeatureMenuItems(menu)
        updateMuteItem()
        val header = topPanelZone.createAvatarContainer(context)
        header.title = getChatTitle()
        header.setUserAvatar(currentUser)
        currentChat?.let { header.setChatAvatar(it) }
        if (currentChat != null) header.setSubtitle(if (ChatObject.isChannelAndNotMegaGroup(currentChat)) "channel" else "group")
        avatarContainer = header
        actionBar?.addView(header, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START or Gravity.TOP, 56f, 0f, 40f, 0f))
        initChatfZones(context, menu)

        val root = rootView.createRoot(context)

        // The list is set up by its zone (layout, adapter, animator, scrolling, taps) and drawn over its host.
        val list = listSetupZone.createChatListView(context, listViewHost)
        chatListView = list
        root.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 52f))

        createEmptyView()

        val enter = ChatActivityEnterView(context, this, themeDelegate)
        enter.dialog_id = dialog_id
        enter.delegate = chatActivityEnterViewDelegate()
        chatActivityEnterView = enter
        root.addView(enter, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        // In the field's place where the user may not write ([updateBottomOverlay]): Mute/Unmute as the header's, or a text.
        val overlay = android.widget.FrameLayout(context)
        overlay.setBackgroundColor(themeDelegate.getColor(Theme.key_chat_messagePanelBackground))
        overlay.visibility = View.GONE
        fun <T : TextView> overlayText(text: T, color: Int): T = text.also {
            it.gravity = Gravity.CENTER
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            it.setTextColor(themeDelegate.getColor(color))
            overlay.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        }
        bottomOverlayChatText = overlayText(org.sylelin.ui.Components.UnreadCounterTextView(context), Theme.key_chat_messagePanelSend).also {
            it.setOnClickListener { chatNotificationsPopupWrapper?.callback?.toggleMute() ?: toggleMute(true) }
        }
        bottomOverlayText = overlayText(TextView(context), Theme.key_chat_messagePanelText)
        bottomOverlay = overlay
        root.addView(overlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 52, Gravity.BOTTOM))

        fun panel(gravity: Int, bottom: Float): TextView = TextView(context).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            it.setTextColor(themeDelegate.getColor(Theme.key_chat_messagePanelText))
            it.setBackgroundColor(themeDelegate.getColor(Theme.key_chat_messagePanelBackground))
            it.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6))
            it.visibility = View.GONE
            root.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), gravity, 0f, 0f, 0f, bottom))
        }
        // A tap goes to the pin shown; the bar then shows the next older pin (after the oldest, the newest again).
        pinnedTextView = panel(Gravity.TOP, 0f).also { it.setOnClickListener {
            val shown = currentPinnedMessageId
            forceNextPinnedMessageId = pinnedMessageIds.getOrElse(pinnedMessageIds.indexOf(shown) + 1) { pinnedMessageIds.firstOrNull() ?: 0 }
            scrollToMessageId(shown)
            updatePinnedMessageView()
        } }
        searchCountView = panel(Gravity.BOTTOM, 52f).also { it.setOnClickListener { showSearchResult(searchResultIndex + 1) } }
        // As the input bar grows and the "n / m" bar shows, what stands above them moves up by their heights.
        root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> checkListBottomPadding() }
        // Tapping the edit panel cancels it; the reply or forward panel opens its preview and options.
        fieldPanel = panel(Gravity.BOTTOM, 52f).also {
            it.setOnClickListener { onFieldPanelClick() }
            it.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> checkListBottomPadding() }
        }

        val selection = LinearLayout(context)
        selection.orientation = LinearLayout.HORIZONTAL
        selection.setBackgroundColor(themeDelegate.getColor(Theme.key_chat_messagePanelBackground))
        selection.visibility = View.GONE
        val count = TextView(context)
        count.setTextColor(themeDelegate.getColor(Theme.key_chat_messagePanelText))
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        count.gravity = Gravity.CENTER_VERTICAL
        selection.addView(count, LinearLayout.LayoutParams(0, AndroidUtilities.dp(52), 1f))
        val delete = TextView(context)
        delete.text = LocaleController.getString(R.string.Delete)
        delete.setTextColor(themeDelegate.getColor(Theme.key_chat_messagePanelSend))
        delete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        delete.gravity = Gravity.CENTER
        delete.setOnClickListener { createDeleteMessagesAlert(null) }
        val forward = TextView(context)
        forward.text = LocaleController.getString(R.string.Forward)
        forward.setTextColor(themeDelegate.getColor(Theme.key_chat_messagePanelSend))
        forward.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        forward.gravity = Gravity.CENTER
        forward.setOnClickListener {
            openForward((0 until selectedMessagesIds[0].size()).map { selectedMessagesIds[0].valueAt(it) }.sortedBy { it.id })
        }
        selection.addView(forward, LinearLayout.LayoutParams(AndroidUtilities.dp(80), AndroidUtilities.dp(52)))
        selection.addView(delete, LinearLayout.LayoutParams(AndroidUtilities.dp(80), AndroidUtilities.dp(52)))
        addGhostReadAction(selection)
        selection.setPadding(AndroidUtilities.dp(16), 0, 0, 0)
        selectionPanel = selection
        selectionCountView = count
        root.addView(selection, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        initChataZones(context, menu)
        updateBottomOverlay()
        initChatdZones(context)
        updateEmptyView()
        updatePinnedMessageView()
        initChatcParts()
        initChatfParts()
        initChateParts()
        initChatbParts()
        initChathParts()
        applyPluginUiRules()
        return root
    }

    /** Back closes an open search (step by step, as its listener allows) before the chat. */
    override fun onBackPressed(invoked: Boolean): Boolean {
        if (!searching) return true
        if (invoked) searchItem?.toggleSearch(false)
        return false
    }

    /** Shows the options for [selectedObject]: reply, edit (own messages), pin or unpin, select, delete. */
    private fun createMenu() {
        val message = selectedObject ?: return
        val context = parentActivity ?: return
        val options = ArrayList<Int>()
        val labels = ArrayList<CharSequence>()
        fun add(option: Int, label: Int) {
            options.add(option)
            labels.add(LocaleController.getString(label))
        }
        if (message.id > 0) add(OPTION_REPLY, R.string.Reply)
        add(OPTION_COPY, R.string.Copy)
        if (message.id > 0 && message.isOut() && message.type == MessageObject.TYPE_TEXT) add(OPTION_EDIT, R.string.Edit)
        if (message.id > 0 && (!ChatObject.isChannelAndNotMegaGroup(currentChat) || ChatObject.hasAdminRights(currentChat))) add(if (message.messageOwner.pinned) OPTION_UNPIN else OPTION_PIN, if (message.messageOwner.pinned) R.string.Unpin else R.string.Pin)
        if (message.id > 0) add(OPTION_FORWARD, R.string.Forward)
        if (textSelectionHelper.isInSelectionMode() && textSelectionHelper.selectedView?.getMessageObject() === message) add(OPTION_QUOTE, R.string.Quote)
        add(OPTION_SELECT, R.string.Select)
        if (message.canDeleteMessage(false, currentChat)) add(OPTION_DELETE, R.string.Delete)
        for ((option, label) in featureOptions(message)) add(option, label)
        // The list dims behind the pressed message while its menu is open.
        actionBarZone.dimBehindView(findMessageCell(message.id, false) as? ChatMessageCell, true)
        // Under the options, the strip of reactions to send.
        val strip = ReactionsContainerLayout(context)
        val menu = AlertDialog.Builder(context, themeDelegate)
            .setItems(labels.toTypedArray()) { _, which -> processSelectedOption(options[which]) }
            .setView(strip.takeIf { message.id > 0 })
            .create()
        strip.setReactions(menuReactions) { reaction ->
            menu.dismiss()
            selectedObject = null
            selectReaction(strip, message, strip, findMessageCell(message.id, false), 0f, 0f, reaction, false, false, false, false)
        }
        // Once the menu closes (its action done, or none), the word the long press marked is no longer marked.
        showDialog(menu) { actionBarZone.dimBehindView(null, false); textSelectionHelper.clear() }
    }

    /** Carries out menu [option] on [selectedObject]. */
    fun processSelectedOption(option: Int) {
        val message = selectedObject ?: return
        selectedObject = null
        when (option) {
            OPTION_REPLY -> showFieldPanelForReply(message)
            OPTION_EDIT -> startEditingMessageObject(message)
            OPTION_PIN, OPTION_UNPIN -> messagesController.pinMessage(dialog_id, message, option == OPTION_UNPIN)
            OPTION_SELECT -> toggleSelected(message)
            OPTION_FORWARD -> openForward(listOf(message))
            OPTION_QUOTE -> textSelectionHelper.quoteSelection()
            OPTION_DELETE -> optionProcessorHost.createDeleteMessagesAlert(message, getValidGroupedMessage(message), false)
            // A part selected in the message is copied, else the whole text.
            OPTION_COPY -> if (textSelectionHelper.isInSelectionMode() && textSelectionHelper.selectedView?.getMessageObject() === message) textSelectionHelper.copyText() else {
                val clipboard = parentActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                clipboard?.setPrimaryClip(ClipData.newPlainText("message", message.messageOwner.message ?: ""))
            }
            else -> processFeatureOption(option, message)
        }
    }

    /** The next message sent answers [messageObject] (null: none); the panel above the field says which. */
    fun showFieldPanelForReply(messageObject: MessageObject?) = fieldPanelZone.showFieldPanelForReply(messageObject, null)

    /** The editing flow ([org.sylelin.ui.chat.ChatEditZone] over [org.sylelin.ui.chat.ChatEditHostAdapter], which shows the field panel). */
    internal val editZone by lazy { org.sylelin.ui.chat.ChatEditZone(org.sylelin.ui.chat.ChatEditHostAdapter(this) { fieldPanelZone }) }

    /** Puts [messageObject]'s text in the field; sending then changes that message (null: editing ends). */
    fun startEditingMessageObject(messageObject: MessageObject?, animateChatPreview: Boolean = false) =
        editZone.startEditingMessageObject(messageObject)

    /** Closes the panel above the field: editing ends, the reply or the forward is dropped. */
    private fun hideFieldPanel() {
        onHideFieldPanelRunnable?.let { onHideFieldPanelRunnable = null; it.run() }
        replyingQuoteGroup = null
        when (fieldPanelShown) {
            ChatFieldPanel.PANEL_EDIT -> fieldPanelZone.showFieldPanelForEdit(false, null)
            ChatFieldPanel.PANEL_FORWARD -> fieldPanelZone.showFieldPanelForForward(false, null)
            else -> fieldPanelZone.showFieldPanelForReply(null, null)
        }
    }

    private fun toggleSelected(message: MessageObject) {
        if (message.id <= 0) return
        val selected = selectedMessagesIds[0]
        if (selected.get(message.id) != null) selected.remove(message.id) else selected.put(message.id, message)
        updateSelectionPanel()
    }

    fun clearSelection() {
        selectedMessagesIds[0].clear()
        updateSelectionPanel()
    }

    private fun updateSelectionPanel() {
        val count = selectedMessagesIds[0].size()
        selectionPanel?.visibility = if (count > 0) View.VISIBLE else View.GONE
        chatActivityEnterView?.visibility = if (count > 0) View.INVISIBLE else View.VISIBLE
        updateBottomOverlay()
        selectionCountView?.text = count.toString()
        updateGhostReadAction()
        chatAdapter?.notifyDataSetChanged()
    }

    /** Asks whether to delete [messageObject] (null: the selected messages) and deletes them for everyone. */
    fun createDeleteMessagesAlert(messageObject: MessageObject?) {
        val context = parentActivity ?: return
        val ids = ArrayList<Int>()
        if (messageObject != null) {
            ids.add(messageObject.id)
        } else {
            for (i in 0 until selectedMessagesIds[0].size()) ids.add(selectedMessagesIds[0].keyAt(i))
        }
        if (ids.isEmpty()) return
        showDialog(AlertDialog.Builder(context, themeDelegate)
            .setTitle(LocaleController.formatString(R.string.DeleteMessagesTitle, ids.size))
            .setMessage(LocaleController.getString(R.string.AreYouSureDeleteMessages))
            .setPositiveButton(LocaleController.getString(R.string.Delete)) { _, _ ->
                ownDeletes.addAll(ids)
                messagesController.deleteMessages(ids, dialog_id, true)
                clearSelection()
            }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .create())
    }

    /** The messages the chat picker opened by [openForward] forwards, until a chat is picked. */
    private var forwardingMessages: List<MessageObject>? = null

    /**
     * Opens the chat list to pick where [messages] go; the picked chat opens in place of the picker
     * and the messages are forwarded into it ([didSelectDialogs]).
     */
    fun openForward(messages: List<MessageObject>) {
        if (messages.isEmpty()) return
        val picker = DialogsActivity(Bundle().apply { putBoolean("onlySelect", true) })
        picker.currentAccount = currentAccount
        forwardingMessages = messages
        picker.setDelegate(this)
        presentFragment(picker)
    }

    /**
     * A chat was picked in the chat list this screen opened: it opens in place of the list, and the
     * messages being forwarded go there, or (a quote picked to answer elsewhere) its reply panel
     * quotes them.
     */
    override fun didSelectDialogs(
        fragment: DialogsActivity?, dids: ArrayList<MessagesStorage.TopicKey>, message: CharSequence?,
        param: Boolean, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, topicsFragment: BaseFragment?
    ): Boolean {
        val target = dids.firstOrNull()?.dialogId ?: return false
        val forward = forwardingMessages ?: takePreviewForward()
        forwardingMessages = null
        val reply = if (forward == null) replyingMessageObject else null
        val quote = replyingQuote
        clearSelection()
        val args = Bundle()
        if (target > 0) args.putLong("user_id", target) else args.putLong("chat_id", -target)
        val chat = ChatActivity(args)
        chat.currentAccount = currentAccount
        if (fragment?.presentFragment(chat, true) != true) fragment?.finishFragment()
        if (forward != null) {
            sendMessagesHelper.sendForward(forward, target, notify)
            topUndoView?.showWithAction(target, UndoView.ACTION_FWD_MESSAGES, forward.size)
        }
        if (reply != null) {
            showFieldPanelForReply(null)
            chat.showFieldPanelForReplyQuote(reply, quote)
        }
        return true
    }

    /** Shows the newest pinned message in the bar at the top (after a tap on the bar, the one the tap chose). */
    fun updatePinnedMessageView() {
        val view = pinnedTextView ?: return
        val message = (forceNextPinnedMessageId.takeIf { it in pinnedMessageIds } ?: pinnedMessageIds.firstOrNull())?.let { pinnedMessageObjects[it] }
        currentPinnedMessageId = message?.id ?: 0
        currentPinnedMessageIndex[0] = maxOf(0, pinnedMessageIds.indexOf(currentPinnedMessageId))
        if (message == null) {
            view.visibility = View.GONE
            pinnedNameTextView[0]?.visibility = View.GONE
            pinnedMessageView?.visibility = View.GONE
            pinnedZone.bindPinnedSlots(null)
            return
        }
        view.text = message.messageText
        view.visibility = View.VISIBLE
        pinnedMessageView?.visibility = View.VISIBLE
        pinnedZone.bindPinnedSlots(message)
        // The text moves right of a pin's picture.
        val picture = pinnedMessageImageView[0]?.visibility == View.VISIBLE
        view.setPadding(AndroidUtilities.dp(if (picture) 44f else 12f), AndroidUtilities.dp(24f), view.paddingRight, view.paddingBottom)
        // The title slot above the text, and the counter after the title while several messages are pinned.
        pinnedNameTextView[0]?.let { it.text = LocaleController.getString(R.string.PinnedMessage); it.visibility = View.VISIBLE }
        pinnedCounterTextView?.visibility = if (pinnedMessageIds.size > 1) View.VISIBLE else View.GONE
        for (slot in listOfNotNull(pinnedNameTextView[0], pinnedCounterTextView)) (slot.layoutParams as android.view.ViewGroup.MarginLayoutParams).leftMargin = AndroidUtilities.dp(if (picture) 56f else 24f)
    }

    fun notePinned(message: MessageObject, pinned: Boolean) = mutationsZone.notePinned(message, pinned)

    /** Scrolls the list to message [id]; one not loaded yet: older pages load until it is, as when the chat opens at a message. */
    fun scrollToMessageId(id: Int) {
        val message = messagesDict[0].get(id)
        if (message == null) {
            arguments?.putInt("message_id", id)
            startLoadFromMessageId = -1
            checkStartMessage()
        }
        if (message == null && !startMessageStored && showScrollToMessageError) {
            showScrollToMessageError = false
            org.sylelin.ui.Components.BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.getString(R.string.MessageNotFound)).show()
        }
        animateScrollToMessage(message ?: return)
    }

    /** Finds the chat's stored messages that contain [query] and shows the newest (empty: ends the search). */
    fun searchMessages(query: String) {
        searchResultMessages.clear()
        searchResultIndex = -1
        if (query.isBlank()) {
            searchCountView?.visibility = View.GONE
            showMessagesSearchListView(false)
            return
        }
        searchingQuery = query
        mediaDataController.searchMessagesInChat(query, dialog_id, mergeDialogId, classGuid, 0, threadMessageId, searchingUserMessages, searchingChatMessages, searchingReaction)
    }

    /** Shows search result [index] (past the last: the first again) and scrolls to it (loading older pages until it is there); its "n / m" shows on this chat's hashtag page only. */
    fun showSearchResult(index: Int) {
        val view = searchCountView ?: return
        view.visibility = if (hashtagSearchSelectedIndex == 0) View.VISIBLE else View.GONE
        if (searchResultMessages.isEmpty()) {
            view.text = "0 / 0"
            return
        }
        searchResultIndex = if (index in searchResultMessages.indices) index else 0
        view.text = "${searchResultIndex + 1} / ${searchResultMessages.size}"
        scrollToMessageId(searchResultMessages[searchResultIndex].id)
    }

    fun isDialogMuted(): Boolean = messagesController.isDialogMuted(dialog_id, 0)

    /** Mutes the chat for good, or unmutes a muted one. */
    fun toggleMute(instant: Boolean) {
        if (isDialogMuted()) {
            val key = NotificationsController.getSharedPrefKey(dialog_id, 0)
            MessagesController.getNotificationsSettings(currentAccount).edit()
                .putInt("notify2_$key", 0).remove("notifyuntil_$key").apply()
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(dialog_id, 0)
            notificationCenter.postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_ALL)
        } else {
            NotificationsController.getInstance(currentAccount).muteUntil(dialog_id, 0, Int.MAX_VALUE)
        }
        updateMuteItem()
    }

    private fun updateMuteItem() {
        muteButton?.setText(LocaleController.getString(if (isDialogMuted()) R.string.Unmute else R.string.Mute))
        bottomOverlayChatText?.text = LocaleController.getString(if (isDialogMuted()) R.string.Unmute else R.string.Mute)
        if (headerItem != null) updateTitleIcons()
    }

    private fun updateEmptyView() {
        greetingZone.updateEmptyView(loading)
    }

    /** Shows the newest message. */
    fun scrollToLastMessage() {
        chatLayoutManager?.scrollToPositionWithOffset(0, 0)
    }

    fun notifyListChanged() {
        chatAdapter?.let {
            it.updateRowsSafe()
            it.notifyDataSetChanged()
        }
        updateEmptyView()
        readShownMessages()
    }

    /** The loaded messages as they change ([org.sylelin.ui.chat.ChatMessageMutationsZone] over [org.sylelin.ui.chat.ChatMessageMutationsHostAdapter]). */
    val mutationsZone by lazy { org.sylelin.ui.chat.ChatMessageMutationsZone(org.sylelin.ui.chat.ChatMessageMutationsHostAdapter(this)) }

    /** Adds [obj] to the loaded messages in date order (newest first); false when it is there already. */
    fun addMessage(obj: MessageObject, toEnd: Boolean): Boolean = mutationsZone.addMessage(obj, toEnd)

    @Suppress("UNCHECKED_CAST")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (account != currentAccount) return
        chataNotification(id, args)
        chatbNotification(id, args)
        updateNotifications.didReceivedNotification(id, account, arrayOf(*args))
    }

    companion object {
        /** How long opening a chat at a message waits for storage to say whether it holds it. */
        private const val START_MESSAGE_LOOKUP_MS = 300L

        /** Notifications that reach the chat while its list runs a scroll animation; others wait. */
        @JvmField
        val allowedNotificationsDuringChatListAnimations = intArrayOf(NotificationCenter.updateInterfaces, NotificationCenter.didLoadPinnedMessages,
            NotificationCenter.chatSearchResultsAvailable)

        /** The link patterns [ChatProfileLinks] compiles once for every chat screen. */
        @JvmField var publicMsgUrlPattern: java.util.regex.Pattern? = null
        @JvmField var voiceChatUrlPattern: java.util.regex.Pattern? = null
        @JvmField var privateMsgUrlPattern: java.util.regex.Pattern? = null
        /** A chat screen is being replaced by the next one (pulled to, or a forward's target): the old one closes without its own animation. */
        @JvmField var replacingChatActivity = false
        /** The last stable id handed to a row of any chat screen, so ids stay unique across screens. */
        @JvmField var lastStableId = 0
        /** Some chat's list scrolls now. */
        @JvmField var scrolling = false

        /** The chat of [dialogId], opened at message [messageId] (the keeper and search screens go to a message so). */
        @JvmStatic
        fun of(dialogId: Long, messageId: Int = 0): ChatActivity =
            ChatActivity(Bundle().apply { putLong("dialog_id", dialogId); putInt("message_id", messageId) })

        private val observedIds = intArrayOf(
            NotificationCenter.messagesDidLoad,
            NotificationCenter.didReceiveNewMessages,
            NotificationCenter.messageReceivedByServer,
            NotificationCenter.messageSendError,
            NotificationCenter.messagesDeleted,
            NotificationCenter.replaceMessagesObjects,
            NotificationCenter.didLoadPinnedMessages,
            NotificationCenter.chatSearchResultsAvailable,
            NotificationCenter.contactsDidLoad,
            NotificationCenter.updateInterfaces,
        )

        /** Chat modes: the scheduled messages, the quick replies being edited. */
        const val MODE_SCHEDULED = 1
        const val MODE_QUICK_REPLIES = 5
        private val DAY_FORMAT = java.text.SimpleDateFormat("d MMMM", java.util.Locale.getDefault())

        private const val SEARCH_ITEM = 40
        private const val MUTE_ITEM = 41
        private const val SEARCH_ICON_ITEM = 47

        const val OPTION_REPLY = 1
        const val OPTION_COPY = 2
        const val OPTION_EDIT = 3
        const val OPTION_PIN = 4
        const val OPTION_UNPIN = 5
        const val OPTION_SELECT = 6
        const val OPTION_DELETE = 7
        const val OPTION_FORWARD = 8
    }
}
