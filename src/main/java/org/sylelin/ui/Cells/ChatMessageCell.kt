/*
 * Measures, lays out, draws and handles touches for one message bubble in the chat list.
 * setMessageObject stores the message, clears cached layouts and starts the photo or sticker
 * image. onMeasure then builds, in order, the text or rich layout with the time, the name and
 * reply lines, the sticker size and the chips; after the first step each one only widens
 * backgroundWidth, and the height is the sum of their parts. onLayout turns these sizes into the
 * positions that onDraw and the touch code read. Touches go first to the side button, the reply
 * header, the chips and the rich blocks, then to links, media, files and the long press, reported
 * through the delegate.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.view.MotionEvent
import java.util.ArrayList
import kotlin.math.max
import kotlin.math.min
import org.sylelin.camera.RoundNoteMeta
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.BotInlineKeyboard
import org.sylelin.messenger.ChatMessageSharedResources
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.ImageLocation
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.RichMessageLayout
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.message.MessagePeers
import org.sylelin.tgnet.TLObject
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.MessageDrawable
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.RadialProgress2
import org.sylelin.ui.Components.RoundVideoPlayingDrawable

/**
 * A message in the chat list: the bubble with the message text (or the rich message), the time and,
 * for outgoing messages, the send status. Taps on links and long presses go to the [delegate].
 */
