/*
 * Declares every value and call the pinned-bar code needs from a chat screen, so the zone never
 * touches the screen directly. Vals are read-only to the zone, while vars such as
 * pinnedImageLocation, pinnedImageHasBlur and pinBulletin may be written back. Most lookups are
 * nullable, so callers must allow for a screen that is not fully built. The calls ending in Of
 * take another ChatActivity and read or replace that screen's pinned state.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.text.style.CharacterStyle
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManagerFixed
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import java.util.ArrayList
import java.util.HashMap
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.modules.translate.TranslateButtonPort
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.SimpleTextView
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.BluredView
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.NumberTextView
import org.sylelin.ui.Components.PinnedLineView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceBitmap
import org.sylelin.ui.Components.chat.ChatActivityMessageMetricsView
import org.sylelin.ui.Components.chat.ChatListViewPaddingsAnimator
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder

/**
 * What [ChatPinnedZone] reads and calls of the chat screen: the pinned messages and the pinned
 * bar's views, the list and its paddings, the selection, and the same pinned state of another
 * chat screen (a pinned list opened from this one). [ChatPinnedHostAdapter] forwards each member
 * to [ChatActivity].
 */
interface ChatPinnedHost {
    /**
     * The account index comes with two non-null controllers, while the notification center may be
     * null.
     */
    val currentAccount: Int
    val actionBar: ActionBar?
    val fragmentView: View?
    val parentLayout: INavigationLayout?
    val parentActivity: Activity?
    val messagesController: MessagesController
    val mediaDataController: MediaDataController
    val notificationCenter: NotificationCenter?
    val pinnedMessageIds: ArrayList<Int>?
    val pinnedMessageObjects: HashMap<Int, MessageObject>?
    val messagesDict: Array<SparseArray<MessageObject>>?
    val messages: ArrayList<MessageObject>?
    /** One slot: the index in [pinnedMessageIds] of the pin the bar shows. */
    val currentPinnedMessageIndex: IntArray?
    val loadingPinnedMessages: SparseArray<Boolean>?
    val loadedPinnedMessagesCount: Int
    /**
     * The loaded and total pin counts and the end flag are read-only here. For another screen they
     * change only through the Of setters below.
     */
    val totalPinnedMessagesCount: Int
    val pinnedEndReached: Boolean
    /**
     * currentPinnedMessageId is a plain Int, so it has no null for "no pin", and the value used
     * for that case is the host's.
     */
    val currentPinnedMessageId: Int
    val forceScrollToFirst: Boolean
    /**
     * Chat, user and encrypted chat are each nullable, and which of them is set depends on the
     * dialog the host shows.
     */
    val currentChat: TLRPC.Chat?
    val currentUser: TLRPC.User?
    val currentEncryptedChat: TLRPC.EncryptedChat?
    val userInfo: TLRPC.UserFull?
    val chatInfo: TLRPC.ChatFull?
    val isTopic: Boolean
    /**
     * chatMode and dialogId are raw numbers whose meanings the host defines.
     */
    val chatMode: Int
    val dialogId: Long
    val actionBarSearchFieldVisible: Boolean
    /**
     * Resource strings come through the host, and the result may be null. ChatPinnedZone.share
     * uses it for the chooser title.
     */
    fun getString(resId: Int): String?
    val threadMessageObject: MessageObject?
    val threadMessageId: Long
    val threadMessageVisible: Boolean
    /**
     * pinBulletin and pinBullerinTag are writable, so the zone can replace the bulletin and its
     * tag.
     */
    var pinBulletin: Bulletin?
    fun setShowPinBulletin(show: Boolean)
    var pinBullerinTag: Int
    /**
     * progressView is read-only, while animateProgressViewTo is writable.
     */
    val progressView: FrameLayout?
    var animateProgressViewTo: Boolean
    /**
     * ChatPinnedZone.bindPinnedSlots passes fragmentOpened as the counter's second setNumber
     * argument.
     */
    val fragmentOpened: Boolean
    val isComments: Boolean
    val infoTopView: ChatActionCell?
    val topViewOffset: Float
    /**
     * The top padding and its visible offset are writable, and setPaddingTopHeight is a separate
     * call, so there is more than one path to the list's top padding.
     */
    var chatListViewPaddingTop: Float
    var chatListViewPaddingVisibleOffset: Int
    fun setPaddingTopHeight(paddingTopHeight: Float)
    val contentPaddingTop: Float
    val contentPanTranslation: Float
    val searchExpandProgress: Float
    val searchContainerHeight: Int
    val floatingDateView: ChatActionCell?
    val floatingDateViewOffset: Float
    var invalidateChatListViewTopPadding: Boolean
    val isInsideContainer: Boolean
    val blurredViewBottomOffset: Int
    val blurredViewTopOffset: Int
    val recommendedAdditionalSizeY: Int
    val inputIslandHeightCurrent: Float
    val windowInsetsStateHolder: WindowInsetsStateHolder?
    val topicsTabs: TopicsTabsView?
    val topPanelLayout: ChatActivityTopPanelLayout?
    val chatListViewPaddingsAnimator: ChatListViewPaddingsAnimator?
    val messageMetricsView: ChatActivityMessageMetricsView?
    val parentChatActivity: ChatActivity?
    val chatActivityEnterView: ChatActivityEnterView?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    var blurredView: BluredView?
    val scrimBlur3SourceBitmap: BlurredBackgroundSourceBitmap?
    val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory?
    val forwardingPreviewView: MessagePreviewView?
    val inPreviewMode: Boolean
    /**
     * The theme delegate is nullable here.
     */
    val themeDelegate: ThemeDelegate?
    var videoPlayerContainer: FrameLayout?
    var aspectRatioFrameLayout: AspectRatioFrameLayout?
    var videoTextureView: TextureView?
    val destroyTextureViewRunnable: Runnable?
    val selectedMessagesIds: Array<SparseArray<MessageObject>>?
    val selectedMessagesCanCopyIds: Array<SparseArray<MessageObject>>?
    val selectedMessagesCanStarIds: Array<SparseArray<MessageObject>>?
    /** The pinned bar's frame and its slots (two of each: the second takes the next pin while the bar animates). */
    val pinnedMessageView: FrameLayout?
    var setPinnedTextTranslationX: Boolean
    /**
     * Each animation slot may hold an AnimatorSet or null, one for each of the bar's two slots.
     */
    val pinnedNextAnimation: Array<AnimatorSet?>?
    val pinnedNameTextView: Array<SimpleTextView?>?
    val pinnedMessageTextView: Array<SimpleTextView?>?
    val pinnedMessageButton: Array<PinnedMessageButton?>?
    val pinnedCounterTextView: NumberTextView?
    val pinnedCounterTextViewX: Int
    /**
     * bindPinnedSlots touches only slot 0 of the image array, setting its hasBlur and visibility.
     * A null array or slot is skipped.
     */
    val pinnedMessageImageView: Array<BackupImageView?>?
    val pinnedLineView: PinnedLineView?
    var pinnedImageLocation: TLRPC.PhotoSize?
    var pinnedImageHasBlur: Boolean
    /**
     * bindPinnedSlots calls these in order: location object, thumb location, size, cache type. It
     * then toggles the button. Size 0 and a null location describe a pin with no photo.
     */
    fun setPinnedMessageButtonShown(visible: Boolean)
    fun setPinnedImageLocationObject(locationObject: TLObject?)
    fun setPinnedImageSize(size: Int)
    fun setPinnedImageCacheType(type: Int)
    fun setPinnedImageThumbLocation(size: TLRPC.PhotoSize?)
    /**
     * The content view, list, layout manager and adapter may be null before the screen's views
     * exist.
     */
    val contentView: ChatActivityFragmentView?
    val chatListView: ChatListRecyclerView?
    val chatLayoutManager: GridLayoutManagerFixed?
    val chatAdapter: ChatActivityAdapter?
    val unreadMessageObject: MessageObject?
    val translateButton: TranslateButtonPort?
    val wasManualScroll: Boolean

