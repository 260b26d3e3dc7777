/*
 * Builds the overlays around the chat's input field through a ChatForwardHost, which owns every
 * view slot. The three view builders follow the same pattern: they return if the host's slot is
 * already filled, create the view, store it through the host's setter and add it to the host's
 * content view, so a repeated call adds nothing. fallbackFieldPanel creates nothing. It reads the
 * host's preview params, reply, quote and web page and picks the one panel call that fits. The
 * forward preview also works with the input bar, recording the keyboard state in
 * keyboardWasVisible before closing it.
 */
package org.sylelin.ui.chat

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import java.util.ArrayList

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.SimpleTextView
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.PinnedLineView

/**
 * The forward, reply and link preview over the chat ([openForwardingPreview]), the panel that stays
 * above the field once a part of it is dropped ([fallbackFieldPanel]), the undo toast at the top of
 * the list ([checkTopUndoView]) and the views of the pinned bar ([createPinnedMessageView]).
 */
class ChatForwardZone(val host: ChatForwardHost) {

    /** The keyboard was open when the preview opened: it opens again once the preview is done. */
    var keyboardWasVisible = false

    /**
     * After a part of the preview was dropped, the panel above the field shows what is left: the
     * forwarded messages, else the reply (with its quote), else the link preview, else nothing.
     */
    fun fallbackFieldPanel() {
        // The selected forward messages are copied into forward; with null params the list stays
        // empty and the choice falls through to the reply or the link.
        val params = host.getMessagePreviewParams()
        val forward = ArrayList<MessageObject?>()
        params?.forwardMessages?.getSelectedMessages(forward)
        val reply = host.getReplyingMessageObject()
        when {
            // Null entries are dropped before the panel gets the list; a selection of [m1, null,
            // m2] shows two forwards.
            forward.isNotEmpty() -> host.showFieldPanelForForward(true, ArrayList(forward.filterNotNull()))
            // A quote counts only with a reply; a quote with no reply falls through to the web
            // page or the empty case.
            reply != null && host.getReplyingQuote() != null -> host.showFieldPanelForReplyQuote(reply, host.getReplyingQuote())
            reply != null -> host.showFieldPanelForReply(reply)
            host.getFoundWebPage() != null -> {
                // Only the link is left: the reply slot gets null before the web page panel shows.
                host.showFieldPanelForReply(null)
                host.showFieldPanelForWebPage(true, host.getFoundWebPage(), false)
            }
            else -> {
                // Nothing is left: the forward part of the params is reset for this dialog, then
                // the reply slot gets null.
                params?.updateForward(null, host.dialogId)
                host.showFieldPanelForReply(null)
            }
        }
    }

    /**
     * Opens the preview of part [type] ([MessagePreviewView.TAB_FORWARD], _REPLY, _LINK) of what the
     * next message carries, over the chat; the keyboard closes meanwhile.
     */
    fun openForwardingPreview(type: Int) {
        // A missing params, screen or context ends the call quietly, and an open preview blocks a
        // second one.
        val params = host.getMessagePreviewParams() ?: return
        val chatActivity = host.chatActivity ?: return
        val context = host.context ?: return
        if (host.getForwardingPreviewView() != null) return
        val enter = host.getChatActivityEnterView()
        // Read before the keyboard is closed below, so the state from before the preview is what
        // gets kept.
        keyboardWasVisible = host.isKeyboardVisible
        host.setForbidForwardingWithDismiss(false)
        val view = ChatForwardZoneOpenForwardingPreviewForwardingPreviewViewClosure(
            context, params, host.getThemeDelegate(), type, this, enter, chatActivity,
            host.getScrimBlur3Factory(), host.getCurrentUser(), host.getCurrentChat(), host.currentAccount, host.isThreadChat
        )
        // The emoji panel is frozen and the keyboard closed while the full-screen preview covers
        // the input bar.
        enter.freezeEmojiView(true)
        enter.closeKeyboard()
        // Stored in the host's slot, the one the guard above checks, before it is added at full
        // size.
        host.setForwardingPreviewView(view)
        host.getContentView().addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        host.checkShowBlur(true)
    }