open class ChatMessageCell @JvmOverloads constructor(
    context: Context,
    @JvmField val currentAccount: Int,
    canDrawBackgroundInParent: Boolean = false,
    sharedResources: ChatMessageSharedResources? = null,
    @JvmField var resourcesProvider: Theme.ResourcesProvider? = null,
) : BaseCell(context) {

    /** What the cell asks of the screen that shows it; every answer has a neutral default. */
    interface ChatMessageCellDelegate {
        fun didPressUserAvatar(cell: ChatMessageCell?, user: TLRPC.User?, x: Float, y: Float, longPress: Boolean) {}
        fun didLongPressUserAvatar(cell: ChatMessageCell?, user: TLRPC.User?, x: Float, y: Float): Boolean = false
        fun didPressChannelAvatar(cell: ChatMessageCell?, chat: TLRPC.Chat?, postId: Int, x: Float, y: Float, longPress: Boolean) {}
        fun didLongPressChannelAvatar(cell: ChatMessageCell?, chat: TLRPC.Chat?, postId: Int, x: Float, y: Float): Boolean = false
        fun isReplyOrSelf(): Boolean = false
        fun needPlayMessage(cell: ChatMessageCell?, messageObject: MessageObject?, autoPlay: Boolean): Boolean = false
        fun didPressHint(cell: ChatMessageCell?, type: Int) {}
        fun didQuickShareStart(cell: ChatMessageCell?, x: Float, y: Float) {}
        fun didQuickShareMove(cell: ChatMessageCell?, dx: Float, dy: Float) {}
        fun didQuickShareEnd(cell: ChatMessageCell?, vx: Float, vy: Float) {}
        fun didPressOther(cell: ChatMessageCell?, x: Float, y: Float) {}
        fun didPressSideButton(cell: ChatMessageCell?) {}
        fun didPressTime(cell: ChatMessageCell?) {}
        fun didPressUserStatus(cell: ChatMessageCell?, user: TLRPC.User?, premiumSticker: TLRPC.Document?, statusEmoji: String?) {}
        fun forceUpdate(cell: ChatMessageCell?, restoreFocus: Boolean) {}
        fun forceUpdate(cell: ChatMessageCell?, restoreFocus: Boolean, scroll: Boolean) {}
        fun forceUpdateNoAnimation(cell: ChatMessageCell?, restoreFocus: Boolean) {}
        fun shouldDrawThreadProgress(cell: ChatMessageCell?, forum: Boolean): Boolean = false
        fun videoTimerReached() {}
        fun didPressEffect(cell: ChatMessageCell?) {}
        fun didPressAddPollOptionButton(cell: ChatMessageCell?) {}
        fun allowAddPollOptions(): Boolean = false
        fun getAddPollOptionInputFieldHeight(cell: ChatMessageCell?): Int = 0
        fun didTogglePollPreview(cell: ChatMessageCell?) {}
        fun drawPollMode(canvas: Canvas?, cell: ChatMessageCell?) {}
        fun didPressHiddenForward(cell: ChatMessageCell?) {}
        fun didPressShowMore(cell: ChatMessageCell?) {}
        fun openArticlePhoto(cell: ChatMessageCell?, descriptionEntry: TL_iv.PageBlock?): Boolean = false
        fun canSaveRichDocument(cell: ChatMessageCell?): Boolean = false
        fun didPressRichDocumentOptions(cell: ChatMessageCell?, document: TLRPC.Document?, x: Float, y: Float) {}
        fun canToggleRichMessageCheckbox(cell: ChatMessageCell?): Boolean = false
        fun didToggleRichMessageCheckbox(cell: ChatMessageCell?, checked: Boolean, onDone: Runnable?) {}
        fun didPressGroupImage(cell: ChatMessageCell?, receiver: ImageReceiver?, extendedMedia: TLRPC.MessageExtendedMedia?, masterX: Float, masterY: Float) {}
        fun didPressReplyMessage(cell: ChatMessageCell?, id: Int, x: Float, y: Float, isDoubleTap: Boolean) {}
        fun getProgressLoadingLink(cell: ChatMessageCell?): CharacterStyle? = null
        fun getProgressLoadingBotButtonUrl(cell: ChatMessageCell?): String? = null
        fun isProgressLoading(cell: ChatMessageCell?, type: Int): Boolean = false
        fun didStartVideoStream(message: MessageObject?) {}
        fun didPressAnimatedEmoji(cell: ChatMessageCell?, span: AnimatedEmojiSpan?): Boolean = false
        fun didPressViaBot(cell: ChatMessageCell?, botName: String?) {}
        fun didPressViaBotNotInline(cell: ChatMessageCell?, bot: Long) {}
        fun getChatMode(): Int = 0
        fun didPressWebPage(cell: ChatMessageCell?, webPage: TLRPC.WebPage?, url: String?, longPress: Boolean) {}
        fun needOpenWebView(message: MessageObject?, url: String?, title: String?, description: String?, originalUrl: String?, w: Int, h: Int) {}
        fun didPressChannelRecommendation(cell: ChatMessageCell?, channel: TLObject?, isPromo: Boolean) {}
        fun didPressMoreChannelRecommendations(cell: ChatMessageCell?) {}
        fun didPressChannelRecommendationsClose(cell: ChatMessageCell?) {}
        fun needReloadPolls() {}
        fun didPressPollMedia(cell: ChatMessageCell?, receiver: ImageReceiver?, answer: TLRPC.PollAnswer?, media: TLRPC.MessageMedia?, x: Float, y: Float, longPress: Int) {}
        fun didLongPress(cell: ChatMessageCell?, x: Float, y: Float) {}
        fun didPressUrl(cell: ChatMessageCell?, spoilerUrl: CharacterStyle?, longPress: Boolean) {}
        fun canPerformActions(): Boolean = false
        fun didPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) {}
        fun didPressCustomBotButton(cell: ChatMessageCell?, button: BotInlineKeyboard.ButtonCustom?) {}
        fun didLongPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) {}
        fun canPerformReply(): Boolean = false
        fun didPressReaction(cell: ChatMessageCell?, reaction: TLRPC.ReactionCount?, isSelected: Boolean, x: Float, y: Float) {}
        fun needShowPremiumBulletin(currentAccount: Int) {}
        fun didPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?, isExtendedMedia: Boolean): Boolean = false
        fun didLongPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?): Boolean = false
        fun didPressVoteButtons(cell: ChatMessageCell?, up: ArrayList<*>?, x: Int, y: Int, flags: Int) {}
        fun didLongPressPollOption(cell: ChatMessageCell?, answer: TLRPC.PollAnswer?): Boolean = false
        fun didPressCancelSendButton(cell: ChatMessageCell?) {}
        fun getPinchToZoomHelper(): org.sylelin.ui.PinchToZoomHelper? = null
        fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper? = null
        fun isLandscape(): Boolean = false
        fun getAdminRank(originalId: Long): String? = null
        fun isAdmin(originalId: Long): Boolean = false
        fun isOwner(originalId: Long): Boolean = false
        fun didPressCommentButton(cell: ChatMessageCell?) {}
        fun didPressBoostCounter(cell: ChatMessageCell?) {}
        fun didPressGiveawayChatButton(cell: ChatMessageCell?, index: Int) {}
        fun didPressImage(cell: ChatMessageCell?, x: Float, y: Float, fromReplyPreview: Boolean) {}
        fun didPressInstantButton(cell: ChatMessageCell?, type: Int) {}
        fun hasSelectedMessages(): Boolean = false
        fun invalidateBlur() {}
        /**
         * One of the few answers that defaults to true.
         */
        fun canDrawOutboundsContent(): Boolean = true
        fun didPressAdmin(cell: ChatMessageCell?) {}
        fun onAccessibilityAction(virtualViewId: Int, arguments: Bundle?): Boolean = false
        fun didPressAppUpdateButton() {}
        fun keyboardIsOpened(): Boolean = false
        /**
         * Defaults to true, unlike most yes/no answers here.
         */
        fun shouldRepeatSticker(messageObject: MessageObject?): Boolean = true
        fun setShouldNotRepeatSticker(messageObject: MessageObject?) {}
        fun onDiceFinished() {}
        fun doNotShowLoadingReply(messageObject: MessageObject?): Boolean = false
        fun didPressRevealSensitiveContent(cell: ChatMessageCell?) {}
        fun didPressSummarize(cell: ChatMessageCell?, isCaption: Boolean) {}
        fun didPressCodeCopy(cell: ChatMessageCell?, code: MessageObject.TextLayoutBlock?) {}
        fun getDraftMessageMeasureController(): org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController? = null
    }

    /** State of a change animation between two layouts of the cell; 1 when none runs. */
    class TransitionParams {
        /**
         * Passed to the rich layout's draw, and 1 means the change is complete.
         */
        @JvmField var animateChangeProgress = 1f
        @JvmField var animateChange = false
    }

    @JvmField val transitionParams = TransitionParams()

    private var delegate: ChatMessageCellDelegate? = null
    private var currentMessage: MessageObject? = null

    /** The message this cell shows (the album's first message for a group). */
    @JvmField var currentMessageObject: MessageObject? = null
    /**
     * setMessageObject sets this to the same message as currentMessageObject.
     */
    @JvmField var primaryMessageObject: MessageObject? = null
    @JvmField var pinnedTop = false
    @JvmField var pinnedBottom = false
    /** Height of the name and forward lines above the text; 0 when none is shown. */
    @JvmField var namesOffset = 0
    /**
     * textX and textY are the content's origin, set in onLayout and read by drawing, the
     * char-offset lookup and the touch offsets for rich blocks.
     */
    @JvmField var textX = 0
    @JvmField var textY = 0
    /** Part of the cell's height the list shows, for blocks that only animate while seen. */
    @JvmField var visibleHeight = 0
    @JvmField var childPosition = 0

    /**
     * timeLayout is built in buildLayouts; timeX and timeY are set in onLayout.
     */
    @JvmField var timeLayout: StaticLayout? = null
    @JvmField var timeX = 0
    @JvmField var timeY = 0
    @JvmField var timeWidth = 0
    /** Width of the status mark after the time (0 for incoming messages). */
    @JvmField var signWidth = 0

    /**
     * Holds either the message's photo or its sticker; setSticker runs after setPhoto, so a
     * sticker's image replaces anything setPhoto set.
     */
    @JvmField val photoImage = ImageReceiver(this)
    /** The image of media slot [index]; this cell draws one photo, slot 0. */
    fun getPhotoImage(index: Int): ImageReceiver? = if (index == 0) photoImage else null
    /** The media's round button, the round video's button and the mark of a playing round video. */
    @JvmField val radialProgress = RadialProgress2(this, resourcesProvider)
    @JvmField val videoRadialProgress = RadialProgress2(this, resourcesProvider)
    @JvmField val roundVideoPlayingDrawable = RoundVideoPlayingDrawable(this, resourcesProvider)
    /**
     * Set by setPhoto; non-null means a photo band is sized in buildLayouts and drawn in onDraw.
     */
    @JvmField var currentPhotoObject: TLRPC.PhotoSize? = null
    @JvmField var gradientDrawable: GradientDrawable? = null

    /**
     * Null while a rich message is shown; buildRichLayout clears it.
     */
    private var textLayout: StaticLayout? = null
    /** Text shown instead of the message's own (the keeper's deleted mark before it); null: the message's text. */
    @JvmField var shownText: CharSequence? = null
    /** The blocks of a rich message (headings, lists, quotes, tables, code, math, media), drawn instead of [textLayout]. */
    @JvmField var richMessageLayout: RichMessageLayout? = null
    /**
     * The bubble's width in px, built in onMeasure: buildLayouts or buildRichLayout sets it, and
     * buildNames, the sticker and buildButtons only widen it.
     */
    private var backgroundWidth = 0
    /**
     * Set in onLayout from backgroundWidth, the side and the cell's height.
     */
    private val bubbleRect = RectF()
    /** The bubbles, shaped by the active theme package. */
    private val inBubble = MessageDrawable(false, false, resourcesProvider)
    private val outBubble = MessageDrawable(true, false, resourcesProvider)
    /** Where the share button beside a channel post is ([ChatMessageCellDelegate.didPressSideButton]); empty without one. */
    @JvmField val sideButtonRect = RectF()
    /**
     * Set when a press starts on the side button; the button then keeps every event until the
     * press ends.
     */
    private var sideButtonPressed = false
    private val sidePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val statusPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val statusPath = Path()
    /**
     * The link under ACTION_DOWN; it opens on ACTION_UP only if the same span is still under the
     * finger.
     */
    private var pressedLink: ClickableSpan? = null

    fun setDelegate(delegate: ChatMessageCellDelegate?) {
        this.delegate = delegate
        // The rich layout gets the new delegate too, so taps inside its blocks reach the same
        // screen.
        richMessageLayout?.setChatMessageCellDelegate(this, delegate)
    }

    fun getDelegate(): ChatMessageCellDelegate? = delegate

    fun getMessageObject(): MessageObject? = currentMessageObject

    /** Shows the message; pinned flags join the bubble to the ones above and below. */
    open fun setMessageObject(messageObject: MessageObject?, groupedMessages: MessageObject.GroupedMessages?, bottomNear: Boolean, topNear: Boolean) {
        // A cell given another message no longer shows the text selected in the one before.
        if (messageObject?.id != currentMessageObject?.id) delegate?.getTextSelectionHelper()?.takeIf { it.selectedView === this }?.clear()
        // All three message fields get the same message.
        currentMessageObject = messageObject
        primaryMessageObject = messageObject
        currentMessage = messageObject
        pinnedBottom = bottomNear
        pinnedTop = topNear
        // Cached layouts are dropped so the next onMeasure rebuilds them; shownText is cleared
        // before setSticker, which may set it again.
        textLayout = null
        timeLayout = null
        shownText = null
        // A rich layout is kept when the new message is rich too, so buildRichLayout can reuse it
        // if it still fits; otherwise it is detached here.
        if (messageObject?.getDisplayRichMessage() == null) dropRichMessageLayout()
        // setPhoto must run before setSticker: stickerSide, which setSticker sets, decides later
        // whether fileDocument applies.
        setPhoto(messageObject)
        setSticker(messageObject)
        // The new message changes sizes, so the cell is measured again before it draws.
        requestLayout()
        invalidate()
    }

    /** Height the photo takes above the text (0 without a photo). */
    private var photoHeight = 0

    /**
     * A photo message's photo: the sender's own file, else the photo's size (downloaded when it is
     * not on the device), its stripped thumbnail meanwhile.
     */
    private fun setPhoto(message: MessageObject?) {
        // Only photo media counts; any other media gives null here.
        val photo = (MessageObject.getMedia(message?.messageOwner) as? TLRPC.TL_messageMediaPhoto)?.photo
        // A size is chosen only when the message is a photo.
        val size = if (message?.isPhoto() == true) FileLoader.getClosestPhotoSizeWithSize(photo?.sizes, AndroidUtilities.getPhotoSize(), ignoreStripped = true) else null
        currentPhotoObject = size
        photoImage.setRoundRadius(dp(12))
        // The sender's own file, taken only when attachPath is set and the file exists.
        val local = message?.messageOwner?.attachPath?.takeIf { it.isNotEmpty() }?.let { java.io.File(it) }?.takeIf { it.exists() }
        // Clears the previous image when there is no photo or when a local file will be decoded,
        // so a recycled cell never shows the old message's photo meanwhile.
        if (size == null || local != null) photoImage.setImageBitmap(null as android.graphics.drawable.Drawable?)
        if (size == null) return
        if (local != null) {
            // The file is decoded off the UI thread; the result is applied only if the cell still
            // shows the same message, since a recycled cell may have moved on.
            org.sylelin.messenger.Utilities.globalQueue.postRunnable {
                val image = org.sylelin.messenger.ImageLoader.getInstance().loadFromFile(local, null)
                AndroidUtilities.runOnUIThread { if (currentMessageObject === message && image != null) photoImage.setImageBitmap(image) }
            }
            return
        }
        val stripped = FileLoader.getStrippedPhotoSize(photo?.sizes)
        // The size's byte count is passed as the expected file size.
        photoImage.setImage(ImageLocation.getForPhoto(size, photo), null, ImageLocation.getForPhoto(stripped, photo), null, null, size.size.toLong(), null, message, 0)
    }

    /** Side of a sticker message's sticker, scaled by the sticker size the General page sets (0: no sticker). */
    private var stickerSide = 0

    /** A sticker message draws its sticker in the photo's place, [ChatsConfig.stickerScale] times 160 dp, with no text. */
    private fun setSticker(message: MessageObject?) {
        val document = message?.getDocument()?.takeIf { doc -> doc.attributes.any { it is TLRPC.TL_documentAttributeSticker } }
        // A scale of 1.5, for example, gives 240 dp; a message without a sticker document gets 0.
        stickerSide = if (document == null) 0 else (dp(160) * ChatsConfig.stickerScale()).toInt()
        if (document == null) return
        // An empty shownText makes buildLayouts lay out no text, so only the time shows under the
        // sticker.
        shownText = ""
        photoImage.setImage(ImageLocation.getForDocument(document), null, null, null, null, document.size, "webp", message, 1)
    }

    /** Outgoing messages sit on the right and show a status. */
    private fun isOutgoing(): Boolean = currentMessageObject?.isOutOwner() == true

    /**
     * Worked example on a 1080 px phone at density 3: 1080 - 180 = 900 px; tablets keep 80 dp free
     * instead of 60.
     */
    private fun maxBubbleWidth(width: Int): Int =
        min(width, AndroidUtilities.displaySize.x) - dp(if (AndroidUtilities.isTablet()) 80 else 60)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A measure spec of width 0 falls back to the display width.
        val width = MeasureSpec.getSize(widthMeasureSpec).let { if (it > 0) it else AndroidUtilities.displaySize.x }
        // The text or rich layout comes first because it sets backgroundWidth outright; the names
        // and chips that follow only widen it.
        buildLayouts(maxBubbleWidth(width))
        currentMessageObject?.let { buildNames(it, maxBubbleWidth(width)) }
        if (stickerSide > 0) {
            // A sticker replaces the photo band that buildLayouts computed.
            photoHeight = stickerSide + dp(4)
            backgroundWidth = max(backgroundWidth, stickerSide + dp(8))
        }
        currentMessageObject?.let { buildButtons(it, maxBubbleWidth(width)) }
        // The height sums everything the steps above computed.
        setMeasuredDimension(width, totalHeight())
    }

    private fun buildLayouts(maxWidth: Int) {
        val message = currentMessageObject ?: return
        val textPaint = Theme.chat_msgTextPaint
        // The message font size from SharedConfig, in dp.
        textPaint.textSize = dp(SharedConfig.fontSize.toFloat()).toFloat()
        val timePaint = Theme.chat_timePaint
        timePaint.textSize = dp(12f).toFloat()

        // The message date is in seconds; the formatter gets milliseconds.
        val time = LocaleController.getInstance().getFormatterDay().format(message.messageOwner.date * 1000L)
        val timeWidthPx = timePaint.measureText(time).toInt()
        // The time layout is exactly as wide as its text, at least 1 px.
        timeLayout = StaticLayout.Builder.obtain(time, 0, time.length, timePaint, max(1, timeWidthPx)).build()
        timeWidth = timeWidthPx
        // 18 dp reserved after the time for the marks drawStatus paints.
        signWidth = if (isOutgoing()) dp(18) else 0

        // 22 dp of padding: textX sits 11 dp inside the bubble and 11 dp stay free on the right.
        val innerMax = max(1, maxWidth - dp(22))
        val photo = currentPhotoObject
        // The photo fills the bubble's width (at most 260 dp) in its own aspect.
        val photoWidth = if (photo == null) 0 else min(maxWidth - dp(8), dp(260))
        // Worked example: a 1280 by 960 photo at 260 dp wide gets 195 dp, plus 4 dp of inset;
        // heights are capped at 320 dp, and a photo of unknown size is shown square.
        photoHeight = if (photo == null) 0 else min(dp(320), if (photo.w > 0 && photo.h > 0) photoWidth * photo.h / photo.w else photoWidth) + dp(4)
        val rich = message.getDisplayRichMessage()
        if (rich != null) {
            // A rich message returns here, leaving textLayout null.
            buildRichLayout(message, rich, innerMax, maxWidth)
            return
        }
        // Chosen in order: a round video's label, shownText, a file's lines, the message text,
        // then an empty string.
        val text: CharSequence = if (message.isRoundVideo()) roundNoteText(message) else shownText ?: fileDocument(message)?.let { fileText(message, it) } ?: message.messageText ?: ""
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, innerMax)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(false)
            .build()
        textLayout = layout
        var textWidth = 0
        for (i in 0 until layout.lineCount) {
            textWidth = max(textWidth, Math.ceil(layout.getLineWidth(i).toDouble()).toInt())
        }
        // The last line's width decides whether the time fits beside it.
        val lastLine = if (layout.lineCount > 0) layout.getLineWidth(layout.lineCount - 1).toInt() else 0
        val meta = timeWidth + signWidth + dp(8)
        // the time goes after the last line when it fits there, else on a line of its own
        val timeOnOwnLine = lastLine + meta > innerMax
        val contentWidth = max(textWidth, if (timeOnOwnLine) meta else lastLine + meta)
        // The bubble is at least the photo width plus 8 dp, so the photo's 4 dp insets fit on both
        // sides.
        backgroundWidth = max(min(maxWidth, contentWidth + dp(22)), photoWidth + dp(8))
        // A separate time line adds 14 dp of height.
        extraTimeLine = if (timeOnOwnLine) dp(14) else 0
    }

    /** The sender's name over an incoming group message, and a reply's header: the answered message's sender and text. */
    @JvmField var nameLayout: StaticLayout? = null
    @JvmField var replyNameLayout: StaticLayout? = null
    @JvmField var replyTextLayout: StaticLayout? = null
    /** Where the reply header is in the cell (a tap goes to the answered message); empty without one. */
    @JvmField val replyRect = RectF()
    private var replyPressed = false

    /** Lays out the sender's name and the reply header at most [maxWidth] wide, sets [namesOffset] and widens the bubble to them. */
    private fun buildNames(message: MessageObject, maxWidth: Int) {
        // The text width inside the bubble's 22 dp of padding, at least 1 px.
        val inner = max(1, maxWidth - dp(22))
        fun line(text: CharSequence, paint: TextPaint, width: Int): StaticLayout {
            paint.textSize = dp(14f).toFloat()
            // Newlines become spaces and the text is ellipsized, so each header part is one line.
            val shown = TextUtils.ellipsize(text.toString().replace('\n', ' '), paint, width.toFloat(), TextUtils.TruncateAt.END)
            // Each line is as wide as its shown text, so the bubble can widen exactly to it.
            val w = max(1, min(width, Math.ceil(paint.measureText(shown, 0, shown.length).toDouble()).toInt()))
            return StaticLayout.Builder.obtain(shown, 0, shown.length, paint, w).setIncludePad(false).build()
        }
        // A forward header wins; otherwise the sender's name shows only for incoming messages from
        // a user in a dialog with a negative id, and no name shows at all in any other case.
        nameLayout = forwardedName(message)?.let { line(it, Theme.chat_namePaint, inner) } ?: if (!isOutgoing() && message.dialogId < 0 && message.isFromUser()) line(senderName(message), Theme.chat_namePaint, inner) else null
        // The reply header shows only when the loaded reply is the message that reply_to points
        // at.
        val reply = message.replyMessageObject?.takeIf { message.messageOwner.reply_to?.reply_to_msg_id == it.id }
        // 10 dp narrower to leave room for the bar and the indent that drawNames uses.
        replyNameLayout = reply?.let { line(senderName(it), Theme.chat_replyNamePaint, inner - dp(10)) }
        replyTextLayout = reply?.let { line(it.messageText ?: "", Theme.chat_replyTextPaint, inner - dp(10)) }
        val nameHeight = nameLayout?.let { it.height + dp(4) } ?: 0
        // replyNameLayout is set whenever replyTextLayout is, since both come from the same reply.
        val replyHeight = replyTextLayout?.let { it.height + replyNameLayout!!.height + dp(10) } ?: 0
        namesOffset = nameHeight + replyHeight
        // The reply lines count with their 10 dp indent.
        val widest = max(nameLayout?.width ?: 0, max(replyNameLayout?.width ?: 0, replyTextLayout?.width ?: 0) + dp(10))
        backgroundWidth = max(backgroundWidth, min(maxWidth, widest + dp(22)))
    }

    /** Who sent [message]: a user's name, else its chat's title. */
    private fun senderName(message: MessageObject): String {
        val controller = MessagesController.getInstance(currentAccount)
        // from_id falls back to peer_id; a peer that is not a user is looked up as a chat through
        // its negated dialog id.
        return when (val from = message.messageOwner.from_id ?: message.messageOwner.peer_id) {
            is TLRPC.TL_peerUser -> org.sylelin.messenger.UserObject.getUserName(controller.getUser(from.user_id))
            else -> controller.getChat(-org.sylelin.messenger.DialogObject.getPeerDialogId(from))?.title ?: ""
        }
    }

    /** Where a forwarded [message] came from ("Forwarded from" its user's name or chat's title), or null. */
    private fun forwardedName(message: MessageObject): String? {
        if (!MessagePeers.isForwardedMessage(message.messageOwner)) return null
        val from = MessagePeers.getForwardedFromPeerObject(message) ?: return null
        // A forward source that is not a User is read as a Chat.
        return LocaleController.formatString(R.string.ForwardedFrom, (from as? TLRPC.User)?.let { org.sylelin.messenger.UserObject.getUserName(it) } ?: (from as TLRPC.Chat).title)
    }

    private fun drawNames(canvas: Canvas, out: Boolean) {
        nameLayout?.let { layout ->
            Theme.chat_namePaint.color = Theme.getColor(Theme.key_avatar_nameInMessageBlue, resourcesProvider)
            canvas.save()
            // The name sits 8 dp below the cell's top, at the content's left edge.
            canvas.translate(textX.toFloat(), dp(8).toFloat())
            layout.draw(canvas)
            canvas.restore()
        }
        val text = replyTextLayout ?: return
        val name = replyNameLayout ?: return
        Theme.chat_replyLinePaint.color = Theme.getColor(if (out) Theme.key_chat_outReplyLine else Theme.key_chat_inReplyLine, resourcesProvider)
        // A 2 dp bar along the reply area's left edge, 2 dp shorter at each end.
        canvas.drawRect(textX.toFloat(), replyRect.top + dp(2), (textX + dp(2)).toFloat(), replyRect.bottom - dp(2), Theme.chat_replyLinePaint)
        Theme.chat_replyNamePaint.color = Theme.getColor(if (out) Theme.key_chat_outReplyNameText else Theme.key_chat_inReplyNameText, resourcesProvider)
        Theme.chat_replyTextPaint.color = Theme.getColor(if (out) Theme.key_chat_outReplyMessageText else Theme.key_chat_inReplyMessageText, resourcesProvider)
        canvas.save()
        // Name and text are stacked 10 dp right of the bar.
        canvas.translate((textX + dp(10)).toFloat(), replyRect.top + dp(2))
        name.draw(canvas)
        canvas.translate(0f, name.height.toFloat())
        text.draw(canvas)
        canvas.restore()
    }

    /** The file of a plain message with a document (no sticker, round video or rich message); null for other messages. */
    private fun fileDocument(message: MessageObject?): TLRPC.Document? =
        message?.takeIf { stickerSide == 0 && !it.isRoundVideo() && it.getDisplayRichMessage() == null && it.messageOwner.media is TLRPC.TL_messageMediaDocument }?.getDocument()

    /** The file of [document] on the device (its media folder, the cache or the file it was sent from), or null. */
    private fun fileOnDevice(message: MessageObject, document: TLRPC.Document): java.io.File? {
        val loader = FileLoader.getInstance(currentAccount)
        // Checked in this order, and the first path that exists wins: the attach path, the attach
        // path with the second flag set, then the sender's own file.
        return listOfNotNull(loader.getPathToAttach(document), loader.getPathToAttach(document, true),
            message.messageOwner.attachPath?.takeIf { it.isNotEmpty() }?.let { java.io.File(it) }).firstOrNull { it.exists() }
    }

    /** Percent of the file loaded while it downloads. */
    private var fileProgress = 0
    /** The message whose file opens once its download ends (the one tapped while missing). */
    private var openWhenLoaded: MessageObject? = null

    /** A file message's lines: its kind and name, its size and whether it is to download, downloading or on the device, then its caption. */
    private fun fileText(message: MessageObject, document: TLRPC.Document): CharSequence {
        // Voice and music count as audio, which makes the state read as play instead of open.
        val audio = message.isVoice || message.isMusic()
        val kind = LocaleController.getString(when {
            message.isVoice -> R.string.AttachAudio
            message.isMusic() -> R.string.AttachMusic
            message.isVideo() -> R.string.AttachVideo
            else -> R.string.AttachDocument
        })
        // Music shows its author and title joined by a dash, skipping empty parts; other files
        // show the file name.
        val name = if (message.isMusic()) listOfNotNull(message.getMusicAuthor(false), message.getMusicTitle(true)).filter { it.isNotEmpty() }.joinToString(" \u2013 ")
            else FileLoader.getDocumentFileName(document)
        val state = when {
            fileOnDevice(message, document) != null -> LocaleController.getString(if (audio) R.string.FilePlay else R.string.Open)
            // While loading, the state carries fileProgress as a percentage.
            FileLoader.getInstance(currentAccount).isLoadingFile(FileLoader.getAttachFileName(document)) -> LocaleController.formatString(R.string.FileDownloading, fileProgress)
            else -> LocaleController.getString(R.string.FileDownload)
        }
        // Yields up to three lines: kind and name, then size and state joined by a middle dot,
        // then the caption when present.
        return listOfNotNull(listOf(kind, name).filter { it.isNotEmpty() }.joinToString(": "),
            AndroidUtilities.formatFileSize(document.size) + " \u00b7 " + state, message.caption?.takeIf { it.isNotEmpty() }).joinToString("\n")
    }

    /** A tap on a file message: a song or voice message plays (the player downloads it first); another file downloads when missing, then opens. */
    private fun pressFile(message: MessageObject, document: TLRPC.Document, x: Float, y: Float) {
        // Audio always goes to the player; other files download when missing, otherwise videos
        // open in a viewer and anything else asks the delegate for options.
        if (message.isVoice || message.isMusic()) {
            delegate?.needPlayMessage(this, message, false)
        } else if (fileOnDevice(message, document) == null) {
            // Remembered so the file opens once fileObserver sees it loaded.
            openWhenLoaded = message
            FileLoader.getInstance(currentAccount).loadFile(document, message, 1, 1)
        } else if (message.isVideo()) {
            AndroidUtilities.openForView(fileOnDevice(message, document)?.path, FileLoader.getDocumentFileName(document), document.mime_type, context as? android.app.Activity, null, false)
        } else {
            delegate?.didPressRichDocumentOptions(this, document, x, y)
        }
        // The state line of fileText may change, so the cell is measured again.
        requestLayout()
        invalidate()
    }

    /** Follows the download of the shown file: its progress and end redraw the cell; a file tapped while missing then opens. */
    private val fileObserver = object : org.sylelin.messenger.NotificationCenter.NotificationCenterDelegate {
        // The observer gets every file event of the account and reacts only to the shown message's
        // file, whose name is the first argument.
        override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
            val message = currentMessageObject ?: return
            val document = fileDocument(message) ?: return
            if (args.firstOrNull() != FileLoader.getAttachFileName(document)) return
            if (id == org.sylelin.messenger.NotificationCenter.fileLoadProgressChanged) {
                // Worked example: 512 of 2048 bytes gives 25; the max keeps a zero total from
                // dividing by zero.
                fileProgress = ((args[1] as Long) * 100 / max(1L, args[2] as Long)).toInt()
            } else if (openWhenLoaded === message) {
                openWhenLoaded = null
                if (id == org.sylelin.messenger.NotificationCenter.fileLoaded) pressFile(message, document, 0f, 0f)
            }
            requestLayout()
            invalidate()
        }
    }
    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private val fileEvents = intArrayOf(org.sylelin.messenger.NotificationCenter.fileLoaded, org.sylelin.messenger.NotificationCenter.fileLoadFailed,
        org.sylelin.messenger.NotificationCenter.fileLoadProgressChanged)

    /** A round video note shows its quality (size, fps, bitrate: [RoundNoteMeta]) once its file has been read. */
    private fun roundNoteText(message: MessageObject): CharSequence {
        // The callback measures the cell again once the label can be built.
        val label = RoundNoteMeta.labelFor(message, currentAccount) { requestLayout(); invalidate() }
        return listOfNotNull(message.messageText?.takeIf { it.isNotEmpty() }, label).joinToString("\n")
    }

    /** Lays out the rich message's blocks (reusing the last layout while it still fits) and sizes the bubble round them. */
    private fun buildRichLayout(message: MessageObject, rich: org.sylelin.tgnet.tl.TL_iv.RichMessage, innerMax: Int, maxWidth: Int) {
        textLayout = null
        val old = richMessageLayout
        // Reused only for the same message object when needsUpdate says the content and width
        // still fit; otherwise the old layout is detached and handed to the new one.
        val layout = if (old != null && old.messageObject === message && !old.needsUpdate(rich, innerMax)) old else {
            old?.let { it.detach(it.view) }
            RichMessageLayout(message, innerMax, old)
        }
        layout.setResourcesProvider(resourcesProvider)
        layout.setChatMessageCellDelegate(this, delegate)
        // A detached cell attaches the layout later, in onAttachedToWindow.
        if (isAttachedToWindow) layout.attach(this)
        richMessageLayout = layout
        val meta = timeWidth + signWidth + dp(8)
        // The time moves to its own line when the layout forces it or when it does not fit after
        // the last line.
        val timeOnOwnLine = layout.forceNewLineForTime() || layout.getLastLineWidth() + meta > innerMax
        val contentWidth = max(layout.getMinWidth(), if (timeOnOwnLine) meta else layout.getLastLineWidth() + meta)
        // Unlike plain text, the bubble here is not widened to a photo.
        backgroundWidth = min(maxWidth, contentWidth + dp(22))
        extraTimeLine = if (timeOnOwnLine) dp(14) else 0
    }

    private fun dropRichMessageLayout() {
        richMessageLayout?.let { it.detach(it.view) }
        richMessageLayout = null
    }

    /**
     * 14 dp when the time sits on its own line, else 0.
     */
    private var extraTimeLine = 0

    /** Height of the message's content: its text or its rich blocks. */
    private fun contentHeight(): Int = richMessageLayout?.getHeight() ?: textLayout?.height ?: -1

    private fun totalHeight(): Int {
        val height = contentHeight()
        // Without content the cell keeps a 40 dp placeholder height.
        if (height < 0) return dp(40)
        // Worked example: a 20 dp name, no photo, a 60 dp text, no time line and no chips give 20
        // + 60 + 22 = 102 dp.
        return namesOffset + photoHeight + height + extraTimeLine + dp(22) + buttonsHeight
    }

    /** A chip under the message's content: a reaction with its count, a giveaway's chat, a post's comment button. */
    private class CellButton(val layout: StaticLayout, val selected: Boolean, val onTap: (Float, Float) -> Unit, val onLongPress: ((Float, Float) -> Unit)?) {
        /** Where it sits, from the content's left and the chips' top. */
        val rect = RectF()
    }
    private val cellButtons = ArrayList<CellButton>()
    /** Height the chips take under the time (0: none). */
    private var buttonsHeight = 0
    /**
     * The chip under ACTION_DOWN; onLongPress checks it first.
     */
    private var pressedButton: CellButton? = null
    private val buttonPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val buttonTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The chips of [message], in rows at most [maxWidth] wide (the bubble widens to them): its reactions (a tap
     * toggles one, a long press opens its popup), a giveaway's chats, a poll's media and a channel post's comment button.
     */
    private fun buildButtons(message: MessageObject, maxWidth: Int) {
        // Chips are rebuilt on every measure.
        cellButtons.clear()
        buttonTextPaint.textSize = dp(14f).toFloat()
        // The long action comes before the tap, so the trailing lambda at each call site is the
        // tap.
        fun add(text: CharSequence, selected: Boolean, onLongPress: ((Float, Float) -> Unit)?, onTap: (Float, Float) -> Unit) {
            val w = max(1, Math.ceil(buttonTextPaint.measureText(text, 0, text.length).toDouble()).toInt())
            cellButtons.add(CellButton(StaticLayout.Builder.obtain(text, 0, text.length, buttonTextPaint, w).build(), selected, onTap, onLongPress))
        }
        for (count in message.messageOwner.reactions?.results.orEmpty()) {
            // A reaction's long press passes true as the selection flag and its tap passes false.
            add("${count.reaction?.emoticon ?: ""} ${count.count}", count.chosen, { x, y -> delegate?.didPressReaction(this, count, true, x, y) }) { x, y ->
                delegate?.didPressReaction(this, count, false, x, y)
            }
        }
        (message.messageOwner.media as? TLRPC.TL_messageMediaGiveaway)?.channels?.forEachIndexed { index, id ->
            add(MessagesController.getInstance(currentAccount).getChat(id)?.title ?: id.toString(), false, null) { _, _ -> delegate?.didPressGiveawayChatButton(this, index) }
        }
        // A poll's media (a place or a photo) opens from its chip.
        (message.messageOwner.media as? TLRPC.TL_messageMediaPoll)?.let { poll ->
            val place = poll.geo != null && poll.geo !is TLRPC.TL_geoPointEmpty
            if (place || poll.photo != null) {
                add(LocaleController.getString(if (place) R.string.AttachLocation else R.string.AttachPhoto), false, null) { x, y -> delegate?.didPressPollMedia(this, photoImage, null, poll, x, y, 0) }
            }
        }
        val replies = message.messageOwner.replies
        if (replies?.comments == true) {
            // A count when there are replies, else an invitation to comment.
            val text = if (replies.replies > 0) LocaleController.formatString(R.string.CommentsCount, replies.replies) else LocaleController.getString(R.string.LeaveAComment)
            add(text, false, null) { _, _ -> delegate?.didPressCommentButton(this) }
        }
        val inner = max(1, maxWidth - dp(22))
        var x = 0
        var y = 0
        var widest = 0
        for (button in cellButtons) {
            // Each chip is 20 dp wider than its text, capped at the content width.
            val w = min(inner, button.layout.width + dp(20))
            // A chip that would overflow starts a new row unless it is first in its row; rows are
            // 34 dp apart, chips 28 dp tall with 6 dp gaps, so three 120 px chips in 300 px put
            // the third on the second row.
            if (x > 0 && x + w > inner) { x = 0; y += dp(34) }
            button.rect.set(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + dp(28)).toFloat())
            x += w + dp(6)
            widest = max(widest, x - dp(6))
        }
        // The last row's top plus 36 dp, or nothing without chips.
        buttonsHeight = if (cellButtons.isEmpty()) 0 else y + dp(36)
        // The widest row without its trailing gap, plus padding.
        backgroundWidth = max(backgroundWidth, min(maxWidth, widest + dp(22)))
    }

    /** The chips' top, under the time line. */
    private fun buttonsTop(): Int = textY + max(0, contentHeight()) + extraTimeLine + dp(8)

    private fun drawButtons(canvas: Canvas, out: Boolean) {
        val top = buttonsTop().toFloat()
        for (button in cellButtons) {
            // A copy of the chip's rect is moved into cell coordinates.
            val r = RectF(button.rect).apply { offset(textX.toFloat(), top) }
            buttonPaint.color = Theme.getColor(if (out) Theme.key_chat_outReactionButtonBackground else Theme.key_chat_inReactionButtonBackground, resourcesProvider)
            // Chips that are not selected are drawn at 90 of 255 alpha.
            buttonPaint.alpha = if (button.selected) 255 else 90
            canvas.drawRoundRect(r, r.height() / 2, r.height() / 2, buttonPaint)
            buttonTextPaint.color = Theme.getColor(if (out) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn, resourcesProvider)
            canvas.save()
            canvas.translate(r.left + dp(10), r.centerY() - button.layout.height / 2f)
            button.layout.draw(canvas)
            canvas.restore()
        }
    }

    /** The chip under [x], [y] of the cell, or null. */
    private fun buttonAt(x: Float, y: Float): CellButton? {
        val top = buttonsTop()
        // The touch point is shifted into chip coordinates.
        return cellButtons.firstOrNull { it.rect.contains(x - textX, y - top) }
    }

    /** A press on a chip: a tap runs it, a long press its long action. True while the chip owns the gesture. */
    private fun buttonTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A press that misses every chip returns false so the later handlers get it.
                pressedButton = buttonAt(event.x, event.y) ?: return false
                // The chip keeps the gesture: it is no tap or long press of the list's row.
                parent?.requestDisallowInterceptTouchEvent(true)
                longPressed = false
                // Uses the shared long-press timer; onLongPress finds pressedButton set and runs
                // the chip's long action.
                startCheckLongPress()
                return true
            }
            MotionEvent.ACTION_UP -> {
                val button = pressedButton ?: return false
                pressedButton = null
                cancelCheckLongPress()
                // A tap counts only when no long press fired and the finger lifts on the same
                // chip.
                if (!longPressed && buttonAt(event.x, event.y) === button) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK)
                    button.onTap(event.x, event.y)
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                if (pressedButton == null) return false
                pressedButton = null
                cancelCheckLongPress()
                return true
            }
        }
        // Moves during a chip press stay with the chip.
        return pressedButton != null

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val contentHeight = contentHeight()
        // Without content there is nothing to place.
        if (contentHeight < 0) return
        val width = r - l
        // Outgoing bubbles are right-aligned with an 8 dp margin, incoming ones left-aligned.
        val bubbleLeft = if (isOutgoing()) width - backgroundWidth - dp(8) else dp(8)
        // The bubble fills the cell's height minus 2 dp at top and bottom.
        bubbleRect.set(bubbleLeft.toFloat(), dp(2).toFloat(), (bubbleLeft + backgroundWidth).toFloat(), (b - t - dp(2)).toFloat())
        textX = bubbleLeft + dp(11)
        textY = dp(10) + namesOffset + photoHeight
        // The photo is inset 4 dp inside the bubble below the names, and 4 dp shorter than its
        // band.
        photoImage.setImageCoords(bubbleLeft + dp(4), dp(6) + namesOffset, backgroundWidth - dp(8), photoHeight - dp(4))
        // The time is right-aligned, leaving room for the status marks after it.
        timeX = bubbleLeft + backgroundWidth - dp(11) - signWidth - timeWidth
        // The time's top is 12 dp above the content's end, plus the time line if there is one.
        timeY = textY + contentHeight + extraTimeLine - dp(12)
        val nameHeight = nameLayout?.let { it.height + dp(4) } ?: 0
        // The reply area starts under the name line and ends 6 dp before the names block does.
        if (replyTextLayout != null) replyRect.set(bubbleLeft.toFloat(), (dp(8) + nameHeight).toFloat(), (bubbleLeft + backgroundWidth).toFloat(), (dp(8) + namesOffset - dp(6)).toFloat())
        else replyRect.setEmpty()
        // A 32 dp square 8 dp right of the bubble, bottom-aligned with it.
        if (needDrawSideButton()) sideButtonRect.set(bubbleRect.right + dp(8), bubbleRect.bottom - dp(32), bubbleRect.right + dp(40), bubbleRect.bottom)
        else sideButtonRect.setEmpty()
    }

    /** A channel post gets the share button beside its bubble. */
    private fun needDrawSideButton(): Boolean = currentMessageObject?.messageOwner?.post == true

    override fun onDraw(canvas: Canvas) {
        val message = currentMessageObject ?: return
        val out = isOutgoing()
        val bubble = if (out) outBubble else inBubble
        // The pinned flags reach the bubble drawable, which shapes its corners for neighbours.
        bubble.setTop(0, backgroundWidth, bubbleRect.height().toInt(), pinnedTop, pinnedBottom)
        bubble.setBounds(bubbleRect.left.toInt(), bubbleRect.top.toInt(), bubbleRect.right.toInt(), bubbleRect.bottom.toInt())
        bubble.draw(canvas)
        if (!sideButtonRect.isEmpty) drawSideButton(canvas)
        // The image receiver draws a photo or a sticker.
        if (currentPhotoObject != null || stickerSide > 0) photoImage.draw(canvas)
        drawNames(canvas, out)

        textLayout?.let { layout ->
            Theme.chat_msgTextPaint.color = Theme.getColor(if (out) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn, resourcesProvider)
            Theme.chat_msgTextPaint.linkColor = Theme.getColor(if (out) Theme.key_chat_messageLinkOut else Theme.key_chat_messageLinkIn, resourcesProvider)
            canvas.save()
            canvas.translate(textX.toFloat(), textY.toFloat())
            // The selection highlight is drawn under the text, at offset 0 of the plain text.
            delegate?.getTextSelectionHelper()?.takeIf { it.selectedView === this }?.drawSelection(canvas, layout, 0)
            layout.draw(canvas)
            canvas.restore()
        }
        richMessageLayout?.let { rich ->
            canvas.save()
            canvas.translate(textX.toFloat(), textY.toFloat())
            // Each block's highlight uses its start offset in the joined text, the same offsets
            // that richCharOffset returns.
            delegate?.getTextSelectionHelper()?.takeIf { it.selectedView === this }?.let { selection ->
                for (i in rich.textBlocks.indices) {
                    val block = rich.textBlocks[i]
                    canvas.save()
                    canvas.translate(block.x.toFloat(), block.y.toFloat())
                    selection.drawSelection(canvas, block.layout, rich.textBlockCharOffsets[i])
                    canvas.restore()
                }
            }
            rich.draw(canvas, dp(11), dp(11), transitionParams)
            canvas.restore()
        }
        timeLayout?.let { layout ->
            Theme.chat_timePaint.color = Theme.getColor(if (out) Theme.key_chat_outTimeText else Theme.key_chat_inTimeText, resourcesProvider)
            canvas.save()
            canvas.translate(timeX.toFloat(), timeY.toFloat())
            layout.draw(canvas)
            canvas.restore()
        }
        if (cellButtons.isNotEmpty()) drawButtons(canvas, out)
        // Only outgoing messages show a status.
        if (out) drawStatus(canvas, message)
    }

    /** The share button: a round pill with an arrow pointing right. */
    private fun drawSideButton(canvas: Canvas) {
        sidePaint.style = Paint.Style.FILL
        sidePaint.color = Theme.getColor(Theme.key_chat_serviceBackground, resourcesProvider)
        canvas.drawCircle(sideButtonRect.centerX(), sideButtonRect.centerY(), sideButtonRect.width() / 2, sidePaint)
        sidePaint.style = Paint.Style.STROKE
        sidePaint.strokeWidth = dp(2f).toFloat()
        sidePaint.color = Theme.getColor(Theme.key_chat_serviceIcon, resourcesProvider)
        val cx = sideButtonRect.centerX()
        val cy = sideButtonRect.centerY()
        canvas.drawLine(cx - dp(6), cy, cx + dp(6), cy, sidePaint)
        canvas.drawLine(cx + dp(1), cy - dp(5), cx + dp(6), cy, sidePaint)
        canvas.drawLine(cx + dp(1), cy + dp(5), cx + dp(6), cy, sidePaint)
    }

    /** Clock while sending, one check once sent, two once read, a red mark on error. */
    private fun drawStatus(canvas: Canvas, message: MessageObject) {
        // The marks start 4 dp after the time, centred 7 dp below its top.
        val x = (timeX + timeWidth + dp(4)).toFloat()
        val cy = timeY + dp(7).toFloat()
        statusPaint.strokeWidth = dp(1.5f).toFloat()
        statusPath.reset()
        when {
            // An error draws a filled red dot and returns before the path; the style goes back to
            // STROKE for the check marks of later draws.
            message.isSendError() -> {
                statusPaint.color = Theme.getColor(Theme.key_text_RedRegular, resourcesProvider)
                statusPaint.style = Paint.Style.FILL
                canvas.drawCircle(x + dp(6), cy, dp(6).toFloat(), statusPaint)
                statusPaint.style = Paint.Style.STROKE
                return
            }
            message.isSending() -> {
                // Without a clock drawable nothing is drawn.
                val clock = Theme.chat_msgClockDrawable ?: return
                clock.setColor(Theme.getColor(Theme.key_chat_outSentClock, resourcesProvider))
                clock.setBounds(x.toInt(), (cy - dp(6)).toInt(), x.toInt() + dp(12), (cy + dp(6)).toInt())
                clock.draw(canvas)
                return
            }
            else -> {
                // A read message gets a second check stroke 6 dp to the right in the read colour.
                val read = !message.isUnread()
                statusPaint.color = Theme.getColor(if (read) Theme.key_chat_outSentCheckRead else Theme.key_chat_outSentCheck, resourcesProvider)
                statusPath.moveTo(x, cy)
                statusPath.lineTo(x + dp(3), cy + dp(3))
                statusPath.lineTo(x + dp(9), cy - dp(4))
                if (read) {
                    statusPath.moveTo(x + dp(6), cy + dp(3))
                    statusPath.lineTo(x + dp(13), cy - dp(4))
                }
            }
        }
        canvas.drawPath(statusPath, statusPaint)
    }

    /** True while the chat loads what the url [button] of a rich message opens; the button shows progress. */
    fun drawButtonProgress(button: TL_keyboard.PageButton): Boolean {
        // No delegate or no loading url means no progress.
        val url = delegate?.getProgressLoadingBotButtonUrl(this) ?: return false
        val type = button.type
        // Only url buttons whose url matches the one being loaded show progress.
        return type is TL_keyboard.TL_inlineButtonTypeUrl && type.url == url
    }

    /** The text selection counts offsets in this text. */
    fun getSelectableText(): CharSequence? = richMessageLayout?.joinedText ?: textLayout?.text

    /** The char offset at x, y of the cell inside the message text, or -1. */
    fun getCharOffset(x: Int, y: Int): Int {
        // Rich blocks are searched in content coordinates.
        richMessageLayout?.let { return richCharOffset(it, x - textX, y - textY) }
        val layout = textLayout ?: return -1
        val lx = x - textX
        val ly = y - textY
        // Points outside the layout's box give -1.
        if (ly < 0 || ly > layout.height || lx < 0 || lx > layout.width) return -1
        val line = layout.getLineForVertical(ly)
        return layout.getOffsetForHorizontal(line, lx.toFloat())
    }

    /** Offset in the rich message's joined text of the char at x, y of its content, or -1 outside its texts. */
    private fun richCharOffset(rich: RichMessageLayout, x: Int, y: Int): Int {
        for (i in rich.textBlocks.indices) {
            val block = rich.textBlocks[i]
            val layout = block.layout ?: continue
            val ly = y - block.y
            val lx = x - block.x
            if (ly < 0 || ly > layout.height || lx < 0 || lx > layout.width) continue
            val line = layout.getLineForVertical(ly)
            // Worked example: a block starting at 120 and a local offset of 5 give 125 in the
            // joined text.
            return rich.textBlockCharOffsets[i] + layout.getOffsetForHorizontal(line, lx.toFloat())
        }
        return -1
    }

    /** HTML of the selected chars, for rich messages; null for plain text. */
    open fun getSelectionHtml(start: Int, end: Int): String? = richMessageLayout?.getSelectionHtml(start, end)

    private fun linkAt(x: Int, y: Int): ClickableSpan? {
        // Only a plain text layout is searched; rich blocks handle their own links.
        val text = textLayout?.text as? android.text.Spanned ?: return null
        val offset = getCharOffset(x, y)
        if (offset < 0) return null
        return text.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While messages are selected a tap only selects (the list's tap): no link, button or media of the message follows it.
        if (delegate?.hasSelectedMessages() == true) return true
        // The side button is checked first, before the reply header, chips and content.
        if (event.action == MotionEvent.ACTION_DOWN && sideButtonRect.contains(event.x, event.y)) {
            sideButtonPressed = true
            return true
        }
        if (sideButtonPressed) {
            // The press ends on up or cancel; it fires only on an up inside the button.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) sideButtonPressed = false
            if (event.action == MotionEvent.ACTION_UP && sideButtonRect.contains(event.x, event.y)) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK)
                delegate?.didPressSideButton(this)
            }
            return true
        }
        if (event.action == MotionEvent.ACTION_DOWN && replyRect.contains(event.x, event.y)) {
            replyPressed = true
            return true
        }
        if (replyPressed) {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) replyPressed = false
            val id = currentMessageObject?.messageOwner?.reply_to?.reply_to_msg_id ?: 0
            // An id of 0 means there is no reply target, so no call is made.
            if (event.action == MotionEvent.ACTION_UP && replyRect.contains(event.x, event.y) && id != 0) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK)
                delegate?.didPressReplyMessage(this, id, event.x, event.y, false)
            }
            return true
        }
        // Chips come before the rich blocks and the text.
        if (buttonTouch(event)) return true
        val rich = richMessageLayout
        if (rich != null) {
            // The same event object goes on to later code, so it is shifted into content
            // coordinates and shifted back.
            event.offsetLocation(-textX.toFloat(), -textY.toFloat())
            val handled = rich.onTouchEvent(event)
            event.offsetLocation(textX.toFloat(), textY.toFloat())
            if (handled) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The text selection helper learns where the press started and in which
                        // cell.
                        delegate?.getTextSelectionHelper()?.setMaybeView(event.x.toInt(), event.y.toInt(), this)
                        // a long press on a link is the link's own; on text it selects
                        if (!rich.isPressingLink()) startCheckLongPress()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> cancelCheckLongPress()
                }
                return true
            }
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                longPressed = false
                // A down on no link leaves pressedLink null.
                pressedLink = linkAt(event.x.toInt(), event.y.toInt())
                delegate?.getTextSelectionHelper()?.setMaybeView(event.x.toInt(), event.y.toInt(), this)
                startCheckLongPress()
                return true
            }
            MotionEvent.ACTION_UP -> {
                cancelCheckLongPress()
                val link = pressedLink
                pressedLink = null
                // A link opens only when the finger lifts on the same span.
                if (link != null && link === linkAt(event.x.toInt(), event.y.toInt())) {
                    delegate?.didPressUrl(this, link, false)
                    playSoundEffect(android.view.SoundEffectConstants.CLICK)
                } else if (!longPressed && currentMessageObject?.isInvoice == true) {
                    // an invoice's bubble is its media: a tap opens its payment
                    delegate?.didPressImage(this, event.x, event.y, false)
                } else if (!longPressed && currentPhotoObject != null && event.x >= photoImage.imageX && event.x <= photoImage.imageX2 &&
                    event.y >= photoImage.imageY && event.y <= photoImage.imageY2) {
                    delegate?.didPressImage(this, event.x, event.y, false)
                } else if (!longPressed && fileDocument(currentMessageObject) != null) {
                    pressFile(currentMessageObject!!, fileDocument(currentMessageObject)!!, event.x, event.y)
                } else if (!longPressed) {
                    // the end of a long press is no tap
                    delegate?.didPressOther(this, event.x, event.y)
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelCheckLongPress()
                pressedLink = null
            }
        }
        // Moves and any other events go to the default handling.
        return super.onTouchEvent(event)
    }

    /** True once the current press turned into a long press. */
    private var longPressed = false

    /**
     * A long press goes to the pressed chip first, then the pressed link, then the message as a
     * whole; it always returns true, so BaseCell gives haptic feedback when vibration is on.
     */
    override fun onLongPress(): Boolean {
        longPressed = true
        pressedButton?.let { button ->
            button.onLongPress?.invoke(button.rect.centerX() + textX, button.rect.centerY() + buttonsTop())
            return true
        }
        val link = pressedLink
        if (link != null) {
            // Cleared so the ACTION_UP does not also open the link as a tap.
            pressedLink = null
            delegate?.didPressUrl(this, link, true)
            return true
        }
        delegate?.didLongPress(this, 0f, 0f)
        return true
    }

    /** Redraws the cell together with what it draws outside its bounds (the list draws that part). */
    fun invalidateOutbounds() {
        invalidate()
        (parent as? android.view.View)?.invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        photoImage.onAttachedToWindow()
        // Registered with the account's NotificationCenter for load, failure and progress events.
        for (id in fileEvents) org.sylelin.messenger.NotificationCenter.getInstance(currentAccount).addObserver(fileObserver, id)
        richMessageLayout?.let {
            it.attach(this)
            // A rich layout built while detached is attached here and given the current delegate.
            it.setChatMessageCellDelegate(this, delegate)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        photoImage.onDetachedFromWindow()
        for (id in fileEvents) org.sylelin.messenger.NotificationCenter.getInstance(currentAccount).removeObserver(fileObserver, id)
        // Detaching releases the rich layout from this cell; buildRichLayout or the next attach
        // attaches it again.
        richMessageLayout?.detach(this)
    }
}
