/*
 * Builds the empty-chat view once inside the host's content, then toggles it. createEmptyView
 * chooses between the greeting, for a private chat with another user, and a plain no-messages
 * label, and stores the created views back into the host. updateEmptyView shows or hides the
 * container from the message list and the loading flag. showGreetInfo adds or removes a service
 * cell at the top of the same column. emptyViewContent ties them together: until createEmptyView
 * sets it, showGreetInfo does nothing.
 */
package org.sylelin.ui.chat

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Components.LayoutHelper

/**
 * What an empty chat shows in place of its list, through a [ChatGreetingHost]: a private chat with
 * another user (not a bot, not the user's own chat) shows the greeting, with the greeting sticker
 * once one is loaded, and may show a service line above it ([showGreetInfo]); other chats show the
 * "No messages here yet" line. It shows while the chat has no messages and none are loading.
 */
class ChatGreetingZone(internal val host: ChatGreetingHost) {

    /** The empty view's content inside the host's empty-view container; the greeting parts lay out against it. */
    internal var emptyViewContent: LinearLayout? = null
    /**
     * The service cell above the greeting; made on the first non-null text and dropped on a null
     * one.
     */
    private var greetInfo: ChatActionCell? = null

    /** Makes the empty view in the chat's content, once (hidden until [updateEmptyView] shows it). */
    fun createEmptyView() {
        // The container slot is the run-once guard, and it is filled last.
        if (host.getEmptyViewContainer() != null) return
        val context = host.getContext()
        val container = FrameLayout(context)
        container.visibility = View.GONE
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        container.addView(content, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
        emptyViewContent = content
        val user = host.getCurrentUser()
        // The greeting needs every condition: a user chat, not a bot, not the account's own id,
        // chat mode 0 and not a thread; a bot chat takes the label branch.
        if (user != null && !user.bot && user.id != host.getUserConfig().clientUserId && host.getChatMode() == 0 && !host.isThreadChat()) {
            // The greeting sticker: the one preloaded for the chat, else the first of the account's installed stickers.
            val account = host.getCurrentAccount()
            // firstNotNullOfOrNull goes through the image sets in order and takes the first
            // document of the first set that has one, so empty sets are skipped; with no sticker
            // at all the value is null.
            val sticker = host.getPreloadedGreetingsSticker() ?: org.sylelin.messenger.MediaDataController.getInstance(account)
                .getStickerSets(org.sylelin.messenger.MediaDataController.TYPE_IMAGE).firstNotNullOfOrNull { it.documents.firstOrNull() }
            // Written back so the screen keeps this sticker, even when it came from the installed
            // sets.
            host.chatActivity().preloadedGreetingsSticker = sticker
            val greeting = ChatGreetingZoneCreateEmptyViewGreetingsViewContainerClosure(context, this, user, 0, sticker, host.getThemeDelegate())
            // A tap sends the greeting sticker to the chat.
            greeting.listener = { document ->
                org.sylelin.messenger.SendMessagesHelper.getInstance(account).sendSticker(document, null, host.getDialogId(), null, null,
                    null, null, null, true, 0, 0, false, null, null, 0, 0, null)
            }
            host.setGreetingsViewContainer(greeting)
            // The greeting is 260dp wide and centred in the column.
            content.addView(greeting, LayoutHelper.createLinear(260, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        } else {
            val text = TextView(context)
            text.text = LocaleController.getString(R.string.NoMessages)
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            text.setTextColor(host.getThemedColor(Theme.key_chat_serviceText))
            // A pill with a 15dp radius on the service background colour at 60% alpha.
            text.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(15), Theme.multAlpha(host.getThemedColor(Theme.key_chat_serviceBackground), 0.6f))
            text.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(4))
            text.gravity = Gravity.CENTER
            // Handed to the host, which has no getter for it here.
            host.setEmptyView(text)
            content.addView(text, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        }
        // Fills the content except for 52dp at the bottom.
        host.getContentView().addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 52f))
        // Stored last, so the guard above passes only after the container is attached.
        host.setEmptyViewContainer(container)
    }

    /** Shows the empty view while the chat has no messages and none are loading ([loading]). */
    fun updateEmptyView(loading: Boolean) {
        // A null list counts as empty; with no messages but loading true, the view stays hidden.
        val empty = host.getMessages().isNullOrEmpty() && !loading
        host.getEmptyViewContainer()?.visibility = if (empty) View.VISIBLE else View.GONE
    }

    /** Shows [text] as a service line above the greeting (null: takes it away). */
    fun showGreetInfo(text: CharSequence?) {
        // Before createEmptyView there is no column, and the call is dropped whatever the text.
        val content = emptyViewContent ?: return
        if (text == null) {
            greetInfo?.let { content.removeView(it) }
            greetInfo = null
            return
        }
        // An existing cell is reused; a new one goes in at index 0, above the greeting or the
        // label, with 8dp below it.
        val cell = greetInfo ?: ChatGreetingZoneShowGreetInfoClosure(host.getContext(), this, host.getResourceProvider()).also {
            content.addView(it, 0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 8))
            greetInfo = it
        }
        cell.setCustomText(text)
    }
}
