/*
 * Implements ChatOverlayHost by handing every getter, setter and action to the one wrapped
 * ChatActivity. Overlay code can then read chat state, trigger chat actions and hand back the
 * views it builds, without touching the activity's fields itself. Getters read an activity
 * property or call an activity method. Setters assign straight into activity fields, so a view
 * passed in is stored on the activity and the matching getter returns it. getThemedPaint is the
 * only method that adds behaviour: it reports a null paint before returning it. No state is kept
 * here, and this class imposes no call order of its own.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.graphics.Paint
import android.text.style.CharacterStyle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.LongSparseArray

import java.util.ArrayList

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.modules.translate.TranslateButtonPort
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.ContentPreviewViewer
import org.sylelin.ui.Delegates.ChatActivityMemberRequestsDelegate
import org.sylelin.ui.PhotoViewer

/**
 * Adapter from [ChatActivity] state to [ChatOverlayHost].
 *
 * Every call is forwarded directly to the wrapped [ChatActivity], so each read picks up
 * the latest value, not a snapshot taken at construction time.
 */
class ChatOverlayHostAdapter(private val facade: ChatActivity) : ChatOverlayHost {

    /**
     * Returns the wrapped activity itself, which lets callers reach ChatActivity members the
     * interface does not expose. The mention container, for example, uses it to read
     * allowStickersPanel and currentEncryptedChat.
     */
    override fun chatActivity(): ChatActivity = facade

    override fun getCurrentAccount(): Int = facade.currentAccount