    /** Makes the undo toast at the top of the list once (it sits under the call bar while that shows). */
    fun checkTopUndoView() {
        if (host.getTopUndoView() != null) return
        val context = host.context ?: return
        val chatActivity = host.chatActivity ?: return
        val undo = ChatForwardZoneCheckTopUndoViewTopUndoViewClosure(context, this, chatActivity, host.getThemeDelegate())
        host.setTopUndoView(undo)
        // Full width, pinned to the top, with 8dp margins at the start, top and end and none
        // below.
        host.getContentView().addView(undo, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP, 8f, 8f, 8f, 0f))
    }

    /**
     * Makes the pinned bar's frame and its parts once: the line that marks which pin shows, two
     * slots each of the title, the text and the picture (the second slot takes the next pin while
     * the bar animates to it), the counter and the list and close buttons.
     */
    fun createPinnedMessageView() {
        if (host.getPinnedMessageView() != null) return
        val context = host.context ?: return
        val frame = ChatForwardZoneCreatePinnedMessageViewPinnedMessageViewClosure(context, this)
        // Created hidden, on the top panel's themed background.
        frame.setBackgroundColor(host.getThemedColor(Theme.key_chat_topPanelBackground))
        frame.visibility = View.GONE
        val line = PinnedLineView(context)
        // The marker line is 2dp wide and 48dp tall, 8dp in from the start.
        frame.addView(line, LayoutHelper.createFrame(2, 48f, Gravity.START or Gravity.TOP, 8f, 0f, 0f, 0f))
        host.setPinnedLineView(line)
        val names = host.getPinnedNameTextView()
        val texts = host.getPinnedMessageTextView()
        val images = host.getPinnedMessageImageView()
        // Slots 0 and 1 fill the same index in the host's three arrays; a null array is simply not
        // filled.
        for (a in 0 until 2) {
            val image = ChatForwardZoneCreatePinnedMessageViewPinnedMessageImageViewClosure(context)
            image.setRoundRadius(AndroidUtilities.dp(2f))
            image.visibility = View.GONE
            // The picture is 32 by 32dp, 17dp from the start and 8dp from the top, with corners
            // rounded by 2dp.
            frame.addView(image, LayoutHelper.createFrame(32, 32f, Gravity.START or Gravity.TOP, 17f, 8f, 0f, 0f))
            images?.set(a, image)
            val name = TrackingWidthSimpleTextView(context, host.getTrackingWidthHost())
            name.setTextColor(host.getThemedColor(Theme.key_chat_topPanelTitle))
            // The title row sits 7.3dp from the top and the text row 25.3dp, so they stack 18dp
            // apart; both leave 40dp free at the end.
            frame.addView(name, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 18f, Gravity.START or Gravity.TOP, 18f, 7.3f, 40f, 0f))
            names?.set(a, name)
            val text = ChatForwardZoneCreatePinnedMessageViewPinnedMessageTextViewClosure(context, this)
            text.setTextColor(host.getThemedColor(Theme.key_chat_topPanelMessage))
            frame.addView(text, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 18f, Gravity.START or Gravity.TOP, 18f, 25.3f, 40f, 0f))
            texts?.set(a, text)
            // The slots show once a pin is bound to them; until then the bar holds the plain pinned line.
            name.visibility = View.GONE
            text.visibility = View.GONE
        }
        // The counter stands where the title starts; the title's slot moves it past the title's width.
        val counter = org.sylelin.ui.Components.NumberTextView(context)
        counter.setTextSize(14)
        counter.setTextColor(host.getThemedColor(Theme.key_chat_topPanelTitle))
        counter.visibility = View.GONE
        // Placed like the title (18dp tall, 7.3dp from the top), but it wraps its content and has
        // no end margin.
        frame.addView(counter, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 18f, Gravity.START or Gravity.TOP, 18f, 7.3f, 0f, 0f))
        host.setPinnedCounterTextView(counter)
        // The frame is stored last, so the guard at the top passes only after every part is in
        // place.
        host.setPinnedMessageView(frame)
    }
}
