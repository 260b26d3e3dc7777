/*
 * Drives the in-chat search and the stranger's bar through the host. The flags searchWas,
 * openingWithText and keyboardWithSearch shape how the search field and its empty view behave. The
 * hashtag views are built lazily on first need, and the top panel is built once per root and then
 * kept in step with the user's state by updateTopPanelBar. Closing the bar writes a per-dialog
 * flag in the account's notification preferences, and every later update reads it back, so the bar
 * stays hidden across rebuilds. Reporting spam reports, clears history, closes the bar and leaves
 * the screen, in that order.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.sylelin.filters.HeliFilters
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatSearchTabs
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.HashtagHistoryView
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.StickerEmptyView
import org.sylelin.ui.Components.ViewPagerFixed
import org.sylelin.ui.ContactAddActivity

/**
 * Search in the chat (text, a member's messages, a date, a hashtag) and the bar over the list that
 * a stranger's chat shows (add to contacts, report spam, set a photo). It reaches the screen through
 * [host]; the action bar's search field reports to [ChatSearchItemListener].
 */
class ChatSearchZone(@JvmField val host: ChatSearchHost) {

    /** The list shows only what the search's tag or member leaves. */
    var filterMessages = false
        set(value) {
            // The backing field is set first and then pushed to the chat screen; with no chat
            // screen only the local value changes.
            field = value
            host.chatActivity()?.setFilterMessages(value)
        }

    /** Search was pressed since the field opened: an empty result now says so. */
    private var searchWas = false
    /** The search is being opened with a text from outside: the field does not open again, nor the keyboard. */
    private var openingWithText = false
    /**
     * Whether opening search also raises the keyboard; it is true except while openSearchWithText
     * runs with a non-null text.
     */
    private var keyboardWithSearch = true

    /**
     * updateSearchListEmptyView reads this to decide whether the hashtag empty view may show.
     */
    fun setSearchWas(value: Boolean) {
        searchWas = value
    }

    /**
     * False when the host has no chat screen, because the == true comparison turns a null into
     * false.
     */
    fun isSideMenued(): Boolean = host.chatActivity()?.isSideMenued == true

    /** Saved Messages search by tag. */
    fun isSupportedTags(): Boolean = host.chatActivity()?.isSupportedTags == true

    /** The hashtag page a search starts on: the chat's own (the pages over all chats need a search storage does not offer). */
    fun defaultSearchPage(): Int = PAGE_THIS_CHAT

    /**
     * Read by the chat screen during the nested call in openSearchWithText; outside that call it
     * is always false.
     */
    fun preventReopenSearchWithText(): Boolean = openingWithText

    /**
     * Outside openSearchWithText this is always true.
     */
    fun openSearchKeyboard(): Boolean = keyboardWithSearch

    /** Opens the action bar's search with [text] in it (null: empty, with the keyboard). */
    fun openSearchWithText(text: String?) {
        // Both flags are set before the call and restored in finally, so they hold only during the
        // chat screen's openSearchWithText, even if it throws. Example: text "#tag" gives
        // openingWithText true and keyboardWithSearch false for that one call.
        openingWithText = true
        keyboardWithSearch = text == null
        try {
            host.chatActivity()?.openSearchWithText(text)
        } finally {
            openingWithText = false
            keyboardWithSearch = true
        }
    }

    /** The found list again, and the empty view of a hashtag search that found nothing. */
    fun updateSearchListEmptyView() {
        // The adapter is refreshed even when the hashtag empty view has not been built yet.
        host.messagesSearchAdapter?.notifyDataSetChanged()
        val empty = host.hashtagSearchEmptyView ?: return
        val hashtag = host.searchingHashtag
        empty.title.text = LocaleController.getString(R.string.NoResult)
        // With no hashtag the subtitle is cleared, and the view is then hidden anyway by the
        // visibility check below.
        empty.subtitle.text = if (hashtag != null) LocaleController.formatString(R.string.HashtagSearchEmpty, hashtag) else null
        val found = host.chatActivity()?.searchResultMessages?.isNotEmpty() == true
        // The view shows only when all three hold: a hashtag is being searched, Search was
        // pressed, and the chat screen has no results. For example, "#news" with zero results
        // shows it after Search is pressed, but not before.
        empty.visibility = if (hashtag != null && searchWas && !found) View.VISIBLE else View.GONE
    }