    /**
     * Reads the same isInPreviewMode property as isInPreviewMode() further down. The interface
     * exposes that value under both names, so the two methods always agree.
     */
    override fun getInPreviewMode(): Boolean = facade.isInPreviewMode

    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate

    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)

    /**
     * A missing paint does not throw here. The key is reported through NullCheckReporter and null
     * is still returned, so every caller must handle null. For example, a missing
     * "paintChatActionBackground" reports getThemedPaint(paintChatActionBackground) is null, and
     * the service-background view then skips drawing that rounded rectangle.
     */
    override fun getThemedPaint(name: String): Paint? {
        val result = facade.getThemedPaint(name)
        if (result == null) {
            NullCheckReporter.report("getThemedPaint($name) is null")
        }
        return result
    }

    override fun getParentActivity(): Activity? = facade.parentActivity

    override fun getSendMessagesHelper(): SendMessagesHelper? = facade.sendMessagesHelper

    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)

    override fun isInsideContainer(): Boolean = facade.isInsideContainer

    override fun getResourceProviderField(): Theme.ResourcesProvider? = facade.resourceProviderField

    override fun isInPreviewMode(): Boolean = facade.isInPreviewMode

    override fun isKeyboardVisible(): Boolean = facade.isKeyboardVisible

    override fun getContentView(): ChatActivityFragmentView? = facade.contentView

    override fun getBlurredBackgroundColorProvider(): BlurredBackgroundColorProviderThemed? =
        facade.blurredBackgroundColorProvider

    override fun getBlurredBackgroundColorProviderWhite(): BlurredBackgroundColorProviderThemed? =
        facade.blurredBackgroundColorProviderWhite

    override fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory? =
        facade.glassBackgroundDrawableFactory

    override fun getGlassBackgroundDrawableFactoryFrosted(): BlurredBackgroundDrawableViewFactory? =
        facade.glassBackgroundDrawableFactoryFrosted

    override fun getTopPanelLayout(): ChatActivityTopPanelLayout? = facade.topPanelLayout

    override fun getChatActivityFadeView(): ChatActivityFadeView? = facade.chatActivityFadeView

    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getSuggestEmojiPanel(): SuggestEmojiView? = facade.suggestEmojiPanel

    override fun getBottomOverlay(): FrameLayout? = facade.bottomOverlay

    override fun getSearchContainer(): FrameLayout? = facade.searchContainer

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getChatMode(): Int = facade.chatMode

    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo

    override fun getThreadMessageId(): Long = facade.threadMessageId

    /**
     * Reads the activity's dialog_id member. getDialogId further down reads dialogId, which is a
     * separate member, so this adapter does not treat the two as interchangeable.
     */
    override fun getDialog_id(): Long = facade.dialog_id

    override fun getSearchingForUser(): Boolean = facade.searchingForUser

    override fun getBotsCount(): Int = facade.botsCount

    override fun getBotInfo(): LongSparseArray<*>? = facade.botInfo

    override fun getBotContextProvider(): PhotoViewer.PhotoViewerProvider? = facade.botContextProvider

    /**
     * The safe cast can only check that the object is an ArrayList, because element types are
     * erased at run time. Null or any other list type stores null, while an ArrayList with other
     * element types is stored as is. The suppression below silences the unchecked-cast warning
     * this causes.
     */
    override fun setBotContextResults(list: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST")
        facade.botContextResults = list as? ArrayList<TLRPC.BotInlineResult>
    }

    override fun getMessageSuggestionParams(): MessageSuggestionParams? = facade.messageSuggestionParams

    override fun getReplyingMessageObject(): MessageObject? = facade.replyingMessageObject

    override fun getReplyingQuote(): ChatActivity.ReplyQuote? = facade.replyingQuote

    override fun setTopicsTabs(tabs: TopicsTabsView?) {
        facade.topicsTabs = tabs
    }

    override fun getMentionsOnItemClickListener(): RecyclerListView.OnItemClickListener? =
        facade.mentionsOnItemClickListener

    override fun setMentionsOnItemClickListener(listener: RecyclerListView.OnItemClickListener?) {
        facade.mentionsOnItemClickListener = listener
    }

    override fun getContentPreviewViewerDelegate(): ContentPreviewViewer.ContentPreviewViewerDelegate? =
        facade.contentPreviewViewerDelegate

    override fun setContentPreviewViewerDelegate(delegate: ContentPreviewViewer.ContentPreviewViewerDelegate?) {
        facade.contentPreviewViewerDelegate = delegate
    }

    override fun setPendingRequestsDelegate(delegate: ChatActivityMemberRequestsDelegate?) {
        facade.setPendingRequestsDelegate(delegate)
    }

    override fun getDialogId(): Long = facade.dialogId

    /**
     * Both values are computed by the activity for the given view. The service-background view
     * passes itself and feeds the results into applyServiceShaderMatrix, so the results follow
     * that view's position.
     */
    override fun getServiceHeight(view: View?): Int = facade.getServiceHeight(view)

    override fun getServiceTop(view: View?): Float = facade.getServiceTop(view)

    override fun updateMessageListAccessibilityVisibility() {
        facade.updateMessageListAccessibilityVisibility()
    }

    override fun onSideControlButtonOnClick(buttonId: Int, button: View?) {
        facade.onSideControlButtonOnClick(buttonId, button)
    }

    /**
     * The activity's Boolean is returned unchanged, so the activity alone decides whether the long
     * click counts as handled.
     */
    override fun onSideControlButtonOnLongClick(buttonId: Int, button: View?): Boolean =
        facade.onSideControlButtonOnLongClick(buttonId, button)

    override fun canScheduleMessage(): Boolean = facade.canScheduleMessage()

    override fun checkSlowMode(view: View?): Boolean = facade.checkSlowMode(view)

    override fun getThreadMessage(): MessageObject? = facade.threadMessage

    override fun getMessageChatSendParams(): SendMessageChatArguments? = facade.messageChatSendParams

    override fun getSendMonoForumPeerId(): Long = facade.sendMonoForumPeerId

    override fun getSendMessageSuggestionParams(): MessageSuggestionParams? =
        facade.sendMessageSuggestionParams

    override fun hideFieldPanel(notify: Boolean) {
        facade.hideFieldPanel(notify)
    }

    override fun searchUserMessages(botUser: TLRPC.User?, botChat: TLRPC.Chat?) {
        facade.searchUserMessages(botUser, botChat)
    }

    /**
     * All four arguments are passed on in the same order with no checks here, so a null result
     * reaches the activity as null.
     */
    override fun sendBotInlineResult(
        result: TLRPC.BotInlineResult?,
        hideVia: Boolean,
        queryLength: Int,
        requestPeerType: Long
    ) {
        facade.sendBotInlineResult(result, hideVia, queryLength, requestPeerType)
    }

    override fun processInlineBotWebView(webView: TLRPC.TL_inlineBotWebView?) {
        facade.processInlineBotWebView(webView)
    }

    override fun processInlineBotContextPM(switchPm: TLRPC.TL_inlineBotSwitchPM?) {
        facade.processInlineBotContextPM(switchPm)
    }

    /**
     * All six arguments are passed on in order. For inline results that are not videos, the
     * mention container calls this with notDoIt 0, a null span and cell, and both flags false.
     */
    override fun processExternalUrl(
        notDoIt: Int,
        url: String?,
        span: CharacterStyle?,
        cell: ChatMessageCell?,
        confirmationAlert: Boolean,
        forceBrowser: Boolean
    ) {
        facade.processExternalUrl(notDoIt, url, span, cell, confirmationAlert, forceBrowser)
    }

    /**
     * This and the setters that follow store views built by overlay code in the activity's fields.
     * Activity code sees a view only after its set call, and passing null clears the field.
     */
    override fun setProgressView(progressView: FrameLayout?) {
        facade.progressView = progressView
    }

    override fun setProgressView2(progressView2: View?) {
        facade.progressView2 = progressView2
    }

    override fun setProgressBar(progressBar: RadialProgressView?) {
        facade.progressBar = progressBar
    }

    override fun setFloatingTopicSeparator(floatingTopicSeparator: TopicSeparator.Cell?) {
        facade.floatingTopicSeparator = floatingTopicSeparator
    }

    override fun setFloatingDateView(floatingDateView: ChatActionCell?) {
        facade.floatingDateView = floatingDateView
    }

    override fun setMentionContainer(view: MentionsContainerView?) {
        facade.mentionContainer = view
    }

    /**
     * The location fragment context view reads this wrapper on each setVisibility call. While the
     * wrapper is null, its visibility change is dropped instead of reaching the top panel layout.
     */
    override fun getFragmentLocationContextViewWrapper(): FrameLayout? =
        facade.fragmentLocationContextViewWrapper

    override fun setFragmentLocationContextViewWrapper(wrapper: FrameLayout?) {
        facade.fragmentLocationContextViewWrapper = wrapper
    }

    override fun setFragmentLocationContextView(view: FragmentContextView?) {
        facade.fragmentLocationContextView = view
    }

    /**
     * The non-location fragment context view reads this wrapper in the same way, so its visibility
     * changes also do nothing until the wrapper has been set.
     */
    override fun getFragmentContextViewWrapper(): FrameLayout? =
        facade.fragmentContextViewWrapper

    override fun setFragmentContextViewWrapper(wrapper: FrameLayout?) {
        facade.fragmentContextViewWrapper = wrapper
    }

    override fun setFragmentContextView(view: FragmentContextView?) {
        facade.fragmentContextView = view
    }

    override fun setSideControlsButtonsLayout(layout: ChatActivitySideControlsButtonsLayout?) {
        facade.sideControlsButtonsLayout = layout
    }

    override fun setPinnedMessageView(view: FrameLayout?) {
        facade.pinnedMessageView = view
    }

    override fun setUndoView(view: UndoView?) {
        facade.undoView = view
    }

    override fun setTopUndoView(view: UndoView?) {
        facade.topUndoView = view
    }

    override fun setTopChatPanelView(view: FrameLayout?) {
        facade.topChatPanelView = view
    }

    override fun setReportSpamButton(view: TextView?) {
        facade.reportSpamButton = view
    }

    override fun setEmojiStatusSpamHint(view: LinkSpanDrawable.LinksTextView?) {
        facade.emojiStatusSpamHint = view
    }

    override fun setAddToContactsButton(view: TextView?) {
        facade.addToContactsButton = view
    }

    override fun setRestartTopicButton(view: TextView?) {
        facade.restartTopicButton = view
    }

    /**
     * The activity field takes a TranslateButtonPort object rather than a view, and the object is
     * stored as given.
     */
    override fun setTranslateButton(port: TranslateButtonPort?) {
        facade.translateButton = port
    }

    override fun setCloseReportSpam(view: ImageView?) {
        facade.closeReportSpam = view
    }

    /**
     * Like the other view setters, this overwrites whatever was stored before, and nothing here
     * releases the previous value.
     */
    override fun setAddProfilePictureButton(view: TextView?) {
        facade.addProfilePictureButton = view
    }
}
