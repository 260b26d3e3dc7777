/*
 * Declares what the chat screen's overlay code needs from its host. It provides getters for the
 * current account, dialog, chat, reply and thread state and for shared views, theme colors and
 * blur factories. It also provides setters through which new views are registered with the host.
 * The rest are actions the host carries out, such as showing dialogs, opening links, sending
 * inline bot results or hiding the field panel. The interface holds no state or logic of its own,
 * so where each value lives and what each action does is up to the implementation. Every object
 * return is nullable except chatActivity().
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

interface ChatOverlayHost {
    fun getCurrentAccount(): Int
    /**
     * Two dialog id getters are declared, and nothing here ties getDialogId to getDialog_id. An
     * implementation may back them by different fields, as the option processor adapter does with
     * dialogId and dialog_id.
     */
    fun getDialogId(): Long
    fun getDialog_id(): Long
    /**
     * These getters return null while the screen has no such chat, message or activity (a private
     * chat has no chat, most chats no thread).
     */
    fun getCurrentChat(): TLRPC.Chat?
    fun getReplyingMessageObject(): MessageObject?
    fun getParentActivity(): Activity?
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun getThreadMessage(): MessageObject?
    fun getChatInfo(): TLRPC.ChatFull?

    fun getChatMode(): Int
    /**
     * Null while no suggested post is being written, like sendMessageSuggestionParams just below.
     */
    fun getMessageSuggestionParams(): MessageSuggestionParams?
    fun getSendMessageSuggestionParams(): MessageSuggestionParams?
    fun getResourceProviderField(): Theme.ResourcesProvider?
    fun getSendMessagesHelper(): SendMessagesHelper?
    fun getFragmentContextViewWrapper(): FrameLayout?
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getContentView(): ChatActivityFragmentView?
    fun getSearchContainer(): FrameLayout?
    fun getSuggestEmojiPanel(): SuggestEmojiView?
    fun getBottomOverlay(): FrameLayout?
    fun getChatActivityFadeView(): ChatActivityFadeView?
    fun getBotInfo(): LongSparseArray<*>?
    fun getFragmentLocationContextViewWrapper(): FrameLayout?
    fun getThreadMessageId(): Long
    fun getTopPanelLayout(): ChatActivityTopPanelLayout?
    fun getSendMonoForumPeerId(): Long
    fun getMessageChatSendParams(): SendMessageChatArguments?
    fun getSearchingForUser(): Boolean
    fun getBotsCount(): Int
    /**
     * getInPreviewMode and isInPreviewMode below are separate members with nothing linking them.
     * Each implementation has to answer both, and callers may get different answers unless it
     * keeps them in step.
     */
    fun getInPreviewMode(): Boolean
    /**
     * Paired with setMentionsOnItemClickListener further down. Null is allowed in both directions,
     * so a caller reading the listener must expect that none is set.
     */
    fun getMentionsOnItemClickListener(): RecyclerListView.OnItemClickListener?
    fun getBlurredBackgroundColorProvider(): BlurredBackgroundColorProviderThemed?
    fun getBlurredBackgroundColorProviderWhite(): BlurredBackgroundColorProviderThemed?
    fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory?
    fun getGlassBackgroundDrawableFactoryFrosted(): BlurredBackgroundDrawableViewFactory?
    fun getContentPreviewViewerDelegate(): ContentPreviewViewer.ContentPreviewViewerDelegate?
    fun isInPreviewMode(): Boolean
    fun isKeyboardVisible(): Boolean
    fun isInsideContainer(): Boolean

    /**
     * Each setter passes a view built elsewhere back to the host. Null drops the
     * view the host held.
     */
    fun setFloatingDateView(floatingDateView: ChatActionCell?)
    fun setFloatingTopicSeparator(floatingTopicSeparator: TopicSeparator.Cell?)
    fun setProgressView(progressView: FrameLayout?)
    /**
     * Unlike setProgressView, which takes a FrameLayout, this slot takes any View, so only the
     * first progress slot restricts the type it holds.
     */
    fun setProgressView2(progressView2: View?)
    fun setProgressBar(progressBar: RadialProgressView?)
    fun setAddToContactsButton(view: TextView?)
    fun setReportSpamButton(view: TextView?)
    fun setAddProfilePictureButton(view: TextView?)
    fun setCloseReportSpam(view: ImageView?)
    fun setUndoView(view: UndoView?)
    fun setTopUndoView(view: UndoView?)
    fun setFragmentContextView(view: FragmentContextView?)
    fun setFragmentContextViewWrapper(wrapper: FrameLayout?)
    fun setFragmentLocationContextViewWrapper(wrapper: FrameLayout?)
    fun setFragmentLocationContextView(view: FragmentContextView?)
    fun setTopicsTabs(tabs: TopicsTabsView?)
    fun setRestartTopicButton(view: TextView?)
    fun setPinnedMessageView(view: FrameLayout?)
    fun setTopChatPanelView(view: FrameLayout?)
    fun setEmojiStatusSpamHint(view: LinkSpanDrawable.LinksTextView?)
    fun setTranslateButton(port: TranslateButtonPort?)
    fun setMentionContainer(view: MentionsContainerView?)
    fun setSideControlsButtonsLayout(layout: ChatActivitySideControlsButtonsLayout?)
    /**
     * The star projection leaves the element type open, so the implementation has to cast elements
     * itself and the compiler checks nothing about what the list holds.
     */
    fun setBotContextResults(list: ArrayList<*>?)
    /**
     * A null delegate is accepted here, and the contentPreviewViewerDelegate getter returns it.
     */
    fun setContentPreviewViewerDelegate(delegate: ContentPreviewViewer.ContentPreviewViewerDelegate?)

    fun hideFieldPanel(notify: Boolean)

    fun canScheduleMessage(): Boolean

    fun onSideControlButtonOnClick(buttonId: Int, button: View?)
    /**
     * Unlike the click handler, this one returns a Boolean. Both take the pressed button as a
     * possibly null View next to its id.
     */
    fun onSideControlButtonOnLongClick(buttonId: Int, button: View?): Boolean

    /**
     * The cell, url and span may each be null.
     */
    fun processExternalUrl(notDoIt: Int, url: String?, span: CharacterStyle?, cell: ChatMessageCell?, confirmationAlert: Boolean, forceBrowser: Boolean)

    /**
     * Height comes back as an Int and top as a Float. Both accept a null view, and what they
     * return for null is left to the implementation.
     */
    fun getServiceHeight(view: View?): Int
    fun getServiceTop(view: View?): Float
    fun processInlineBotContextPM(switchPm: TLRPC.TL_inlineBotSwitchPM?)
    fun processInlineBotWebView(webView: TLRPC.TL_inlineBotWebView?)
    fun getBotContextProvider(): PhotoViewer.PhotoViewerProvider?

    fun showDialog(dialog: Dialog?): Dialog?

    fun searchUserMessages(botUser: TLRPC.User?, botChat: TLRPC.Chat?)

    /**
     * Takes a view or null, like ChatOptionProcessorHost.checkSlowMode.
     */
    fun checkSlowMode(view: View?): Boolean

    /**
     * The only member here that returns a non-null object, so an implementation needs a
     * ChatActivity at hand whenever this is called.
     */
    fun chatActivity(): ChatActivity

    /**
     * Nullable here, while ChatOptionProcessorHost declares a non-null getThemeDelegate, so code
     * moved between the two hosts must add or drop the null check.
     */
    fun getThemeDelegate(): ThemeDelegate?
    fun setMentionsOnItemClickListener(listener: RecyclerListView.OnItemClickListener?)
    fun sendBotInlineResult(result: TLRPC.BotInlineResult?, notify: Boolean, scheduleDate: Int, query_id: Long)
    fun setPendingRequestsDelegate(delegate: ChatActivityMemberRequestsDelegate?)

    /**
     * Paint is looked up by a String name and color by an Int key, and only the paint lookup may
     * return null.
     */
    fun getThemedPaint(name: String): Paint?
    fun getThemedColor(key: Int): Int
    fun updateMessageListAccessibilityVisibility()
}
