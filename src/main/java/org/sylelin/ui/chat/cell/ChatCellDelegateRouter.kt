/*
 * Implements the chat message cell's delegate interface by forwarding every callback, unchanged,
 * to one of four parts injected through the constructor, with each method's target part fixed in
 * code. A cell calls into the router, and the router calls the same-named method on part1, part2,
 * part3 or part4 with the same arguments in the same order, then returns that part's result as its
 * own. The router keeps no state beyond the four read-only part references, so any shared state or
 * call ordering lives in the parts. Nullable arguments are passed through without checks, leaving
 * null handling to each part.
 */
package org.sylelin.ui.chat.cell

import android.graphics.Canvas
import android.os.Bundle
import android.text.style.CharacterStyle
import java.util.ArrayList
import org.sylelin.messenger.BotInlineKeyboard
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController
import org.sylelin.ui.PinchToZoomHelper

/**
 * ChatCellDelegate1–4 хэсгүүдийг [ChatMessageCell.ChatMessageCellDelegate] болгон дамжуулна.
 */
class ChatCellDelegateRouter(
    private val part1: ChatCellDelegate1,
    private val part2: ChatCellDelegate2,
    private val part3: ChatCellDelegate3,
    private val part4: ChatCellDelegate4,
) : ChatMessageCell.ChatMessageCellDelegate {

    // Part1 (ChatCellDelegate1)
    override fun didPressUserAvatar(cell: ChatMessageCell?, user: TLRPC.User?, x: Float, y: Float, longPress: Boolean) = part1.didPressUserAvatar(cell, user, x, y, longPress)
    /**
     * The Boolean comes straight from part1, so part1 alone decides whether the long press counts
     * as consumed; the router adds no fallback.
     */
    override fun didLongPressUserAvatar(cell: ChatMessageCell?, user: TLRPC.User?, x: Float, y: Float): Boolean = part1.didLongPressUserAvatar(cell, user, x, y)
    /**
     * postId is forwarded alongside the channel untouched, so a zero or missing post identifier
     * reaches part1 exactly as the cell supplied it.
     */
    override fun didPressChannelAvatar(cell: ChatMessageCell?, chat: TLRPC.Chat?, postId: Int, x: Float, y: Float, longPress: Boolean) = part1.didPressChannelAvatar(cell, chat, postId, x, y, longPress)
    override fun didLongPressChannelAvatar(cell: ChatMessageCell?, chat: TLRPC.Chat?, postId: Int, x: Float, y: Float): Boolean = part1.didLongPressChannelAvatar(cell, chat, postId, x, y)
    /**
     * This takes no cell argument, so part1 must answer from its own state because the router
     * supplies none.
     */
    override fun isReplyOrSelf(): Boolean = part1.isReplyOrSelf()
    override fun needPlayMessage(cell: ChatMessageCell?, messageObject: MessageObject?, autoPlay: Boolean): Boolean = part1.needPlayMessage(cell, messageObject, autoPlay)
    override fun didPressHint(cell: ChatMessageCell?, type: Int) = part1.didPressHint(cell, type)
    /**
     * Quick-share start, move and end all go to part1, so the whole gesture sequence reaches one
     * object; start carries x and y coordinates, move carries dx and dy, and end carries vx and
     * vy.
     */
    override fun didQuickShareStart(cell: ChatMessageCell?, x: Float, y: Float) = part1.didQuickShareStart(cell, x, y)
    override fun didQuickShareMove(cell: ChatMessageCell?, dx: Float, dy: Float) = part1.didQuickShareMove(cell, dx, dy)
    override fun didQuickShareEnd(cell: ChatMessageCell?, vx: Float, vy: Float) = part1.didQuickShareEnd(cell, vx, vy)
    override fun didPressOther(cell: ChatMessageCell?, x: Float, y: Float) = part1.didPressOther(cell, x, y)
    override fun didPressSideButton(cell: ChatMessageCell?) = part1.didPressSideButton(cell)
    override fun didPressTime(cell: ChatMessageCell?) = part1.didPressTime(cell)
    /**
     * premiumSticker and statusEmoji may both be null; the router forwards both without choosing
     * between them.
     */
    override fun didPressUserStatus(cell: ChatMessageCell?, user: TLRPC.User?, premiumSticker: TLRPC.Document?, statusEmoji: String?) = part1.didPressUserStatus(cell, user, premiumSticker, statusEmoji)
    /**
     * Both forceUpdate overloads route to part1, each to the overload with the same parameter
     * count, so the scroll flag reaches part1 only when the cell calls the three-argument form.
     */
    override fun forceUpdate(cell: ChatMessageCell?, restoreFocus: Boolean) = part1.forceUpdate(cell, restoreFocus)
    override fun forceUpdate(cell: ChatMessageCell?, restoreFocus: Boolean, scroll: Boolean) = part1.forceUpdate(cell, restoreFocus, scroll)
    override fun forceUpdateNoAnimation(cell: ChatMessageCell?, restoreFocus: Boolean) = part1.forceUpdateNoAnimation(cell, restoreFocus)
    override fun shouldDrawThreadProgress(cell: ChatMessageCell?, forum: Boolean): Boolean = part1.shouldDrawThreadProgress(cell, forum)
    /**
     * A null result is passed back as is; the router supplies no default controller.
     */
    override fun getDraftMessageMeasureController(): ChatActivityDraftMessageMeasureController? = part1.getDraftMessageMeasureController()
    override fun videoTimerReached() = part1.videoTimerReached()
    override fun didPressEffect(cell: ChatMessageCell?) = part1.didPressEffect(cell)
    /**
     * The add-option press, the permission query and the input-field height for poll options all
     * go to part1, so those related poll answers come from one part.
     */
    override fun didPressAddPollOptionButton(cell: ChatMessageCell?) = part1.didPressAddPollOptionButton(cell)
    override fun allowAddPollOptions(): Boolean = part1.allowAddPollOptions()
    /**
     * The height is whatever part1 computes; the router does no clamping, so a zero or negative
     * value reaches the cell unchanged.
     */
    override fun getAddPollOptionInputFieldHeight(cell: ChatMessageCell?): Int = part1.getAddPollOptionInputFieldHeight(cell)
    override fun didTogglePollPreview(cell: ChatMessageCell?) = part1.didTogglePollPreview(cell)
    /**
     * Drawing is delegated with the canvas the cell provides; the router neither saves nor
     * restores canvas state around the call.
     */
    override fun drawPollMode(canvas: Canvas?, cell: ChatMessageCell?) = part1.drawPollMode(canvas, cell)
    override fun didPressHiddenForward(cell: ChatMessageCell?) = part1.didPressHiddenForward(cell)
    override fun didPressShowMore(cell: ChatMessageCell?) = part1.didPressShowMore(cell)
    override fun openArticlePhoto(cell: ChatMessageCell?, descriptionEntry: TL_iv.PageBlock?): Boolean = part1.openArticlePhoto(cell, descriptionEntry)
    override fun canSaveRichDocument(cell: ChatMessageCell?): Boolean = part1.canSaveRichDocument(cell)
    override fun didPressRichDocumentOptions(cell: ChatMessageCell?, document: TLRPC.Document?, x: Float, y: Float) = part1.didPressRichDocumentOptions(cell, document, x, y)
    override fun canToggleRichMessageCheckbox(cell: ChatMessageCell?): Boolean = part1.canToggleRichMessageCheckbox(cell)
    /**
     * onDone is handed to part1 unchanged, so whether and when it runs depends on part1 and not on
     * the router.
     */
    override fun didToggleRichMessageCheckbox(cell: ChatMessageCell?, checked: Boolean, onDone: Runnable?) = part1.didToggleRichMessageCheckbox(cell, checked, onDone)

    // Part3 (ChatCellDelegate3)
    override fun didPressGroupImage(cell: ChatMessageCell?, receiver: ImageReceiver?, extendedMedia: TLRPC.MessageExtendedMedia?, masterX: Float, masterY: Float) = part3.didPressGroupImage(cell, receiver, extendedMedia, masterX, masterY)
    /**
     * The id, coordinates and isDoubleTap flag are forwarded in the order received.
     */
    override fun didPressReplyMessage(cell: ChatMessageCell?, id: Int, x: Float, y: Float, isDoubleTap: Boolean) = part3.didPressReplyMessage(cell, id, x, y, isDoubleTap)
    override fun getProgressLoadingLink(cell: ChatMessageCell?): CharacterStyle? = part3.getProgressLoadingLink(cell)
    override fun getProgressLoadingBotButtonUrl(cell: ChatMessageCell?): String? = part3.getProgressLoadingBotButtonUrl(cell)
    override fun isProgressLoading(cell: ChatMessageCell?, type: Int): Boolean = part3.isProgressLoading(cell, type)
    override fun didStartVideoStream(message: MessageObject?) = part3.didStartVideoStream(message)
    override fun didPressAnimatedEmoji(cell: ChatMessageCell?, span: AnimatedEmojiSpan?): Boolean = part3.didPressAnimatedEmoji(cell, span)
    override fun didPressViaBot(cell: ChatMessageCell?, botName: String?) = part3.didPressViaBot(cell, botName)
    override fun didPressViaBotNotInline(cell: ChatMessageCell?, bot: Long) = part3.didPressViaBotNotInline(cell, bot)
    /**
     * Chat mode is read from part3 on every call; nothing is cached here, so the value can differ
     * between calls.
     */
    override fun getChatMode(): Int = part3.getChatMode()
    override fun didPressWebPage(cell: ChatMessageCell?, webPage: TLRPC.WebPage?, url: String?, longPress: Boolean) = part3.didPressWebPage(cell, webPage, url, longPress)
    /**
     * All seven arguments keep their order. url, title, description and originalUrl are all
     * String, and w and h are both Int, so reordering them would still compile but would silently
     * swap values.
     */
    override fun needOpenWebView(message: MessageObject?, url: String?, title: String?, description: String?, originalUrl: String?, w: Int, h: Int) = part3.needOpenWebView(message, url, title, description, originalUrl, w, h)
    override fun didPressChannelRecommendation(cell: ChatMessageCell?, channel: TLObject?, isPromo: Boolean) = part3.didPressChannelRecommendation(cell, channel, isPromo)
    override fun didPressMoreChannelRecommendations(cell: ChatMessageCell?) = part3.didPressMoreChannelRecommendations(cell)
    override fun didPressChannelRecommendationsClose(cell: ChatMessageCell?) = part3.didPressChannelRecommendationsClose(cell)
    override fun needReloadPolls() = part3.needReloadPolls()
    /**
     * longPress is an Int here, unlike the Boolean long-press flags on other callbacks; it is
     * forwarded unchanged to part3.
     */
    override fun didPressPollMedia(cell: ChatMessageCell?, receiver: ImageReceiver?, answer: TLRPC.PollAnswer?, media: TLRPC.MessageMedia?, x: Float, y: Float, longPress: Int) = part3.didPressPollMedia(cell, receiver, answer, media, x, y, longPress)

    // Part2 (ChatCellDelegate2)
    override fun didLongPress(cell: ChatMessageCell?, x: Float, y: Float) = part2.didLongPress(cell, x, y)
    override fun didPressUrl(cell: ChatMessageCell?, spoilerUrl: CharacterStyle?, longPress: Boolean) = part2.didPressUrl(cell, spoilerUrl, longPress)
    override fun canPerformActions(): Boolean = part2.canPerformActions()
    /**
     * Standard and custom bot buttons use separate callbacks with different button types; both,
     * and the long-press variant below, go to part2.
     */
    override fun didPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) = part2.didPressBotButton(cell, button)
    override fun didPressCustomBotButton(cell: ChatMessageCell?, button: BotInlineKeyboard.ButtonCustom?) = part2.didPressCustomBotButton(cell, button)
    override fun didLongPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) = part2.didLongPressBotButton(cell, button)
    override fun canPerformReply(): Boolean = part2.canPerformReply()
    override fun didPressReaction(cell: ChatMessageCell?, reaction: TLRPC.ReactionCount?, isSelected: Boolean, x: Float, y: Float) = part2.didPressReaction(cell, reaction, isSelected, x, y)
    override fun didPressCodeCopy(cell: ChatMessageCell?, code: MessageObject.TextLayoutBlock?) = part2.didPressCodeCopy(cell, code)
    /**
     * Only an account index is passed, with no cell; part2 receives currentAccount as given.
     */
    override fun needShowPremiumBulletin(currentAccount: Int) = part2.needShowPremiumBulletin(currentAccount)
    /**
     * The Boolean returned by part2 is the router's result, so part2 decides whether the press was
     * handled.
     */
    override fun didPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?, isExtendedMedia: Boolean): Boolean = part2.didPressToDoButton(cell, item, isExtendedMedia)
    override fun didLongPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?): Boolean = part2.didLongPressToDoButton(cell, item)
    /**
     * up is a raw ArrayList with no element type, and x, y and flags are all Int, so the argument
     * order is kept exactly as received to avoid mixing values up.
     */
    override fun didPressVoteButtons(cell: ChatMessageCell?, up: ArrayList<*>?, x: Int, y: Int, flags: Int) = part2.didPressVoteButtons(cell, up, x, y, flags)
    override fun didLongPressPollOption(cell: ChatMessageCell?, answer: TLRPC.PollAnswer?): Boolean = part2.didLongPressPollOption(cell, answer)
    override fun didPressCancelSendButton(cell: ChatMessageCell?) = part2.didPressCancelSendButton(cell)

    // Part4 (ChatCellDelegate4)
    override fun getPinchToZoomHelper(): PinchToZoomHelper? = part4.getPinchToZoomHelper()
    /**
     * Either helper may be null, and the router forwards that result, so callers must handle a
     * missing helper themselves.
     */
    override fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper? = part4.getTextSelectionHelper()
    override fun isLandscape(): Boolean = part4.isLandscape()
    /**
     * The rank lookup and the admin and owner checks below all go to part4 with the same
     * originalId, so all three answers come from one part.
     */
    override fun getAdminRank(originalId: Long): String? = part4.getAdminRank(originalId)
    override fun isAdmin(originalId: Long): Boolean = part4.isAdmin(originalId)
    override fun isOwner(originalId: Long): Boolean = part4.isOwner(originalId)
    override fun didPressCommentButton(cell: ChatMessageCell?) = part4.didPressCommentButton(cell)
    override fun didPressBoostCounter(cell: ChatMessageCell?) = part4.didPressBoostCounter(cell)
    override fun didPressGiveawayChatButton(cell: ChatMessageCell?, index: Int) = part4.didPressGiveawayChatButton(cell, index)
    /**
     * fromReplyPreview and the tap coordinates are forwarded as received, without inspection.
     */
    override fun didPressImage(cell: ChatMessageCell?, x: Float, y: Float, fromReplyPreview: Boolean) = part4.didPressImage(cell, x, y, fromReplyPreview)
    override fun didPressInstantButton(cell: ChatMessageCell?, type: Int) = part4.didPressInstantButton(cell, type)
    /**
     * Selection state is read from part4 each time; nothing is cached here.
     */
    override fun hasSelectedMessages(): Boolean = part4.hasSelectedMessages()
    override fun invalidateBlur() = part4.invalidateBlur()
    override fun canDrawOutboundsContent(): Boolean = part4.canDrawOutboundsContent()
    override fun didPressAdmin(cell: ChatMessageCell?) = part4.didPressAdmin(cell)
    /**
     * Accessibility actions return part4's Boolean directly, so part4 decides whether the action
     * counts as handled.
     */
    override fun onAccessibilityAction(virtualViewId: Int, arguments: Bundle?): Boolean = part4.onAccessibilityAction(virtualViewId, arguments)
    override fun didPressAppUpdateButton() = part4.didPressAppUpdateButton()
    override fun keyboardIsOpened(): Boolean = part4.keyboardIsOpened()
    /**
     * The repeat query and its matching setter on the next line both route to part4; sending one
     * of them to another part would split them across objects.
     */
    override fun shouldRepeatSticker(messageObject: MessageObject?): Boolean = part4.shouldRepeatSticker(messageObject)
    override fun setShouldNotRepeatSticker(messageObject: MessageObject?) = part4.setShouldNotRepeatSticker(messageObject)
    override fun onDiceFinished() = part4.onDiceFinished()
    /**
     * The decision on showing a loading reply comes from part4 for the given message, which may be
     * null.
     */
    override fun doNotShowLoadingReply(messageObject: MessageObject?): Boolean = part4.doNotShowLoadingReply(messageObject)
    override fun didPressRevealSensitiveContent(cell: ChatMessageCell?) = part4.didPressRevealSensitiveContent(cell)
    /**
     * isCaption is passed through without inspection.
     */
    override fun didPressSummarize(cell: ChatMessageCell?, isCaption: Boolean) = part4.didPressSummarize(cell, isCaption)
}
