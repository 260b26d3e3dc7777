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
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.modules.translate.TranslateButtonPort
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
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
 * Contract between the chat screen and its overlay views. It exposes state the overlays read and
 * setters that give created views back to the host.
 */
interface ChatOverlayHost {
    fun getCurrentAccount(): Int
    /**
     * Both dialog id getters are declared, so an implementation must supply each of them.
     */
    fun getDialogId(): Long
    fun getDialog_id(): Long
    /**
     * These getters are declared non-null. An implementation has to return a value or throw;
     * returning null is not an option under this contract.
     */
    fun getCurrentChat(): TLRPC.Chat
    fun getReplyingMessageObject(): MessageObject
    fun getParentActivity(): Activity
    fun getReplyingQuote(): ChatActivity.ReplyQuote
    fun getThreadMessage(): MessageObject
    fun getChatInfo(): TLRPC.ChatFull

    val chatMode: Int
    /**
     * Declared non-null, unlike sendMessageSuggestionParams just below, which may be null.
     */
    val messageSuggestionParams: MessageSuggestionParams
    val sendMessageSuggestionParams: MessageSuggestionParams?
    val resourceProviderField: Theme.ResourcesProvider
    val sendMessagesHelper: SendMessagesHelper
    val fragmentContextViewWrapper: FrameLayout
    val chatActivityEnterView: ChatActivityEnterView
    val contentView: ChatActivityFragmentView
    val searchContainer: FrameLayout
    val suggestEmojiPanel: SuggestEmojiView
    val bottomOverlay: FrameLayout
    val chatActivityFadeView: ChatActivityFadeView
    val botInfo: LongSparseArray<TLRPC.BotInfo>
    val fragmentLocationContextViewWrapper: FrameLayout
    val threadMessageId: Long
    val topPanelLayout: ChatActivityTopPanelLayout
    val sendMonoForumPeerId: Long
    val messageChatSendParams: SendMessageChatArguments
    val searchingForUser: Boolean
    val botsCount: Int
    /**
     * Both inPreviewMode and isInPreviewMode are declared, and an implementation must provide each
     * one.
     */
    val inPreviewMode: Boolean
    val mentionsOnItemClickListener: RecyclerListView.OnItemClickListener
    val blurredBackgroundColorProvider: BlurredBackgroundColorProviderThemed
    val blurredBackgroundColorProviderWhite: BlurredBackgroundColorProviderThemed
    val glassBackgroundDrawableFactory: BlurredBackgroundDrawableViewFactory
    val glassBackgroundDrawableFactoryFrosted: BlurredBackgroundDrawableViewFactory
    val contentPreviewViewerDelegate: ContentPreviewViewer.ContentPreviewViewerDelegate
    val isInPreviewMode: Boolean
    val isKeyboardVisible: Boolean
    val isInsideContainer: Boolean

    /**
     * Each setter passes a view built elsewhere back to the host. Apart from
     * setSideControlsButtonsLayout, these take non-null views only.
     */
    fun setFloatingDateView(view: ChatActionCell)
    fun setFloatingTopicSeparator(view: TopicSeparator.Cell)
    fun setProgressView(view: FrameLayout)
    fun setProgressView2(view: View)
    fun setProgressBar(view: RadialProgressView)
    fun setAddToContactsButton(view: TextView)
    fun setReportSpamButton(view: TextView)
    fun setAddProfilePictureButton(view: TextView)
    fun setCloseReportSpam(view: ImageView)
    fun setUndoView(view: UndoView)
    fun setTopUndoView(view: UndoView)
    fun setFragmentContextView(view: FragmentContextView)
    fun setFragmentContextViewWrapper(view: FrameLayout)
    fun setFragmentLocationContextViewWrapper(view: FrameLayout)
    fun setFragmentLocationContextView(view: FragmentContextView)
    fun setTopicsTabs(view: TopicsTabsView)
    fun setRestartTopicButton(view: TextView)
    fun setPinnedMessageView(view: FrameLayout)
    fun setTopChatPanelView(view: FrameLayout)
    fun setEmojiStatusSpamHint(view: LinkSpanDrawable.LinksTextView)
    fun setTranslateButton(view: TranslateButtonPort)
    fun setMentionContainer(mentionsContainerView: MentionsContainerView)
    fun setSideControlsButtonsLayout(layout: ChatActivitySideControlsButtonsLayout?)
    /**
     * Passing null is allowed here.
     */
    fun setBotContextResults(result: ArrayList<TLRPC.BotInlineResult>?)
    /**
     * A null delegate is accepted here, while the contentPreviewViewerDelegate property is
     * declared non-null.
     */
    fun setContentPreviewViewerDelegate(delegate: ContentPreviewViewer.ContentPreviewViewerDelegate?)

    fun hideFieldPanel(animated: Boolean)

    fun canScheduleMessage(): Boolean

    fun onSideControlButtonOnClick(id: Int, view: View)
    fun onSideControlButtonOnLongClick(id: Int, view: View): Boolean

    /**
     * The replyMessage cell is non-null, while url and span may be null.
     */
    fun processExternalUrl(
        which: Int, url: String?,
        span: CharacterStyle?,
        replyMessage: ChatMessageCell,
        shouldSendAgent: Boolean,
        fullMessage: Boolean
    )

    fun getServiceHeight(view: View): Int
    fun getServiceTop(view: View): Float
    fun processInlineBotContextPM(inlineBot: TLRPC.TL_inlineBotSwitchPM?)
    fun processInlineBotWebView(webView: TLRPC.TL_inlineBotWebView?)
    fun getBotContextProvider(): PhotoViewer.PhotoViewerProvider

    fun showDialog(dialog: Dialog?): Dialog?

    fun searchUserMessages(user: TLRPC.User?, chat: TLRPC.Chat?)

    /**
     * Takes a non-null view, unlike ChatOptionProcessorHost.checkSlowMode, whose adapter accepts
     * null and reports it.
     */
    fun checkSlowMode(view: View): Boolean

    fun chatActivity(): ChatActivity

    fun getThemeDelegate(): ThemeDelegate
    fun setMentionsOnItemClickListener(listener: RecyclerListView.OnItemClickListener?)
    /**
     * scheduleDate and query_id are passed through to the host as given.
     */
    fun sendBotInlineResult(result: TLRPC.BotInlineResult?, notify: Boolean, scheduleDate: Int, query_id: Long)
    fun setPendingRequestsDelegate(delegate: ChatActivityMemberRequestsDelegate)

    fun getThemedPaint(paintKey: String): Paint
    fun getThemedColor(key: Int): Int
    fun updateMessageListAccessibilityVisibility()
}