    /**
     * heightForMessage and pinnedMessagesCount return plain Ints computed by the host.
     */
    fun heightForMessage(message: MessageObject?, isReplyTo: Boolean): Int
    fun pinnedMessagesCount(): Int
    /**
     * updatePinnedMessageView and hidePinnedMessageView both take an animate flag.
     */
    fun updatePinnedMessageView(animated: Boolean)
    fun unpinMessage(message: MessageObject?)
    /**
     * The six arguments are positional, so callers must keep this order.
     */
    fun scrollToMessageId(mid: Int, fromMid: Int, smooth: Boolean, dir: Int, fromPinchMsg: Boolean, code: Int)
    fun openHashtagSearch(text: String?)
    fun topicTabsSideSize(position: TopicsTabsView.Position?): Float
    fun topPanelHeightWithPadding(additionalPadding: Float): Float
    fun hashtagTabsShownT(): Float
    fun isSideMenued(): Boolean
    fun isThreadChat(): Boolean
    fun updateFloatingTopicView()
    /**
     * These invalidation and update calls take no arguments, and the host decides what they
     * redraw.
     */
    fun invalidateMessagesVisiblePart()
    fun invalidateMergedVisibleBlurredPositionsAndSourcesPositions()
    /**
     * bindPinnedSlots ends with this call, so the list responds to whatever the bar now shows.
     */
    fun checkListViewPaddings()
    fun updateVisibleRows()
    fun updateSelectedMessageReactions()
    /**
     * share calls this after starting the chooser, which ends the selection.
     */
    fun hideActionMode()
    fun isReport(): Boolean
    fun createPinnedMessageView()
    /** False when the bar was hidden already. */
    fun hidePinnedMessageView(animate: Boolean): Boolean
    fun updatePinnedListButton(create: Boolean)
    /** The pinned message's own button, shown on the bar, or null. */
    fun pinnedButton(message: MessageObject?): TL_keyboard.KeyboardInlineButton?
    /** The call link a pinned message carries, or null. */
    fun callLink(message: MessageObject?): String?
    fun openClickableLink(span: CharacterStyle?, url: String?, longPress: Boolean, cell: ChatMessageCell?, message: MessageObject?, popup: Boolean)
    /**
     * Navigation: closing a preview, presenting a fragment with an optional closeLast flag, or
     * presenting one as a preview.
     */
    fun finishPreviewFragment()
    fun presentFragment(fragment: BaseFragment?, closeLast: Boolean)
    fun presentFragmentAsPreview(fragment: BaseFragment?)
    /**
     * The context and notification preferences may be null, and notificationsSettings takes the
     * account explicitly.
     */
    fun chatContext(): Context?
    fun notificationsSettings(currentAccount: Int): SharedPreferences?
    val chatActivityAsFragment: BaseFragment?

    fun pinnedMessageIdsOf(host: ChatActivity?): ArrayList<Int>?
    fun pinnedMessageObjectsOf(host: ChatActivity?): HashMap<Int, MessageObject>?
    fun pinnedMessagesCountOf(host: ChatActivity?): Int
    /**
     * These setters write into the given screen, which may be null, and the getters above read
     * from it the same way.
     */
    fun setPinnedMessageIdsOf(host: ChatActivity?, ids: ArrayList<Int>?)
    fun setPinnedMessageObjectsOf(host: ChatActivity?, objects: HashMap<Int, MessageObject>?)
    fun setLoadedPinnedMessagesCountOf(host: ChatActivity?, count: Int)
    fun setTotalPinnedMessagesCountOf(host: ChatActivity?, count: Int)
    fun setPinnedEndReachedOf(host: ChatActivity?, reached: Boolean)
    fun setUserInfoOf(host: ChatActivity?, userFull: TLRPC.UserFull?)
    fun setChatInfoOf(host: ChatActivity?, chatFull: TLRPC.ChatFull?)
    fun setChatActivityDelegate(host: ChatActivity?, delegate: ChatActivity.ChatActivityDelegate?)

    val fixedKeyboardHeight: Int
    val disableProgressView: Boolean
}
