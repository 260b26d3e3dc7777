package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManagerFixed
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.chat.ChatActivityAdapter
import org.sylelin.ui.chat.ChatActivityFragmentView
import org.sylelin.ui.chat.ChatListRecyclerView
import org.sylelin.ui.chat.ThemeDelegate

/**
 * The chat screen: one chat's messages, newest at the bottom, its title in the header and the
 * input bar. Opened with "user_id" (a private chat), "chat_id" (a group or channel) or "dialog_id"
 * in its arguments. It holds the chat's state, which its adapters and zones read.
 */
class ChatActivity(args: Bundle?) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {

    var dialog_id = 0L
    val dialogId: Long get() = dialog_id
    var currentUser: TLRPC.User? = null
    var currentChat: TLRPC.Chat? = null
    /** 0 the chat itself; other modes (scheduled, pinned, saved ...) show a part of it. */
    var chatMode = 0
    val themeDelegate = ThemeDelegate()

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
    private var emptyView: TextView? = null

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
        for (id in observedIds) center.addObserver(this, id)
        loadMessages()
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        val center = notificationCenter
        for (id in observedIds) center.removeObserver(this, id)
        super.onFragmentDestroy()
    }

    /** Loads the next page of older messages. */
    private fun loadMessages() {
        if (loading || endReached[0]) return
        loading = true
        val maxId = if (messages.isEmpty()) 0 else minMessageId[0]
        waitingForLoad.add(lastLoadIndex)
        messagesController.loadMessages(dialog_id, if (messages.isEmpty()) 30 else 50, maxId, classGuid, lastLoadIndex++)
    }

    /** The chat's name as the header shows it. */
    fun getChatTitle(): String = currentChat?.title ?: UserObject.getUserName(currentUser)

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
        val header = ChatAvatarContainer(context, this, false, themeDelegate)
        header.title = getChatTitle()
        header.setUserAvatar(currentUser)
        if (currentChat != null) header.setSubtitle(if (ChatObject.isChannel(currentChat)) "channel" else "group")
        avatarContainer = header
        actionBar?.addView(header, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START or Gravity.TOP, 56f, 0f, 40f, 0f))

        val root = ChatActivityFragmentView(context, themeDelegate)
        contentView = root

        val list = object : ChatListRecyclerView(context, themeDelegate) {
            // Plain bubbles draw themselves: nothing goes behind or above them.
            override fun drawChatBackgroundElements(canvas: android.graphics.Canvas, drawingClipRect: android.graphics.RectF?) {}
            override fun drawChatForegroundElements(canvas: android.graphics.Canvas, drawingClipRect: android.graphics.RectF?) {}
        }
        val layoutManager = GridLayoutManagerFixed(context, 1, RecyclerView.VERTICAL, true)
        list.layoutManager = layoutManager
        val adapter = ChatActivityAdapter(this)
        list.adapter = adapter
        list.clipToPadding = false
        list.setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f))
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The oldest rows are at the top: near it, load the page before them.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 5) loadMessages()
            }
        })
        chatListView = list
        chatLayoutManager = layoutManager
        chatAdapter = adapter
        root.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 52f))

        val empty = TextView(context)
        empty.text = LocaleController.getString(R.string.NoMessages)
        empty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        empty.setTextColor(themeDelegate.getColor(Theme.key_chat_serviceText))
        empty.gravity = Gravity.CENTER
        emptyView = empty
        root.addView(empty, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))

        val enter = ChatActivityEnterView(context, this, themeDelegate)
        enter.dialog_id = dialog_id
        enter.delegate = object : ChatActivityEnterView.ChatActivityEnterViewDelegate() {
            override fun onMessageSend(message: CharSequence?, notify: Boolean, scheduleDate: Int) {
                scrollToLastMessage()
            }
        }
        chatActivityEnterView = enter
        root.addView(enter, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        updateEmptyView()
        return root
    }

    private fun updateEmptyView() {
        emptyView?.visibility = if (messages.isEmpty() && !loading) View.VISIBLE else View.GONE
    }

    /** Shows the newest message. */
    fun scrollToLastMessage() {
        chatLayoutManager?.scrollToPositionWithOffset(0, 0)
    }

    private fun notifyListChanged() {
        chatAdapter?.let {
            it.updateRowsSafe()
            it.notifyDataSetChanged()
        }
        updateEmptyView()
    }

    /** Adds [obj] to the loaded messages in date order (newest first); false when it is there already. */
    private fun addMessage(obj: MessageObject, toEnd: Boolean): Boolean {
        if (messagesDict[0].get(obj.id) != null) return false
        messagesDict[0].put(obj.id, obj)
        if (toEnd) {
            messages.add(obj)
        } else {
            var index = 0
            while (index < messages.size && messages[index].messageOwner.date > obj.messageOwner.date) index++
            messages.add(index, obj)
        }
        if (obj.id > 0) {
            maxMessageId[0] = if (maxMessageId[0] == Int.MAX_VALUE) obj.id else maxOf(maxMessageId[0], obj.id)
            minMessageId[0] = if (minMessageId[0] == Int.MIN_VALUE) obj.id else minOf(minMessageId[0], obj.id)
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (account != currentAccount) return
        when (id) {
            NotificationCenter.messagesDidLoad -> {
                if (args[10] != classGuid || args[0] != dialog_id) return
                if (!waitingForLoad.remove(args[11] as Int)) return
                val loaded = args[2] as ArrayList<MessageObject>
                for (obj in loaded) addMessage(obj, true)
                endReached[0] = args[9] as Boolean
                loading = false
                firstLoading = false
                notifyListChanged()
            }
            NotificationCenter.didReceiveNewMessages -> {
                if (args[0] != dialog_id || args[2] == true) return
                var added = false
                for (obj in args[1] as ArrayList<MessageObject>) added = addMessage(obj, false) or added
                if (added) {
                    notifyListChanged()
                    scrollToLastMessage()
                }
            }
            NotificationCenter.messageReceivedByServer -> {
                if (args[3] != dialog_id || args[6] == true) return
                val oldId = args[0] as Int
                val newId = args[1] as Int
                val obj = messagesDict[0].get(oldId) ?: return
                messagesDict[0].remove(oldId)
                // The server's echo may have come first: keep one row for the message.
                messagesDict[0].get(newId)?.let { messages.remove(it) }
                messagesDict[0].put(newId, obj)
                maxMessageId[0] = if (maxMessageId[0] == Int.MAX_VALUE) newId else maxOf(maxMessageId[0], newId)
                if (minMessageId[0] == Int.MIN_VALUE) minMessageId[0] = newId
                notifyListChanged()
            }
            NotificationCenter.messageSendError -> notifyListChanged()
            NotificationCenter.messagesDeleted -> {
                val channelId = args[1] as Long
                if (channelId != 0L && channelId != -dialog_id || args[2] == true) return
                var removed = false
                for (mid in args[0] as ArrayList<Int>) {
                    val obj = messagesDict[0].get(mid) ?: continue
                    messagesDict[0].remove(mid)
                    messages.remove(obj)
                    removed = true
                }
                if (removed) notifyListChanged()
            }
            NotificationCenter.replaceMessagesObjects -> {
                if (args[0] != dialog_id) return
                for (obj in args[1] as ArrayList<MessageObject>) {
                    val old = messagesDict[0].get(obj.id) ?: continue
                    messagesDict[0].put(obj.id, obj)
                    messages[messages.indexOf(old)] = obj
                }
                notifyListChanged()
            }
        }
    }

    companion object {
        /** The chat of [dialogId], opened at message [messageId] (the keeper and search screens go to a message so). */
        @JvmStatic
        fun of(dialogId: Long, messageId: Int): ChatActivity =
            ChatActivity(Bundle().apply { putLong("dialog_id", dialogId); putInt("message_id", messageId) })

        private val observedIds = intArrayOf(
            NotificationCenter.messagesDidLoad,
            NotificationCenter.didReceiveNewMessages,
            NotificationCenter.messageReceivedByServer,
            NotificationCenter.messageSendError,
            NotificationCenter.messagesDeleted,
            NotificationCenter.replaceMessagesObjects,
        )
    }
}
