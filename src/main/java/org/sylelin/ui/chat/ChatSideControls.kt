/*
 * Builds the go-down and mention buttons once and places them in a side layout at the list's
 * bottom end. Their visibility follows the list's scroll position and the host's unread mention
 * count. The button references are held here while the layout goes to the chat screen, and both
 * are checked so the buttons are built only once. It also builds the popup menus' text rows.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout

/**
 * The chat's side controls: the round buttons at the list's bottom end (go down to the newest
 * message, go to the next unread mention) and the text rows of the chat's popup menus.
 */
class ChatSideControls(val host: ChatSideControlsHost) {

    /**
     * Null until createButtons runs; the update methods return or do nothing while these are null.
     */
    private var pageDownButton: TextView? = null
    private var mentionButton: TextView? = null

    /** A text row of a popup menu ([type] 0: a small note), as wide as its widest line. */
    fun createMenuTextOption(context: Context?, resourcesProvider: Theme.ResourcesProvider?, text: CharSequence?, type: Int): View? {
        context ?: return null
        return ChatSideControlsCreateMenuTextOptionInfoTextClosure(context).also {
            it.text = text
            // Type 0 gives 13 dp text and any other type 15 dp; the padding is 13 dp at the sides
            // and 8 dp above and below.
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (type == 0) 13f else 15f)
            it.setTextColor(Theme.getColor(Theme.key_chat_messagePanelText, resourcesProvider))
            it.setPadding(AndroidUtilities.dp(13), AndroidUtilities.dp(8), AndroidUtilities.dp(13), AndroidUtilities.dp(8))
        }
    }

    /** Puts the go-down and mention buttons over the list's bottom end; they show as the list and the counts say. */
    fun createButtons() {
        val context = host.context ?: return
        val content = host.contentView ?: return
        // Either the layout on the host or a button here means the buttons exist, so a repeated
        // call adds nothing.
        if (host.sideControlsButtonsLayout != null || pageDownButton != null) return
        val layout = ChatActivitySideControlsButtonsLayout(context)
        // The mention button is added first with an 8 dp bottom margin, then the go-down button;
        // both are 44 dp square and end-aligned.
        mentionButton = button(context, "@") { onMentionClicked() }.also { layout.addView(it, LayoutHelper.createLinear(44, 44, Gravity.END, 0, 0, 0, 8)) }
        pageDownButton = button(context, "\u2193") { host.onPageDownClicked() }.also { layout.addView(it, LayoutHelper.createLinear(44, 44, Gravity.END)) }
        // The layout sits 10 dp from the end and 62 dp above the bottom of the content view.
        content.addView(layout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.BOTTOM or Gravity.END, 0f, 0f, 10f, 62f))
        host.chatActivity?.sideControlsButtonsLayout = layout
        // Each scroll rechecks only the go-down button. With no list view, no listener is added
        // and the button changes only on explicit calls.
        host.chatListView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = updatePageDownButton()
        })
        // Both run right away, since every button starts hidden.
        updatePageDownButton()
        updateMentionButtons()
    }

    private fun button(context: Context, label: String, onClick: () -> Unit) = TextView(context).also {
        it.text = label
        it.gravity = Gravity.CENTER
        it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        it.setTextColor(host.getThemedColor(Theme.key_chat_messagePanelText))
        // A 22 dp corner radius on a 44 dp button makes it round.
        it.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(22f), host.getThemedColor(Theme.key_chat_messagePanelBackground))
        it.visibility = View.GONE
        it.setOnClickListener { onClick() }
    }

    /** The go-down button shows while the newest message is off screen. */
    fun updatePageDownButton() {
        val button = pageDownButton ?: return
        // Without a layout manager the button keeps its state. Example: first visible position 3
        // shows it, while 0, or -1 when nothing is visible, hides it.
        val first = host.chatLayoutManager?.findFirstVisibleItemPosition() ?: return
        button.visibility = if (first > 0) View.VISIBLE else View.GONE
        button.contentDescription = LocaleController.getString(R.string.AccDescrPageDown)
    }

    /** The mention button shows while the chat holds unread mentions of the user. */
    fun updateMentionButtons() {
        // A count of 0 or below hides the button.
        mentionButton?.visibility = if (host.newMentionsCount > 0) View.VISIBLE else View.GONE
    }

    /** Goes to the oldest loaded unread mention, marks it read and counts it off. */
    private fun onMentionClicked() {
        // Matches messages that mention the user and still have media_unread set, and takes the
        // last such entry in host.messages.
        val mention = host.messages?.lastOrNull { it.messageOwner.mentioned && it.messageOwner.media_unread } ?: return
        // Clearing media_unread stops the same message from being picked on the next press.
        mention.messageOwner.media_unread = false
        // Clamped at 0, so a count already at 0 does not go negative.
        host.newMentionsCount = maxOf(0, host.newMentionsCount - 1)
        host.scrollToMessageId(mention.id, 0, false, 0, true, 0)
        // The host's mention-down state follows the new count, and so does this button.
        host.showMentionDownButton(host.newMentionsCount > 0, true)
        updateMentionButtons()
    }
}