    /**
     * The hashtag search's views, made on its first use: the tabs over the results, the pager of
     * their pages (with the empty view and its loading) and the recent hashtags while the field is empty.
     */
    fun createSearchHashtagViewsIfNeeded() {
        // Returns early without a chat screen or content view; the existing-pager check makes
        // repeated calls do nothing.
        val chat = host.chatActivity() ?: return
        val root = host.contentView ?: return
        if (host.searchViewPager != null) return
        val context = root.context
        val resources = host.getResourceProvider()
        val loading = FlickerLoadingView(context)
        host.setHashtagLoadingView(loading)
        // The empty view is built around the same FlickerLoadingView handed to the host, so its
        // loading state comes from that view.
        val empty = StickerEmptyView(context, loading, 1, resources)
        empty.visibility = View.GONE
        host.hashtagSearchEmptyView = empty
        val pager = ViewPagerFixed(context, resources)
        val adapter = object : ViewPagerFixed.Adapter() {
            // Three pages: this chat, my messages and public posts. The view type equals the
            // position, so createView and bindView can tell the pages apart.
            override fun getItemCount(): Int = 3
            override fun getItemViewType(position: Int): Int = position
            // This chat's page wraps the shared empty view, which is detached from any previous
            // FrameLayout parent first, since a View can have only one parent.
            override fun createView(viewType: Int): View = if (viewType == PAGE_THIS_CHAT) FrameLayout(context).also {
                (empty.parent as? FrameLayout)?.removeView(empty)
                it.addView(empty, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
            } else RecyclerListView(context).also {
                // The other two pages are lists that start with an empty adapter; bindView later
                // swaps in an adapter holding the found messages.
                it.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                it.adapter = MessagesSearchAdapter(context, resources, ArrayList<MessageObject>())
                it.setBackgroundColor(host.getThemedColor(Theme.key_windowBackgroundWhite))
                it.setOnItemClickListener(RecyclerListView.OnItemClickListener { _, row ->
                    val found = (it.adapter as? MessagesSearchAdapter)?.results?.getOrNull(row) ?: return@OnItemClickListener
                    // Opens a new chat screen from the found message's dialogId and id, on the
                    // same account as this screen.
                    host.presentFragment(org.sylelin.ui.ChatActivity.of(found.dialogId, found.id).also { open -> open.currentAccount = host.getCurrentAccount() })
                })
            }
            /**
             * The other pages list the hashtag's stored messages across the account's chats (public posts: the channels')
             * but those the message filters hide; a row opens its message in its chat.
             */
            override fun bindView(view: View, position: Int, viewType: Int) {
                // The chat's own "n / m" shows on this chat's page only (the other pages reach down to the search bar), and its messages under it while its results' list is closed.
                chat.hashtagSearchSelectedIndex = position
                (pager.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin = AndroidUtilities.dp(if (position == PAGE_THIS_CHAT) 88f else 52f)
                // These calls run on every bind, after the selected index is set and before the
                // page-type checks, so the up/down buttons and the input background follow the
                // index just set.
                chat.updateSearchUpDownButtonVisibility(false)
                chat.enterHost.checkUi_backgroundViewVisible()
                // This chat's page is a FrameLayout and stops here; only the list pages go on to
                // search.
                val list = view as? RecyclerListView ?: return
                // With no hashtag being searched, the list keeps whatever adapter it had.
                val hashtag = host.searchingHashtag ?: return
                val account = host.getCurrentAccount()
                // The search runs afresh each time a list page binds, and its callback replaces
                // the list's adapter rather than updating the old one.
                MessagesStorage.getInstance(account).searchAllMessages(hashtag) { found ->
                    val controller = MessagesController.getInstance(account)
                    // A message is dropped when the message filters match it. On the public-posts
                    // page it must also belong to a chat that is a channel and not a megagroup,
                    // looked up by its peer's channel_id (0 when there is none).
                    val shown = found.filter { !HeliFilters.matchesMessage(it) && (viewType != PAGE_PUBLIC_POSTS || ChatObject.isChannelAndNotMegaGroup(controller.getChat(it.peer_id?.channel_id ?: 0))) }
                    list.adapter = MessagesSearchAdapter(context, resources, shown.map { MessageObject(account, it, true, true) })
                }
            }
            // Any position other than 0 or 1 falls to the public-posts title.
            override fun getItemTitle(position: Int): String = LocaleController.getString(
                when (position) { PAGE_THIS_CHAT -> R.string.SearchThisChat; PAGE_MY_MESSAGES -> R.string.SearchMyMessages; else -> R.string.SearchPublicPosts })
        }
        pager.setAdapter(adapter)
        val tabs = ChatSearchTabs(context, resources)
        // The tabs are given the pager and take their titles from the pager's adapter.
        tabs.tabs.pager = pager
        tabs.tabs.setTitles(adapter)
        // Starts on position 0, this chat's page, the same page defaultSearchPage names.
        pager.scrollToPosition(0)
        val history = HashtagHistoryView(context)
        history.currentAccount = host.getCurrentAccount()
        // Picking a recent hashtag fills the field without the keyboard, then runs the search as
        // if Search had been pressed in the action bar's field.
        history.onHashtag = { hashtag -> openSearchWithText(hashtag); host.chatActivity()?.searchItemListener?.onSearchPressed(host.searchItem?.getSearchField()) }
        history.visibility = View.GONE
        // The pager sits under the 40 dp tabs and leaves 88 dp at the bottom, the margin bindView
        // gives this chat's page. The history view below leaves 52 dp, the margin of the other
        // pages.
        root.addView(pager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP, 0f, 40f, 0f, 88f))
        root.addView(tabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40f, Gravity.TOP, 0f, 0f, 0f, 0f))
        root.addView(history, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 52f))
        // The pager and tabs are handed to the chat screen and the history view to the host.
        chat.searchViewPager = pager
        chat.hashtagSearchTabs = tabs
        host.hashtagHistoryView = history
        // The history view is filled and its visibility checked only after it is attached and
        // registered with the host.
        history.update()
        host.checkUi_hashtagSearchHistoryVisibility()
    }

    /**
     * The frame of the bars over the list ([ChatActivityTopPanelLayout]) with, at its top, the bar of
     * a stranger's chat: add to contacts, report spam, its close button, and setting a photo on a
     * bot the user owns. Made once the screen is there.
     */
    fun createTopPanel() {
        val chat = host.chatActivity() ?: return
        val root = host.contentView ?: return
        // Made again on a screen built anew (a theme switch rebuilds it).
        if (host.topChatPanelView?.parent === root) return
        val context = root.context
        // The panel's behaviour comes from its own class; the bars' layout is its first child, and
        // the buttons and close button follow.
        val panel = ChatSearchZoneCreateTopPanelTopChatPanelViewClosure(context, this)
        val layout = ChatActivityTopPanelLayout(context)
        panel.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat()))

        // A local helper: every bar button starts hidden, 50 dp tall across the panel's top. The
        // buttons overlap, and updateTopPanelBar picks which of them show.
        fun button(text: Int, color: Int, onClick: () -> Unit): TextView = TextView(context).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            it.typeface = AndroidUtilities.bold()
            it.gravity = Gravity.CENTER
            it.setSingleLine(true)
            it.text = LocaleController.getString(text)
            it.setTextColor(host.getThemedColor(color))
            it.setBackgroundColor(host.getThemedColor(Theme.key_chat_topPanelBackground))
            it.visibility = View.GONE
            it.setOnClickListener { onClick() }
            panel.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50f, Gravity.TOP or Gravity.START, 0f, 0f, 0f, 0f))
        }
        // Opens the add-contact screen for the chat's user with addContact set; nothing happens
        // when there is no current user.
        host.addToContactsButton = button(R.string.AddToContacts, Theme.key_chat_addContact) {
            val user = host.currentUser ?: return@button
            val args = Bundle().apply { putLong("user_id", user.id); putBoolean("addContact", true) }
            val add = ContactAddActivity(args)
            add.currentAccount = host.getCurrentAccount()
            add.setDelegate(ChatSearchZoneCreateTopPanelClosure2x4(this))
            host.presentFragment(add)
        }
        host.reportSpamButton = button(R.string.ReportSpamAndLeave, Theme.key_text_RedBold) { reportSpam() }
        // Opens the photo screen for the bot with only its user_id in the arguments; nothing
        // happens without a current user.
        host.addProfilePictureButton = button(R.string.AddBotPhoto, Theme.key_chat_addContact) {
            val user = host.currentUser ?: return@button
            val edit = ChatSearchZoneCreateAddProfilePictureButtonClosure1x1(Bundle().apply { putLong("user_id", user.id) })
            edit.currentAccount = host.getCurrentAccount()
            host.presentFragment(edit)
        }
        // The close button is 48 dp wide at the panel's top end, over the end of the full-width
        // buttons.
        val close = ImageView(context)
        close.setImageResource(R.drawable.msg_close)
        close.scaleType = ImageView.ScaleType.CENTER
        close.setBackgroundColor(host.getThemedColor(Theme.key_chat_topPanelBackground))
        close.visibility = View.GONE
        close.setOnClickListener { closeTopPanelBar() }
        panel.addView(close, LayoutHelper.createFrame(48, 50, Gravity.TOP or Gravity.END, 0f, 0f, 0f, 0f))
        host.setCloseReportSpam(close)

        root.addView(panel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 0f))
        chat.topPanelLayout = layout
        host.topChatPanelView = panel
        // Runs after every view is registered, because the update reads the buttons and the layout
        // back from the host.
        updateTopPanelBar()
    }

    /** Pref key under which a closed bar stays closed for the chat. */
    private fun barClosedKey(): String = "dialog_bar_closed" + host.dialogId

    /**
     * Shows the stranger's bar as the chat is: add to contacts and report spam for a user who is not
     * a contact; set a photo for a bot the user owns that has none. A closed bar stays closed.
     */
    fun updateTopPanelBar() {
        // Nothing happens before createTopPanel has made the panel.
        val panel = host.topChatPanelView ?: return
        val user = host.currentUser
        // Read from the account's notification preferences under the per-dialog key that
        // closeTopPanelBar writes.
        val closed = MessagesController.getNotificationsSettings(host.getCurrentAccount()).getBoolean(barClosedKey(), false)
        val me = host.getUserConfig().clientUserId
        // Example: a user who is not a contact, not a bot and not the signed-in account, in a chat
        // whose bar was never closed, is a stranger. A contact, or the user's own chat, is not.
        val stranger = !closed && user != null && !user.contact && !user.bot && user.id != me && !user.self
        // Both cases need the bar to be open. A bot is never a stranger, because stranger requires
        // !user.bot, so at most one of the two cases holds.
        val photoless = !closed && user != null && user.bot && user.bot_can_edit && user.photo == null
        host.addToContactsButton?.visibility = if (stranger) View.VISIBLE else View.GONE
        // Report spam also needs the chat screen to allow it; add to contacts does not.
        host.reportSpamButton?.visibility = if (stranger && host.chatActivity()?.hasReportSpam() == true) View.VISIBLE else View.GONE
        host.addProfilePictureButton?.visibility = if (photoless) View.VISIBLE else View.GONE
        val shown = stranger || photoless
        host.chatActivity()?.closeReportSpam?.visibility = if (shown) View.VISIBLE else View.GONE
        // The bars' layout is pushed down 50 dp, the buttons' height, while a row shows, and goes
        // back to 0 when none does.
        host.topPanelLayout?.let { (it.layoutParams as? FrameLayout.LayoutParams)?.topMargin = if (shown) AndroidUtilities.dp(50f) else 0 }
        panel.requestLayout()
    }

    /** The bar's close button: the bar goes and stays gone for this chat. */
    fun closeTopPanelBar() {
        // apply() writes to disk later but updates the in-memory value at once, so the update that
        // follows already reads true.
        MessagesController.getNotificationsSettings(host.getCurrentAccount()).edit().putBoolean(barClosedKey(), true).apply()
        updateTopPanelBar()
    }

    /**
     * Reports the stranger: the chat's history is cleared, the bar closed and the chat left. TLRPC holds no
     * spam report or block request, so the server (and its stand-in) is not told.
     */
    private fun reportSpam() {
        // Without a current user, nothing is reported, cleared or closed.
        val user = host.currentUser ?: return
        // The ids of the chat screen's loaded messages go with the report; with no chat screen the
        // list is empty.
        host.getMessagesController().reportSpam(user.id, host.chatActivity()?.messages?.map { it.id }.orEmpty())
        host.chatActivity()?.clearHistory(true, null)
        // The per-dialog closed flag is written before finishFragment leaves the screen.
        closeTopPanelBar()
        host.finishFragment()
    }

    companion object {
        /** The hashtag search's page of this chat's messages. */
        const val PAGE_THIS_CHAT = 0
        /** The pages of the hashtag's messages in all the account's chats, and in its channels. */
        const val PAGE_MY_MESSAGES = 1
        /**
         * The page that keeps only messages from chats that are channels and not megagroups.
         */
        const val PAGE_PUBLIC_POSTS = 2
    }
}
