/*
 * Lists a forum chat's topics and opens the chat switched to the tapped topic; getTopicsOrChat
 * decides between this screen and the plain chat. The topic rows are added in the storage
 * callback, after the column is built, with a locally made general topic always placed first.
 */
package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextCell

/**
 * The topics of a forum chat ("chat_id"): its general topic first; a tap opens the chat in that
 * topic.
 */
open class TopicsFragment(args: Bundle?) : BaseFragment(args) {

    /**
     * 0 when the arguments are null or hold no chat_id.
     */
    @JvmField val chatId: Long = args?.getLong("chat_id", 0L) ?: 0L

    override fun createView(context: Context): View {
        actionBar?.setTitle(messagesController.getChat(chatId)?.title ?: "")
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        // The forum's topics as the chat's topic tabs load them (ChatTopicsTabsZone.loadTopics): the general one first.
        MessagesStorage.getInstance(currentAccount).getForumTopics(-chatId) { topics ->
            val general = TLRPC.TL_forumTopic().apply { id = 1; title = LocaleController.getString(R.string.TopicGeneral) }
            for (topic in listOf(general) + topics) root.addView(TextCell(context).apply {
                setText(topic.title, false)
                // Each tap opens ChatActivity with a copy of this fragment's arguments; the topic
                // is switched only when presentFragment reports success.
                setOnClickListener { val chat = ChatActivity(Bundle(arguments ?: Bundle())); if (presentFragment(chat)) chat.topicsTabsZone.switchToTopic(topic) }
            })
        }
        // More topics than fit scroll.
        val scroll = ScrollView(context).apply { isFillViewport = true; addView(root) }
        fragmentView = scroll
        return scroll
    }

    companion object {
        /** The topics screen when the chat of [args] is a forum, else the chat itself. */
        @JvmStatic
        fun getTopicsOrChat(activity: LaunchActivity?, args: Bundle): BaseFragment {
            val chatId = args.getLong("chat_id", 0L)
            // Without an activity the selected account is used.
            val account = activity?.componentAccount ?: org.sylelin.messenger.UserConfig.selectedAccount
            val chat = if (chatId != 0L) org.sylelin.messenger.MessagesController.getInstance(account).getChat(chatId) else null
            // A zero chat_id, an unknown chat and a chat that is not a forum all open
            // ChatActivity.
            return if (chat?.forum == true) TopicsFragment(args) else ChatActivity(args)
        }
    }
}
