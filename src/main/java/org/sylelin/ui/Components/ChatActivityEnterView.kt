/*
 * Lays out the chat's input bar in code: the emoji and attach buttons at the bottom left, the
 * message field between them and the send button, and a round video-note button that takes the
 * send button's spot. A text watcher on the field drives the typing signal, the plugin input hook
 * and checkSendButton. EnterEmojiPopup runs the emoji, sticker and GIF panel and EnterEmojiPopup's
 * partner EnterSendAs runs the send-as button; both are made lazily and work through this view's
 * public fields. The ChatActivity parent supplies the thread, the quote, schedule mode and the
 * chat's rights.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.sendas.SendAsAccounts
import org.sylelin.tweaks.TweaksConfig

/**
 * The chat's input bar: the message field and the send button. Sending hands the field's text to
 * SendMessagesHelper for [dialog_id] (as a reply to [replyingMessageObject] when one is set), or as
 * the new text of [editingMessageObject] while one is edited, clears the field and tells the [delegate].
 */
class ChatActivityEnterView(
    context: Context,
    @JvmField val parentFragment: ChatActivity?,
    @JvmField val resourcesProvider: Theme.ResourcesProvider?,
) : FrameLayout(context), StickersAlert.StickersAlertDelegate {

    /** The send button on its own (the chat list's picker sends to the picked chats with it): the word on a round accent. */
    class SendButton(context: Context, resourcesProvider: Theme.ResourcesProvider?) : TextView(context) {
        /**
         * The button shows the localized word rather than an icon, on a background with a 28dp
         * radius in the chat list's action colours.
         */
        init {
            text = LocaleController.getString(R.string.Send)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_chats_actionIcon, resourcesProvider))
            background = Theme.createRoundRectDrawable(AndroidUtilities.dp(28f), Theme.getColor(Theme.key_chats_actionBackground, resourcesProvider))
        }
    }

    /** What the chat screen does around the input bar. */
    abstract class ChatActivityEnterViewDelegate {
        /**
         * A delegate can override either overload: by default the five-argument one drops payStars
         * and effectId and calls this one, so a delegate that only needs the text can stay short.
         */
        open fun onMessageSend(message: CharSequence?, notify: Boolean, scheduleDate: Int) {}
        open fun onMessageSend(message: CharSequence?, notify: Boolean, scheduleDate: Int, payStars: Int, effectId: Long) =
            onMessageSend(message, notify, scheduleDate)
        open fun needSendTyping() {}
        open fun onTextChanged(text: CharSequence?, bigChange: Boolean) {}
        open fun onAttachButtonHidden() {}
        open fun onAttachButtonShow() {}
        open fun onWindowSizeChanged(size: Int) {}
        open fun onStickersExpandedChange() {}
        open fun onStickersSettingsClick() {}
        open fun getSendMonoForumPeer(): TLRPC.Peer? = null
        open fun scrollToSendingMessage() {}
        open fun onStickersTab(opened: Boolean) {}
        open fun didPressAttachButton() {}
        open fun needStartRecordVideo(state: Int, notify: Boolean, scheduleDate: Int, ttl: Int, effectId: Long) {}
        open fun onUpdateSlowModeButton(button: View?, show: Boolean, time: CharSequence?) {}
        open fun onMessageEditEnd(loading: Boolean) {}
        open fun onSendLongClick() {}
        open fun onAudioVideoInterfaceUpdated() {}
        open fun toggleVideoRecordingPause() {}
        /** How much of the chat the soft keyboard covers, and the chat's height above it. */
        open fun measureKeyboardHeight(): Int = 0
        open fun getContentViewHeight(): Int = 0
        /** The peers the chat lets the user send as, or null (none loaded), and the default one. */
        open fun getSendAsPeers(): TLRPC.TL_channels_sendAsPeers? = null
        open fun getDefaultSendAs(): TLRPC.Peer? = null
        open fun openEffectsSelect(whenDone: org.sylelin.messenger.DispatchQueue?, selectedEffect: ChatEffectsSelector.EffectCell?) {}
        open fun onStickerEmojiClicked(emoji: org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble.ReactionButton?) {}
        /** The emoji panel switched pages, moved ([translationY] while it slides in or out) or opened the trending sets. */
        open fun onEmojiViewTabChanged() {}
        open fun bottomPanelTranslationYChanged(translationY: Float) {}
        open fun onTrendingStickersShowed(show: Boolean) {}
        /** The story a sticker or GIF sent from here answers, or null (a chat answers none). */
        open fun getReplyToStory(): org.sylelin.tgnet.tl.TL_stories.StoryItem? = null
    }

    /**
     * The values currentPopupContentType takes, also returned by popupContentEmojiKeyboard and
     * popupContentBotKeyboard.
     */
    companion object {
        const val POPUP_CONTENT_EMOJI = 0
        const val POPUP_CONTENT_BOT_KEYBOARD = 1

        /**
         * [text] with the styles of [entities] on it (bold, italic, underline, strike, code, links,
         * spoilers as plain text, custom emoji drawn at [fontMetrics]' size).
         */
        @JvmStatic
        fun applyMessageEntities(entities: ArrayList<TLRPC.MessageEntity>?, text: CharSequence, fontMetrics: android.graphics.Paint.FontMetricsInt?): CharSequence {
            // Works on a copy, so the caller's text gains no spans; null entities return the plain
            // copy.
            val out = android.text.SpannableStringBuilder(text)
            for (e in entities ?: return out) {
                // Offsets are clamped into the text. For example, an entity at offset 8 with
                // length 10 on a 12-character text covers 8 to 12, and one that starts past the
                // end shrinks to nothing and is skipped.
                val start = e.offset.coerceIn(0, out.length)
                val end = (e.offset + e.length).coerceIn(start, out.length)
                if (start == end) continue
                // Entity kinds not listed, spoilers among them, continue the loop and leave their
                // range unstyled; code and pre both get a monospace face.
                val span: Any = when (e) {
                    is TLRPC.TL_messageEntityBold -> android.text.style.StyleSpan(android.graphics.Typeface.BOLD)
                    is TLRPC.TL_messageEntityItalic -> android.text.style.StyleSpan(android.graphics.Typeface.ITALIC)
                    is TLRPC.TL_messageEntityUnderline -> android.text.style.UnderlineSpan()
                    is TLRPC.TL_messageEntityStrike -> android.text.style.StrikethroughSpan()
                    is TLRPC.TL_messageEntityCode, is TLRPC.TL_messageEntityPre -> android.text.style.TypefaceSpan("monospace")
                    is TLRPC.TL_messageEntityTextUrl -> android.text.style.URLSpan(e.url)
                    is TLRPC.TL_messageEntityCustomEmoji -> AnimatedEmojiSpan(e.document_id, 1f, fontMetrics)
                    else -> continue
                }
                // Exclusive at both ends, so text typed right at a span's edge does not take its
                // style.
                out.setSpan(span, start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return out
        }
    }

    /**
     * Set by the chat after construction; every call goes through ?. and every callback has an
     * empty default, so a delegate overrides only what it needs.
     */
    @JvmField var delegate: ChatActivityEnterViewDelegate? = null
    /**
     * The chat that messages and stickers are sent to; it stays 0 until the chat sets it.
     */
    @JvmField var dialog_id = 0L
    /**
     * Read once from the fragment at construction, or 0 without one; typing, sending and stickers
     * all go through this account.
     */
    @JvmField var currentAccount = parentFragment?.currentAccount ?: 0
    /** The message the next one answers, or null. */
    @JvmField var replyingMessageObject: MessageObject? = null
    /** The message whose text the field holds for editing, or null. */
    var editingMessageObject: MessageObject? = null
        /**
         * Changed only through setEditingMessageObject, which also refills the field and opens the
         * keyboard.
         */
        private set

    /** The message field, in its container (the send-as button sits at the container's left). */
    val messageEditText: EditTextBoldCursor = EditTextBoldCursor(context)
    val messageEditTextContainer = FrameLayout(context)
    /** The send-as button and its popup ([EnterSendAs] makes them). */
    @JvmField var senderSelectView: SenderSelectView? = null
    @JvmField var senderSelectPopupWindow: SenderSelectPopup? = null
    @JvmField var popupX = 0
    @JvmField var popupY = 0
    /**
     * Made on first use, so it sees this view after the init block has run.
     */
    val sendAs by lazy { org.sylelin.ui.chat.enter.EnterSendAs(this) }
    /** The bar is a live stream's comment bar (its send-as peers come from the [delegate]). */
    @JvmField var isLiveComment = false
    /** The emoji panel under the bar: whether it shows and the height it takes. */
    @JvmField var emojiViewVisible = false
    @JvmField var emojiPadding = 0
    /**
     * True while either panel, emoji or bot keyboard, takes the space under the bar.
     */
    val isPopupShowing: Boolean get() = emojiViewVisible || botKeyboardViewVisible
    /** Opens the emoji panel, or the keyboard again while the panel shows; its icon tells which. */
    @JvmField var emojiButton: ChatActivityEnterViewAnimatedIconView? = null
    /** Run once after the emoji panel or the keyboard has closed. */
    @JvmField var onEmojiSearchClosed: Runnable? = null
    @JvmField var onKeyboardClosed: Runnable? = null
    /** The recorded voice message's panel while one waits to be sent, or null. */
    @JvmField var recordedAudioPanel: FrameLayout? = null
    /**
     * Set from the round button's states; isRecordingAudioVideo and recordInterfaceState both read
     * it.
     */
    private var recordingRound = false
    /** The field's shift while the send-as button moves in or out. */
    @JvmField var messageTextTranslationX = 0f
    val editField: EditTextBoldCursor get() = messageEditText
    private val sendButton = TextView(context)
    /**
     * The round video-note button, in the send button's place while the field is empty and the chat
     * tweaks pick this app's camera: hold to record, release to send, slide off to drop.
     */
    private val roundButton = TextView(context)
    /** Opens the attach sheet through the [delegate]. */
    @JvmField val attachButton = TextView(context)

    init {
        setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground))
        messageEditText.hint = LocaleController.getString(R.string.TypeMessage)
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        messageEditText.setTextColor(getThemedColor(Theme.key_chat_messagePanelText))
        messageEditText.setHintTextColor(getThemedColor(Theme.key_chat_messagePanelHint))
        messageEditText.background = null
        // The field grows with its text up to six lines and scrolls after that.
        messageEditText.maxLines = 6
        messageEditTextContainer.addView(messageEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        // Bottom-aligned in the bar, with 100dp left free for the emoji and attach buttons and
        // 72dp on the right for the send button.
        addView(messageEditTextContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 100f, 4f, 72f, 4f))
        val emoji = ChatActivityEnterViewAnimatedIconView(context)
        emoji.setTextColor(getThemedColor(Theme.key_chat_messagePanelIcons))
        emoji.setOnClickListener { onEmojiButtonClick() }
        emojiButton = emoji
        // A 48dp square at the bottom left; the attach button sits 48dp to its right.
        addView(emoji, LayoutHelper.createFrame(48, 48, Gravity.START or Gravity.BOTTOM))
        attachButton.text = "+"
        attachButton.contentDescription = LocaleController.getString(R.string.AccDescrAttachButton)
        attachButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        attachButton.setTextColor(getThemedColor(Theme.key_chat_messagePanelSend))
        attachButton.gravity = Gravity.CENTER
        attachButton.setOnClickListener { delegate?.didPressAttachButton() }
        addView(attachButton, LayoutHelper.createFrame(48, 48f, Gravity.START or Gravity.BOTTOM, 48f, 0f, 0f, 0f))
        sendButton.text = LocaleController.getString(R.string.Send)
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        sendButton.setTextColor(getThemedColor(Theme.key_chat_messagePanelSend))
        sendButton.gravity = Gravity.CENTER
        sendButton.setOnClickListener { sendMessage() }
        // The send and round buttons share the same 64x48dp spot at the bottom right, and
        // checkSendButton decides which one shows.
        addView(sendButton, LayoutHelper.createFrame(64, 48, Gravity.END or Gravity.BOTTOM))
        roundButton.text = LocaleController.getString(R.string.HeliRoundCameraButton)
        roundButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        roundButton.setTextColor(getThemedColor(Theme.key_chat_messagePanelSend))
        roundButton.gravity = Gravity.CENTER
        // A touch listener, not a click listener, drives recording: down starts it, and up sends
        // only while the finger is still inside the button, so an up at x = -20 drops the video.
        // Returning true keeps the rest of the gesture coming to this button.
        roundButton.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> recordRoundVideo(0)
                MotionEvent.ACTION_UP -> recordRoundVideo(if (event.x in 0f..v.width.toFloat() && event.y in 0f..v.height.toFloat()) 1 else 2)
                // A cancelled gesture, for example one a parent takes over, drops the recording.
                MotionEvent.ACTION_CANCEL -> recordRoundVideo(2)
            }
            true
        }
        addView(roundButton, LayoutHelper.createFrame(64, 48, Gravity.END or Gravity.BOTTOM))
        messageEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // bigChange is true when more than one character goes or more than two arrive in
                // one change: pasting 10 characters gives count 10 and before 0, so it is true,
                // while deleting a single character gives 1 > 1, so it is false.
                delegate?.onTextChanged(s, before > count + 1 || count - before > 2)
                // The peer hears that we type at most every 5 s, while the field has text we typed.
                if (!ignoreTextChange && editingMessageObject == null && !s.isNullOrEmpty() && before != count) {
                    // Changes where the removed and added lengths are equal never count. For
                    // example, with lastTypingTimeSend at 0, a character typed at 100 s sends
                    // typing, one at 103 s does not, and one at 106 s does.
                    val now = ConnectionsManager.getInstance(currentAccount).currentTime
                    if (now - lastTypingTimeSend > 5) {
                        lastTypingTimeSend = now
                        delegate?.needSendTyping()
                    }
                }
                // Plugins' slash commands and suggestions for what is typed.
                org.sylelin.lua.contrib.LuaContribInput.onInputText(this@ChatActivityEnterView, s?.toString() ?: "")
            }
            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, including ones the app makes, so the send and round
                // buttons always match the field.
                checkSendButton(true)
            }
        })
        // Sets the buttons for the empty field before any text arrives, without animation.
        checkSendButton(false)
    }

    private fun getThemedColor(key: Int): Int = Theme.getColor(key, resourcesProvider)

    /**
     * Blank counts as empty, so a field holding only spaces disables sending; this matches the
     * trim in sendMessageInternal.
     */
    fun hasText(): Boolean = messageEditText.text.isNotBlank()

    /** Closes the panel under the field. */
    fun hidePopup(byBackButton: Boolean) = hidePopup(byBackButton, false)

    /** The screen is back: the buttons follow settings changed meanwhile (the round camera choice). */
    fun onResume() = checkSendButton(false)

    /** The screen goes away: the keyboard closes with it. */
    fun onPause() = closeKeyboard()

    /** Shows the send button only while there is text to send. */
    fun checkSendButton(animated: Boolean) {
        sendButton.isEnabled = hasText()
        sendButton.alpha = if (sendButton.isEnabled) 1f else 0.5f
        // The round button replaces the send button only when there is nothing to send, no edit is
        // open and InstantCameraView reports the app's own camera.
        val round = !sendButton.isEnabled && editingMessageObject == null && InstantCameraView.isHeliCamera(context)
        roundButton.visibility = if (round) View.VISIBLE else View.GONE
        sendButton.visibility = if (round) View.INVISIBLE else View.VISIBLE
    }

    /** Hands the round button's [state] (0 record, 1 send, 2 drop) to the chat's round camera. */
    private fun recordRoundVideo(state: Int) {
        // States 0, 4 and 5 count as recording; any other state, such as the 1 or 2 sent on
        // release, ends it.
        recordingRound = state == 0 || state == 4 || state == 5
        val chat = parentFragment
        // The chat screen gets the state directly when there is one, and otherwise the delegate
        // does; both receive notify on, no schedule date, no timer and no effect.
        if (chat != null) chat.needStartRecordVideo(state, true, 0, 0, 0L) else delegate?.needStartRecordVideo(state, true, 0, 0, 0L)
    }

    /** True while the app itself fills the field (a draft, an edit): that is not typing. */
    private var ignoreTextChange = false
    /** When the last typing was told, in the server's seconds. */
    private var lastTypingTimeSend = 0

    fun setFieldText(text: CharSequence?) {
        // The watcher runs inside setText, so the flag must be up before it to keep an app fill
        // from counting as typing; finally lowers the flag even if setText throws.
        ignoreTextChange = true
        try { messageEditText.setText(text) } finally { ignoreTextChange = false }
        // Puts the cursor at the end of the new text.
        messageEditText.setSelection(messageEditText.text.length)
    }

    /** Puts [text] in the field; [ignoreChange] keeps it from counting as the user's edit ([businessLinkHasChanges]). */
    fun setFieldText(text: CharSequence?, ignoreChange: Boolean, fromDraft: Boolean) {
        setFieldText(text)
        // Reads the text back from the field after setText, so businessLinkHasChanges compares
        // against exactly what the field holds.
        if (ignoreChange) savedFieldText = messageEditText.text.toString()
    }

    /** The field's text as last put there by the app (a business link's message), to tell the user's edits apart. */
    private var savedFieldText: String? = null

    /** While a business link's message is edited: whether the field differs from what the link holds. */
    fun businessLinkHasChanges(): Boolean = savedFieldText != null && savedFieldText != messageEditText.text.toString()

    /**
     * Null for an empty or blank field; otherwise the live Editable, which keeps changing as the
     * user types.
     */
    fun getFieldText(): CharSequence? = if (hasText()) messageEditText.text else null

    /** The link preview the next message carries (null: none), and whether the field's links are still looked up. */
    var messageWebPage: TLRPC.WebPage? = null
        private set
    var messageWebPageSearch = true
        private set

    fun setWebPage(webPage: TLRPC.WebPage?, searchWebPages: Boolean) {
        messageWebPage = webPage
        messageWebPageSearch = searchWebPages
    }

    /** While a preview is over the chat the emoji panel keeps its place: closing the keyboard leaves it as it is. */
    var emojiViewFrozen = false
        private set

    fun freezeEmojiView(freeze: Boolean) {
        emojiViewFrozen = freeze
    }

    /** An inline bot's placeholder as the field's hint while its query is typed; null: the plain hint again. */
    fun setCaption(caption: String?) {
        inlineCaption = caption
        updateFieldHint(false)
    }

    private var inlineCaption: String? = null

    /** The field's hint: an inline bot's placeholder while one is typed, else the plain one. */
    fun updateFieldHint(animated: Boolean) {
        messageEditText.hint = inlineCaption ?: LocaleController.getString(R.string.TypeMessage)
    }

    /** The spinner over the attach button while an inline bot searches; made on first use. */
    private var contextProgressView: RadialProgressView? = null

    /** Shows the spinner in the attach button's place while an inline bot's results load. */
    fun showContextProgress(show: Boolean) {
        // The spinner is built only the first time it has to show, and a hide before that returns
        // early without touching the attach button.
        val progress = contextProgressView ?: if (!show) return else RadialProgressView(context, resourcesProvider).also {
            it.setSize(AndroidUtilities.dp(20))
            addView(it, LayoutHelper.createFrame(48, 48, Gravity.START or Gravity.BOTTOM))
            contextProgressView = it
        }
        progress.visibility = if (show) VISIBLE else GONE
        // The attach button turns INVISIBLE rather than GONE while the spinner covers its place.
        attachButton.visibility = if (show) INVISIBLE else VISIBLE
    }

    fun openKeyboard() {
        // The field takes focus first, so the keyboard that opens types into it.
        messageEditText.requestFocus()
        AndroidUtilities.showKeyboard(messageEditText)
    }

    fun closeKeyboard() {
        AndroidUtilities.hideKeyboard(messageEditText)
        // The callback is cleared before it is posted, so it runs once; posting runs it after the
        // hide request has been handled.
        onKeyboardClosed?.let { onKeyboardClosed = null; post(it) }
    }

    /** Closes the emoji panel (the field keeps its text); what waited for it runs then. */
    fun hidePopup(byBackButton: Boolean, forceAnimate: Boolean) {
        // Acts only while a panel shows; it hands state 0 to showPopup with the current content
        // type, or with emoji when no type is set.
        if (isPopupShowing) emojiPopup.showPopup(0, if (currentPopupContentType >= 0) currentPopupContentType else popupContentEmojiKeyboard(), forceAnimate)
        // Like onKeyboardClosed, it is cleared and then posted, so it runs once.
        onEmojiSearchClosed?.let { onEmojiSearchClosed = null; post(it) }
    }

    fun isRecordingAudioVideo(): Boolean = recordingRound

    fun getHeightWithTopView(): Int = measuredHeight

    /** Puts the field back in its container when it was taken out. */
    fun createMessageEditText() {
        // Adds the field only when it has no parent, so a second call adds nothing.
        if (messageEditText.parent == null) messageEditTextContainer.addView(messageEditText)
    }

    /** Makes room at the field's left for the send-as button while it shows, shifted by [messageTextTranslationX]. */
    fun updateMessageTextParams() {
        val button = senderSelectView?.takeIf { it.visibility == View.VISIBLE }
        // The padding is 44dp for a visible button plus the shift, floored at 0. For example, with
        // 132 px of room and a shift of -50 px the padding is 82 px, and with no button and a
        // shift of -20 px it is 0.
        val room = if (button != null) AndroidUtilities.dp(44f) else 0
        messageEditText.setPadding(maxOf(0, room + messageTextTranslationX.toInt()), messageEditText.paddingTop, messageEditText.paddingRight, messageEditText.paddingBottom)
    }

    /** Shows the send-as button when the chat offers more than one sender (or other accounts). */
    fun updateSendAsButton(animated: Boolean) = sendAs.updateSendAsButton(animated)

    fun isEditingMessage(): Boolean = editingMessageObject != null

    /** Puts [messageObject]'s text in the field to edit it (null ends editing and clears the field). */
    fun setEditingMessageObject(messageObject: MessageObject?) {
        editingMessageObject = messageObject
        if (delegate != null) updateSendAsButton(false)
        // Null clears the field, as does a message without text; setFieldText keeps this fill from
        // counting as typing.
        setFieldText(messageObject?.messageOwner?.message ?: "")
        if (messageObject != null) openKeyboard()
    }

    /** Seconds slow mode still keeps the next message back (0: none); the send button says how long. */
    var slowModeTimer = 0
        private set

    fun setSlowModeTimer(time: Int) {
        slowModeTimer = time
        // The label shows the remaining wait, formatted from seconds by
        // AndroidUtilities.formatShortDuration; 0 or less brings back the Send label.
        sendButton.text = if (time > 0) AndroidUtilities.formatShortDuration(time) else LocaleController.getString(R.string.Send)
    }

    /** Shows the bar only where the chat's rights let the user write (the chat decides). */
    fun checkChannelRights() {
        // Without a chat object the rights keep their last values, and only the bottom overlay is
        // updated.
        val chat = parentFragment?.currentChat
        if (chat != null) {
            // Creators and admins skip the sticker and GIF bans.
            val admin = chat.creator || ChatObject.hasAdminRights(chat)
            sendPlainEnabled = ChatObject.canSendPlain(chat)
            // A right is lost when either the user's own ban or the chat's default ban forbids it;
            // && binds tighter than ||, so being an admin alone always allows it.
            stickersEnabled = admin || chat.banned_rights?.send_stickers != true && chat.default_banned_rights?.send_stickers != true
            allowGifs = admin || chat.banned_rights?.send_gifs != true && chat.default_banned_rights?.send_gifs != true
            // The panel receives the bans, the inverse of the enabled flags, together with the
            // chat id.
            emojiView?.setStickersBanned(!sendPlainEnabled, !stickersEnabled, chat.id)
        }
        parentFragment?.updateBottomOverlay()
    }

    /** Sends the field's text now, with a notification. */
    fun sendMessage() = sendMessageInternal(true, 0)

    private fun sendMessageInternal(notify: Boolean, scheduleDate: Int) {
        // The text is trimmed, so surrounding spaces never go out and a field of only spaces sends
        // nothing.
        val text = messageEditText.text.toString().trim()
        if (text.isEmpty()) return
        val editing = editingMessageObject
        // An edit comes first: the text becomes the message's new text, editing ends, the field is
        // cleared through setEditingMessageObject, and no send callback runs.
        if (editing != null) {
            SendMessagesHelper.getInstance(currentAccount).editMessage(editing, text)
            setEditingMessageObject(null)
            delegate?.onMessageEditEnd(false)
            return
        }
        // In the scheduled chat the first call only opens the date picker; its callback calls back
        // in with the chosen notify flag and date.
        if (isInScheduleMode && scheduleDate == 0) {
            AlertsCreator.createScheduleDatePickerDialog(parentActivity, dialog_id, { n, date, _ ->
                sendMessageInternal(n, date)
            }, resourcesProvider)
            return
        }
        // A message goes out from the account chosen in the send-as popup for this chat, if any.
        val from = if (TweaksConfig.sendAsAccounts()) SendAsAccounts.getSendAsAccount(currentAccount, dialog_id) else -1
        // The reply target falls back to the thread's message, so in a thread a plain message
        // still lands in that thread.
        SendMessagesHelper.getInstance(if (from >= 0) from else currentAccount).sendMessage(text, dialog_id, replyingMessageObject ?: threadMessage, notify, scheduleDate, parentFragment?.replyingQuote)
        // The field is cleared with setText directly, so the watcher runs and the buttons update;
        // an empty field sends no typing.
        messageEditText.setText("")
        delegate?.onMessageSend(text, notify, scheduleDate)
    }

    // The emoji, sticker and GIF panel and the bot keyboard under the bar ([EnterEmojiPopup] runs them).

    val emojiPopup by lazy { org.sylelin.ui.chat.enter.EnterEmojiPopup(this) }
    @JvmField var emojiView: EmojiView? = null
    /** The chat's content view: the panel goes in it, under the bar. */
    val sizeNotifierLayout: FrameLayout? get() = parentFragment?.contentView ?: parent as? FrameLayout
    val viewParentForEmojiView: android.view.ViewGroup? get() = sizeNotifierLayout
    /**
     * Resolved once at construction: the view's context when it is an Activity, otherwise the
     * fragment's activity.
     */
    val parentActivity: android.app.Activity? = context as? android.app.Activity ?: parentFragment?.parentActivity
    val accountInstance: org.sylelin.messenger.AccountInstance get() = org.sylelin.messenger.AccountInstance.getInstance(currentAccount)
    /** The chat's full info (its sticker set), the thread the bar writes in, and the quote the next message carries. */
    val info: TLRPC.ChatFull? get() = parentFragment?.chatInfo
    /**
     * The fragment's Long thread id narrowed to Int; 0 without a fragment.
     */
    val threadMessageId: Int get() = (parentFragment?.threadMessageId ?: 0L).toInt()
    val threadMessage: MessageObject? get() = parentFragment?.threadMessageObject
    val replyingQuote: ChatActivity.ReplyQuote? get() = parentFragment?.replyingQuote
    /**
     * False without a fragment, because == true turns null into false.
     */
    val isInScheduleMode: Boolean get() = parentFragment?.isInScheduleMode == true
    /** The message effect the next message carries (0: none). */
    @JvmField var effectId = 0L
    fun getSendMonoForumPeerId(): Long = parentFragment?.sendMonoForumPeerId ?: 0L
    fun getSendMessageSuggestionParams(): org.sylelin.messenger.MessageSuggestionParams? = parentFragment?.sendMessageSuggestionParams
    /** While slow mode holds the next message, the send button shows the time left: the hint points at it. */
    val slowModeButton: TextView? get() = if (slowModeTimer > 0) sendButton else null
    /** A field other than the bar's (a caption) that the panel types into, or null. */
    @JvmField var mOverrideEditTextView: EditTextBoldCursor? = null
    /** Non-zero (2) while the panel puts an emoji in the field, so text watchers know the change is internal. */
    @JvmField var innerTextChange = 0
    @JvmField var trendingStickersAlert: TrendingStickersAlert? = null
    /** What the chat lets the user send (its banned rights), and whether the panel draws its own background. */
    @JvmField var allowStickers = true
    @JvmField var allowGifs = true
    @JvmField var sendPlainEnabled = true
    @JvmField var stickersEnabled = true
    /**
     * Read from the account's premium flag on every access, so it follows changes without a
     * refresh.
     */
    val allowAnimatedEmoji: Boolean get() = org.sylelin.messenger.UserConfig.getInstance(currentAccount).isPremium
    @JvmField var shouldDrawBackground = true
    /** The window's in-app keyboard insets; this app lays the panel out itself, so there is none. */
    val windowInsetsInAppController: InAppKeyboardInsets? = null
    /**
     * The shape of an in-app keyboard controller; windowInsetsInAppController is always null here,
     * so callers never get one.
     */
    interface InAppKeyboardInsets {
        fun requestInAppKeyboardHeightIncludeNavbar(height: Int)
        fun resetInAppKeyboardHeight(closeKeyboard: Boolean)
    }
    /** Which panel shows ([popupContentEmojiKeyboard] or [popupContentBotKeyboard], -1 none) and which one animates. */
    @JvmField var currentPopupContentType = -1
    @JvmField var animatingContentType = -1
    fun popupContentEmojiKeyboard(): Int = POPUP_CONTENT_EMOJI
    fun popupContentBotKeyboard(): Int = POPUP_CONTENT_BOT_KEYBOARD
    /**
     * The panel's pending slide; componentPostPanelAnimation starts it only if it is still the one
     * held here.
     */
    @JvmField var panelAnimation: android.animation.AnimatorSet? = null
    @JvmField var animationEndRunnable: Runnable? = null
    @JvmField var overrideKeyboardAnimation = false
    /** Notifications wait while the panel slides, so the list does not lay out mid-slide. */
    val notificationsLocker by lazy { org.sylelin.messenger.AnimationNotificationsLocker(currentAccount) }
    /** The panel slides in and out where no system keyboard takes its place. */
    @JvmField var smoothKeyboard = true
    /**
     * Read from the chat's content view on each access; false without a fragment.
     */
    val keyboardVisible: Boolean get() = (parentFragment?.contentView?.keyboardHeight ?: 0) > 0
    @JvmField var waitingForKeyboardOpen = false
    /** The panel's height in portrait and landscape: the system keyboard's last height, kept in the emoji settings. */
    @JvmField var keyboardHeight = 0
    @JvmField var keyboardHeightLand = 0
    @JvmField var removeEmojiViewAfterAnimation = false
    /** The bot keyboard: the message whose markup it shows and that markup; no bot keyboard view is built here yet. */
    @JvmField var botKeyboardView: View? = null
    @JvmField var botKeyboardViewVisible = false
    @JvmField var botButtonsMessageObject: MessageObject? = null
    @JvmField var botReplyMarkup: TLRPC.ReplyMarkup? = null
    /** The panel's page: emoji, or stickers and GIFs (which can expand over the chat). */
    @JvmField var emojiTabOpen = false
    @JvmField var stickersTabOpen = false
    /** Follows the panel's page after a switch: a page that can't expand collapses the panel. */
    @JvmField var updateExpandabilityRunnable: Runnable? = Runnable {
        // Page 0 is the emoji page, and any other page counts as stickers; without a panel, page 0
        // is assumed.
        val page = emojiView?.currentPage ?: 0
        emojiTabOpen = page == 0
        stickersTabOpen = page != 0
        // A panel that moved off the sticker pages collapses with animation, not as the end of a
        // drag.
        if (!stickersTabOpen && stickersExpanded) setStickersExpanded(false, true, false)
    }
    /** The panel's search: its kind (0 none, 1 stickers, 2 GIFs), how far it has opened and its animation. */
    @JvmField var searchingType = 0
    @JvmField var searchToOpenProgress = 0f
    @JvmField var searchAnimator: android.animation.ValueAnimator? = null
    /** The sticker panel dragged or expanded over the chat: its state, height and progress (0 collapsed, 1 expanded). */
    @JvmField var stickersExpanded = false
    @JvmField var stickersDragging = false
    @JvmField var stickersExpandedHeight = 0
    @JvmField var stickersExpansionProgress = 0f
    @JvmField var stickersExpansionAnim: android.animation.Animator? = null
    /** The emoji button's look while recording hides it. */
    @JvmField var emojiButtonAlpha = 1f
    @JvmField var emojiButtonScale = 1f
    /** 1 while a round video records, else 0. */
    val recordInterfaceState: Int get() = if (recordingRound) 1 else 0

    private fun onEmojiButtonClick() {
        // A second tap while the emoji page shows switches back to typing; any other state,
        // including a showing bot keyboard, opens the emoji page with state 1.
        if (emojiViewVisible && currentPopupContentType == POPUP_CONTENT_EMOJI) {
            // Back to typing: the panel gives way to the keyboard.
            emojiPopup.showPopup(if (AndroidUtilities.usingHardwareInput) 0 else 2, POPUP_CONTENT_EMOJI)
            // The keyboard is asked for in both cases; with a hardware keyboard the popup gets
            // state 0 instead of 2.
            openKeyboard()
        } else {
            emojiPopup.showPopup(1, POPUP_CONTENT_EMOJI)
        }
    }

    /** A sticker picked in a sticker sheet opened from here goes out as one picked in the panel. */
    override fun onStickerSelected(sticker: TLRPC.Document?, query: String?, parent: Any?, notify: Boolean, scheduleDate: Int) =
        onStickerSelected(sticker, query, parent, null, false, notify, scheduleDate, 0)

    /**
     * Sends [sticker] to the chat as an answer to the replied message (at [scheduleDate] in the
     * scheduled chat, after the date is picked); [clearsInputField] empties the field after it.
     */
    fun onStickerSelected(
        sticker: TLRPC.Document?, query: String?, parent: Any?, sendAnimationData: MessageObject.SendAnimationData?,
        clearsInputField: Boolean, notify: Boolean, scheduleDate: Int, scheduleRepeatPeriod: Int,
    ) {
        // A null sticker sends nothing.
        sticker ?: return
        // The same two-step schedule flow as sendMessageInternal, and the repeat period is 0 on
        // the second call.
        if (isInScheduleMode && scheduleDate == 0) {
            AlertsCreator.createScheduleDatePickerDialog(parentActivity, dialog_id, { n, date, _ ->
                onStickerSelected(sticker, query, parent, sendAnimationData, clearsInputField, n, date, 0)
            }, resourcesProvider)
            return
        }
        // Slow mode blocks the sticker except when scheduling; the delegate receives the send
        // button and its countdown text for the hint.
        if (slowModeTimer > 0 && !isInScheduleMode) {
            delegate?.onUpdateSlowModeButton(slowModeButton, true, slowModeButton?.text)
            return
        }
        // An open search closes first, so the panel is not left searching after the send.
        if (searchingType != 0) {
            emojiPopup.setSearchingTypeInternal(0, true)
            emojiView?.closeSearch(true)
            emojiView?.hideSearchKeyboard()
        }
        // The panel collapses, animated, before the sticker goes out.
        setStickersExpanded(false, true, false)
        // Whether parent is a TL_messages_stickerSet goes to the helper as a flag, with parent
        // itself passed too.
        SendMessagesHelper.getInstance(currentAccount).sendSticker(
            sticker, query, dialog_id, replyingMessageObject, threadMessage, delegate?.getReplyToStory(), replyingQuote, null,
            notify, scheduleDate, 0, parent is TLRPC.TL_messages_stickerSet, parent, parentFragment?.messageChatSendParams, 0L,
            getSendMonoForumPeerId(), getSendMessageSuggestionParams()
        )
        // Null text tells the delegate this send carried no field text.
        delegate?.onMessageSend(null, notify, scheduleDate, 0, 0L)
        // The field keeps its text unless the caller asks otherwise, because a sticker does not
        // use it.
        if (clearsInputField) setFieldText("")
    }

    fun setStickersExpanded(expanded: Boolean, animated: Boolean, byDrag: Boolean) = setStickersExpanded(expanded, animated, byDrag, true)

    /**
     * Expands the sticker panel over the chat (up to under the action bar) or brings it back to the
     * keyboard's height; [byDrag] ends a drag that already set the state.
     */
    fun setStickersExpanded(expanded: Boolean, animated: Boolean, byDrag: Boolean, stopAllHeavy: Boolean) {
        val panel = emojiView ?: return
        val window = sizeNotifierLayout ?: return
        // An unchanged state returns early unless a drag is ending; the drag has already set the
        // state but still needs the layout below.
        if (!byDrag && stickersExpanded == expanded) return
        stickersExpanded = expanded
        delegate?.onStickersExpandedChange()
        val point = AndroidUtilities.displaySize
        // The collapsed height follows orientation: the landscape height when the display is wider
        // than it is tall.
        val collapsedHeight = if (point.x > point.y) keyboardHeightLand else keyboardHeight
        if (expanded) {
            // Fills the window below the status and action bars, minus the bar's own height: 2000
            // - 80 - 150 - 150 px gives 1620.
            stickersExpandedHeight = window.height - AndroidUtilities.statusBarHeight - org.sylelin.ui.ActionBar.ActionBar.getCurrentActionBarHeight() - height
            // In the GIF search the expansion is capped at the collapsed height plus 175dp.
            if (searchingType == 2) stickersExpandedHeight = minOf(stickersExpandedHeight, collapsedHeight + AndroidUtilities.dp(175f))
            // The scrim over the chat is the window's foreground, and it is removed once a
            // collapse ends.
            if (shouldDrawBackground) window.foreground = org.sylelin.ui.chat.enter.EnterScrimDrawable(this)
        }
        // Never shorter than the collapsed height, even in a small window.
        panel.layoutParams?.height = if (expanded) maxOf(stickersExpandedHeight, collapsedHeight) else collapsedHeight
        // Drag offsets on the panel and the bar are reset, so the change starts from the laid-out
        // place.
        panel.translationY = 0f
        componentSetTranslationY(0)
        // Any running expansion is cancelled first, so two animators never write the progress at
        // once.
        stickersExpansionAnim?.cancel()
        val target = if (expanded) 1f else 0f
        if (animated) {
            val anim = android.animation.ValueAnimator.ofFloat(stickersExpansionProgress, target)
            anim.addUpdateListener {
                stickersExpansionProgress = it.animatedValue as Float
                window.invalidate()
            }
            anim.addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    stickersExpansionAnim = null
                    // The state is read when the animation ends, so an expand that comes during a
                    // collapse keeps the scrim.
                    if (!stickersExpanded) window.foreground = null
                    panel.setLayerType(View.LAYER_TYPE_NONE, null)
                }
            })
            anim.duration = 300
            stickersExpansionAnim = anim
            anim.start()
        } else {
            stickersExpansionProgress = target
            if (!expanded) window.foreground = null
            panel.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        window.requestLayout()
    }

    /** In the GIF search the expanded panel stays at most 175dp over the keyboard's height. */
    fun checkStickresExpandHeight() {
        val panel = emojiView ?: return
        // Only an expanded panel is capped, because a collapsed one already has the collapsed
        // height.
        if (!stickersExpanded) return
        val point = AndroidUtilities.displaySize
        val collapsedHeight = if (point.x > point.y) keyboardHeightLand else keyboardHeight
        // The height only shrinks: with a collapsed height of 800 px and 175dp as 525 px the cap
        // is 1325, so 1620 becomes 1325 while 1000 stays.
        stickersExpandedHeight = minOf(stickersExpandedHeight, collapsedHeight + AndroidUtilities.dp(175f))
        panel.layoutParams?.height = stickersExpandedHeight
        sizeNotifierLayout?.requestLayout()
    }

    /** The bar moves with a dragged panel. */
    fun componentSetTranslationY(translationY: Int) {
        this.translationY = translationY.toFloat()
    }

    /** Starts the panel's slide once it is laid out in its new place. */
    fun componentPostPanelAnimation() {
        val animation = panelAnimation ?: return
        // Posted so the slide starts after layout; if a newer animation has replaced it by then,
        // this one never starts.
        post { if (panelAnimation === animation) animation.start() }
    }

    /** The chat hears how tall the screen above the panel is. */
    fun onWindowSizeChangedForComponent() {
        // The panel's padding is subtracted only while no system keyboard shows.
        val size = (sizeNotifierLayout?.height ?: 0) - if (keyboardVisible) 0 else emojiPadding
        delegate?.onWindowSizeChanged(size)
    }

    /** Puts [emojiButtonAlpha] and [emojiButtonScale] on the emoji button. */
    fun updateEmojiButtonParamsForComponent() {
        // Nothing is applied until the emoji button exists.
        val button = emojiButton ?: return
        button.alpha = emojiButtonAlpha
        button.scaleX = emojiButtonScale
        button.scaleY = emojiButtonScale
    }

    /** The emoji button says what a tap does now: show the keyboard, or open the panel. */
    fun onEmojiIconChangedForComponent(state: ChatActivityEnterViewAnimatedIconView.State) {
        emojiButton?.contentDescription = LocaleController.getString(
            if (state == ChatActivityEnterViewAnimatedIconView.State.KEYBOARD) R.string.AccDescrShowKeyboard else R.string.AccDescrEmojiButton
        )
    }

    /** The bot keyboard button: without a bot keyboard view here, the markup ([botReplyMarkup]) has no button to show. */
    fun updateBotButtonForComponent(animated: Boolean) {
        // The keyboard stays visible only if it already was and both its view and its markup
        // exist; this never turns it on.
        botKeyboardViewVisible = botKeyboardViewVisible && botKeyboardView != null && botReplyMarkup != null
    }

    /** The bot menu button: no bot menu is built here, so only a bot keyboard left without markup closes. */
    fun checkBotMenuForComponent() {
        // Only a showing bot keyboard page left without markup closes.
        if (botReplyMarkup == null && currentPopupContentType == POPUP_CONTENT_BOT_KEYBOARD) emojiPopup.hidePopup(false)
    }

    /** A send from the panel that needs confirming first: paid messages are confirmed on their own, nothing else asks here. */
    fun showConfirmAlertForComponent(onConfirmed: Runnable): Boolean = false
}
