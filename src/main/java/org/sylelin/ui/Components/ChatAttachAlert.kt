/*
 * Builds a bottom sheet whose init stacks four rows: a hidden action bar, a 360dp container for
 * the current page, a hidden caption row and a 56dp row of type buttons. It then opens the gallery
 * page. A button tap goes through onButtonClick to showLayout, which swaps the page in and calls
 * updateLayout; for position 0 that runs updateSelectedPosition, which shows the caption row and
 * enables sending by the page's count of picks. Pages are created on first use by routerHost's
 * getters, and the three host objects let helper views read and set the sheet's fields.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.chatattach.AttachButton
import org.sylelin.ui.Components.chatattach.AttachButtonsHost
import org.sylelin.ui.Components.chatattach.ButtonsAdapter
import org.sylelin.ui.Components.chatattach.ChatAttachAlertPermissions
import org.sylelin.ui.Components.chatattach.PermissionsHost
import org.sylelin.ui.Components.chatattach.ChatAttachAlertActionBarContainer
import org.sylelin.ui.Components.chatattach.ChatAttachAlertBottomFadeView
import org.sylelin.ui.Components.chatattach.ChatAttachAlertButtonsWrapper
import org.sylelin.ui.Components.chatattach.ChatAttachAlertCaptionContainer
import org.sylelin.ui.Components.chatattach.ChatAttachAlertCaptionFrameLayout
import org.sylelin.ui.Components.chatattach.ChatAttachAlertSelectedCountView
import org.sylelin.ui.Components.chatattach.ContainerLayoutsHost
import org.sylelin.ui.Components.chatattach.LayoutRouterHost
import org.sylelin.ui.Components.chatattach.ViewFactoryHost
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.BlurredBackgroundWithFadeDrawable
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceColor
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.MessageSendPreview
import org.sylelin.ui.chat.ThemeDelegate
import org.sylelin.messenger.Utilities
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.LongSparseArray
import android.util.Property
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import me.vkryl.android.animator.BoolAnimator
import me.vkryl.android.animator.FactorAnimator
import me.vkryl.android.animator.ReplaceAnimator

/**
 * The attach sheet of a chat: a row of buttons (gallery, file, location, poll, contact) over the
 * current layout. What the user picks goes to the chat through [delegate].
 */
open class ChatAttachAlert(
    context: Context,
    @JvmField val baseFragment: BaseFragment?,
    @JvmField val forceDarkTheme: Boolean,
    @JvmField val showingFromDialog: Boolean,
    needFocus: Boolean,
    resourcesProvider: Theme.ResourcesProvider?,
) : BottomSheet(context, needFocus, resourcesProvider), AttachButtonsHost {

    /** What the chat does with the sheet's picks. */
    interface ChatAttachViewDelegate {
        /** Photos chosen in the gallery, as file paths, with the caption. */
        fun didSelectPhotos(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int)
        /** Files chosen from the device's storage, sent as documents. */
        fun didSelectFiles(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int)
        /** A poll made in the poll layout. */
        fun sendPoll(poll: TLRPC.TL_messageMediaPoll, notify: Boolean, scheduleDate: Int)
        /** A point (live for [period] seconds when above 0). */
        fun didSelectLocation(location: TLRPC.MessageMedia, period: Int, notify: Boolean, scheduleDate: Int) {}
        /** A contact from the device's address book. */
        fun didSelectContact(name: String, phone: String, notify: Boolean, scheduleDate: Int) {}
    }

    /** One page of the sheet. */
    open class AttachAlertLayout(@JvmField val parentAlert: ChatAttachAlert, context: Context) : FrameLayout(context) {
        /**
         * onShow runs once the page is in the container and is current, with the page it replaced
         * (null on the first page or when the preview page is refreshed); onHide runs as a page is
         * swapped out or the sheet is dismissed.
         */
        open fun onShow(previous: AttachAlertLayout?) {}
        open fun onHide() {}
        /**
         * The count drives the sheet: above 0 shows the caption row (except on the poll page) and
         * enables the done item, so the default 0 keeps both off.
         */
        open fun getSelectedItemsCount(): Int = 0
        /**
         * Called by the bottom button that addPageViews sets up; pages that send their picks
         * override it.
         */
        open fun sendSelectedItems(notify: Boolean, scheduleDate: Int) {}
        open fun onButtonsTranslationYUpdated() {}
        /** Whether the sheet's button row fades out as the sheet's action bar comes in over this layout. */
        open fun shouldHideBottomButtons(): Boolean = true
        /**
         * Resolves colours through the sheet's resources provider, so a page follows the sheet's
         * theme rather than the app's.
         */
        protected fun getThemedColor(key: Int): Int = Theme.getColor(key, parentAlert.attachResourcesProvider)
        /** Lays out a media page: [list] filling it, [emptyView] saying [emptyText] over it, [sendButton] at the bottom sending the picked items. */
        protected fun addPageViews(list: View, emptyView: android.widget.TextView, emptyText: String, sendButton: android.widget.TextView) {
            // The list and the empty view both fill the page; the empty view is added after the
            // list and so draws over it.
            addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            emptyView.text = emptyText
            emptyView.gravity = Gravity.CENTER
            emptyView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText))
            addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            sendButton.gravity = Gravity.CENTER
            sendButton.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
            sendButton.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
            // A tap sends at once, with notifications on and a schedule date of 0.
            sendButton.setOnClickListener { sendSelectedItems(true, 0) }
            // Added last, so the 48dp button lies over the bottom of the list and of the empty
            // view.
            addView(sendButton, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f), Gravity.BOTTOM))
        }
    }

    /**
     * Null until the chat sets it; the document and music delegates skip the call while it is
     * null, but routerHost's sheetAttachDelegate needs it set.
     */
    @JvmField var delegate: ChatAttachViewDelegate? = null
    /** Routes permission and activity results to the layouts that asked for them. */
    @JvmField val permissions = ChatAttachAlertPermissions(object : PermissionsHost {
        // Each getter reads the sheet's field when called, so pages created after construction are
        // seen by the permission router.
        override val sheetPhotoLayout get() = this@ChatAttachAlert.sheetPhotoLayout
        override val sheetLocationLayout get() = this@ChatAttachAlert.sheetLocationLayout
        override val pollLayout get() = this@ChatAttachAlert.pollLayout
        override val isShowing get() = this@ChatAttachAlert.isShowing
        override val sheetCurrentAttachLayout get() = this@ChatAttachAlert.sheetCurrentAttachLayout
        override fun openContactsLayout() = this@ChatAttachAlert.openContactsLayout()
    })
    /**
     * Exposes the inherited resourcesProvider to pages and to getThemedColor in AttachAlertLayout.
     */
    val attachResourcesProvider: Theme.ResourcesProvider? get() = resourcesProvider

    /**
     * Holds the current page with fadeView and bottomFadeView over it; showLayout empties and
     * refills it, and setCaptionAbove places the caption row next to it.
     */
    private val layoutContainer = FrameLayout(context)
    /**
     * These three are vars because viewFactoryHost may swap in new ones; its setters for the
     * manager and the adapter also attach them to the current recycler view.
     */
    @JvmField var buttonsRecyclerView = RecyclerListView(context)
    @JvmField var buttonsAdapter = ButtonsAdapter(this)
    @JvmField var buttonsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    /**
     * Each page stays null until first use; routerHost's getters create and store it, so one
     * instance serves the sheet for its whole life. The photo page alone is built in init.
     */
    @JvmField var sheetPhotoLayout: ChatAttachAlertPhotoLayout? = null
    @JvmField var sheetLocationLayout: ChatAttachAlertLocationLayout? = null
    @JvmField var pollLayout: ChatAttachAlertPollLayout? = null
    @JvmField var todoLayout: ChatAttachAlertPollLayout? = null
    @JvmField var documentLayout: ChatAttachAlertDocumentLayout? = null
    @JvmField var contactsLayout: ChatAttachAlertContactsLayout? = null
    @JvmField var audioLayout: ChatAttachAlertAudioLayout? = null
    @JvmField var colorsLayout: ChatAttachAlertColorsLayout? = null
    @JvmField var emojiLayout: ChatAttachAlertEmojiLayout? = null
    @JvmField var stickersLayout: ChatAttachAlertEmojiLayout? = null
    @JvmField var restrictedLayout: ChatAttachRestrictedLayout? = null
    @JvmField var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview? = null
    /**
     * First set by the showLayout call at the end of init; code that may run before that reads it
     * through currentLayoutOrNull.
     */
    lateinit var sheetCurrentAttachLayout: AttachAlertLayout
    /** The layout a switch is going to, null when none runs. */
    @JvmField var nextAttachLayout: AttachAlertLayout? = null
    /** The layouts by position: 0 the one shown, 1 the one a switch brings in. */
    @JvmField val layouts = arrayOfNulls<AttachAlertLayout>(2)
    /** Each position's scroll offset, as its layout last reported it. */
    @JvmField var scrollOffsetY: IntArray? = IntArray(2)
    @JvmField var viewChangeAnimator: Any? = null
    /** The layout on screen, as the sheet's views follow it. */
    @JvmField val animatorCurrentVisibleLayout = ReplaceAnimator<AttachAlertLayout> { containerView.invalidate() }
    /**
     * Keyed by bot id; showBotLayout only shows a page already stored here.
     */
    @JvmField val botAttachLayouts = LongSparseArray<AttachAlertLayout>()

    override val attachAlert: ChatAttachAlert get() = this
    override var sheetBaseFragment: BaseFragment? = baseFragment
    /**
     * Without a fragment the sheet uses the account selected in UserConfig.
     */
    override val currentAccount: Int get() = baseFragment?.currentAccount ?: UserConfig.selectedAccount
    /**
     * The id of the chosen button, or the bot's id for a bot page; onButtonClick,
     * openContactsLayout, showBotLayout and the hosts set it.
     */
    override var selectedId: Long = 0
    /**
     * These flags are read only when updateButtons runs, so a caller that changes them afterwards
     * must call updateButtons again to see the row change.
     */
    override var pollsEnabled = true
    override var todoEnabled = false
    override var pollAllowedLayouts = 0
    override var plainTextEnabled = true
    override var photosEnabled = true
    override var videosEnabled = true
    @JvmField var documentsEnabled = true
    @JvmField var musicEnabled = true
    @JvmField var isSoundPicker = false
    @JvmField var isPhotoPicker = false
    @JvmField var maxSelectedPhotos = -1
    @JvmField var allowOrder = true
    @JvmField var sheetCanOpenPreview = true
    /**
     * Set from the view-building code through viewFactoryHost.setSent.
     */
    @JvmField var sent = false
    /**
     * Kept private behind a getter and setter pair, which both AttachButtonsHost and containerHost
     * call.
     */
    private var pollAttach = false
    override fun isPollAttach(): Boolean = pollAttach
    override fun setPollAttach(value: Boolean) { pollAttach = value }
    override var sheetEditingMessageObject: MessageObject? = null
    override var editType = 0
    override var sheetAllowEnterCaption = true
    /**
     * Set once in dismissInternal, so its one-time steps do not repeat; containerHost exposes it
     * read-only.
     */
    @JvmField var isDismissed = false

    // The sheet's own views, built by init through the first commit's container-layout views.
    @JvmField var sheetActionBar: ActionBar? = null
    @JvmField var buttonsRecyclerViewWrapper: FrameLayout? = null
    @JvmField var frameLayout2: FrameLayout? = null
    @JvmField var captionContainer: FrameLayout? = null
    /**
     * Built at once, before init, so containerHost can hand it out; sheetCommentTextView starts as
     * the same object and may be pointed elsewhere through containerHost.
     */
    @JvmField var commentView: EditTextEmoji = EditTextEmoji(context, resourcesProvider)
    @JvmField var sheetCommentTextView: EditTextEmoji? = commentView
    @JvmField var topCommentContainer: FrameLayout? = null
    @JvmField var topCommentTextView: EditTextEmoji? = null
    @JvmField var selectedCountView: View? = null
    @JvmField var bottomFadeView: View? = null
    @JvmField var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable? = null
    @JvmField var fadeView: ChatActivityFadeView? = null
    @JvmField var headerView: FrameLayout? = null
    @JvmField var doneItem: TextView? = null
    @JvmField var selectedView: LinearLayout? = null
    @JvmField var selectedArrowImageView: ImageView? = null
    @JvmField var sheetSelectedTextView: TextView? = null
    @JvmField var mediaPreviewView: LinearLayout? = null
    @JvmField var mediaPreviewTextView: TextView? = null
    @JvmField var selectedMenuItem: ActionBarMenuItem? = null
    @JvmField var searchItem: ActionBarMenuItem? = null
    @JvmField var motionItem: ActionBarMenuItem? = null
    @JvmField var optionsItem: ActionBarMenuItem? = null
    @JvmField var motionIcon: MotionPhotoDrawable? = null
    @JvmField var motionHint: HintView2? = null
    @JvmField var sheetSizeNotifierFrameLayout: SizeNotifierFrameLayout? = null
    @JvmField var messageSendPreview: MessageSendPreview? = null
    @JvmField var mentionContainer: MentionsContainerView? = null
    @JvmField var emojiViewChildBg: BlurredBackgroundDrawable? = null
    @JvmField var captionContainerBg: BlurredBackgroundDrawable? = null
    /**
     * setCaptionAbove compares against this, and containerHost lets helper views read and write
     * it.
     */
    @JvmField var sheetCaptionAbove = false
    /**
     * updateCommentTextViewPosition moves commentView up by this many pixels.
     */
    @JvmField var captionEditTextTopOffset = 0f
    /**
     * Kept alongside containerView's translation by setCurrentPanTranslationY, so the hosts can
     * read it back.
     */
    @JvmField var sheetCurrentPanTranslationY = 0f
    @JvmField var sheetBackgroundPaddingLeft = 0
    @JvmField var botButtonWasVisible = false
    @JvmField var botButtonProgressWasVisible = false
    @JvmField var botMainButtonOffsetY = 0f
    @JvmField var hasOverridenWebviewBackgroundColor = false
    /**
     * Follows the current page's count of picks through updateDoneItemEnabled; containerHost
     * reports it as a progress of 1 or 0.
     */
    @JvmField var sendButtonEnabled = true
    @JvmField val botMainButtonTextView = AnimatedTextView(context)
    @JvmField val botProgressView = RadialProgressView(context, resourcesProvider)
    @JvmField val commentsAnimator = AnimatorSet()
    /**
     * A 12dp bold paint, shared with the helper views through containerHost.
     */
    @JvmField val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = AndroidUtilities.dp(12f).toFloat(); typeface = AndroidUtilities.bold() }
    @JvmField val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * A round rect with a 12dp radius and colour 0, shared with the helper views through both
     * hosts.
     */
    @JvmField val sheetShadowDrawable: Drawable = Theme.createRoundRectDrawable(AndroidUtilities.dp(12f), 0)
    /**
     * A single colour source, starting at 0, that all three blur factories and bottomFadeDrawable
     * are built on.
     */
    @JvmField val iBlur3SourceColor = BlurredBackgroundSourceColor(0)
    @JvmField val iBlur3FactoryLiquidGlass = BlurredBackgroundDrawableViewFactory(iBlur3SourceColor)
    @JvmField val iBlur3FactoryFrostedLiquidGlass = BlurredBackgroundDrawableViewFactory(iBlur3SourceColor)
    @JvmField val iBlur3FactoryFade = BlurredBackgroundDrawableViewFactory(iBlur3SourceColor)
    /** Whether the caption may go above the media, animated as the layouts allow it. */
    @JvmField val animatorToggleCaptionSupported = BoolAnimator(0, object : FactorAnimator.Target {
        // Each step of the factor redraws the caption frame, so it can follow the factor as it
        // moves.
        override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: FactorAnimator?) { frameLayout2?.invalidate() }
    })
    /** The file page's picks go to the chat as documents. */
    @JvmField val documentsDelegate = ChatAttachAlertDocumentLayout.DocumentSelectActivityDelegate { paths, caption, notify, scheduleDate ->
        delegate?.didSelectFiles(paths, caption, notify, scheduleDate)
    }
    /** The music page's picks go to the chat as files. */
    @JvmField val audioSelectDelegate = ChatAttachAlertAudioLayout.AudioSelectDelegate { paths, caption, notify, scheduleDate ->
        delegate?.didSelectFiles(paths, caption, notify, scheduleDate)
    }

    /** The sheet's state as the container-layout views read and change it. */
    @JvmField val containerHost: ContainerLayoutsHost = object : ContainerLayoutsHost {
        // Wraps the lateinit field: reads give null before the first page, and setting null is
        // ignored.
        override var sheetCurrentAttachLayout: AttachAlertLayout?
            get() = currentLayoutOrNull()
            set(value) { if (value != null) this@ChatAttachAlert.sheetCurrentAttachLayout = value }
        // Delegating to a property reference makes every read and write go straight to the sheet's
        // own field, so the host never holds a stale copy.
        override var nextAttachLayout by this@ChatAttachAlert::nextAttachLayout
        override var audioLayout by this@ChatAttachAlert::audioLayout
        override var contactsLayout by this@ChatAttachAlert::contactsLayout
        override val attachAlert: ChatAttachAlert get() = this@ChatAttachAlert
        // Starts as the sheet's containerView; viewFactoryHost.setContainerView replaces it here
        // only, and routerHost.containerView reads this value.
        override var containerView: ViewGroup? = this@ChatAttachAlert.containerView
        override var viewChangeAnimator by this@ChatAttachAlert::viewChangeAnimator
        override val actionBarDrawableColor: Int get() = getThemedColor(Theme.key_dialogBackground)
        override var pollLayout by this@ChatAttachAlert::pollLayout
        override var todoLayout by this@ChatAttachAlert::todoLayout
        override var pollAllowedLayouts: Int
            get() = this@ChatAttachAlert.pollAllowedLayouts
            set(value) { this@ChatAttachAlert.pollAllowedLayouts = value }
        // These values live only in the host object; the sheet itself neither reads nor sets them.
        override var avatarPicker = 0
        override fun isPollAttach() = this@ChatAttachAlert.isPollAttach()
        override fun setPollAttach(value: Boolean) = this@ChatAttachAlert.setPollAttach(value)
        override var captionContainer by this@ChatAttachAlert::captionContainer
        override val commentView: EditTextEmoji get() = this@ChatAttachAlert.commentView
        override var storyMediaPicker = false
        // The size of an attach item, 85dp.
        override var attachItemSize = AndroidUtilities.dp(85f)
        override var bottomFadeDrawable by this@ChatAttachAlert::bottomFadeDrawable
        override var buttonsRecyclerViewWrapper by this@ChatAttachAlert::buttonsRecyclerViewWrapper
        override var headerView by this@ChatAttachAlert::headerView
        override var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor? = null
        override var sheetLocationLayout by this@ChatAttachAlert::sheetLocationLayout
        override var sheetPhotoLayout by this@ChatAttachAlert::sheetPhotoLayout
        override val isDismissed: Boolean get() = this@ChatAttachAlert.isDismissed
        override var doneItem by this@ChatAttachAlert::doneItem
        override var motionHint by this@ChatAttachAlert::motionHint
        override var sheetPhotoPreviewLayout by this@ChatAttachAlert::sheetPhotoPreviewLayout
        override var sheetActionBar by this@ChatAttachAlert::sheetActionBar
        override var captionContainerBg by this@ChatAttachAlert::captionContainerBg
        override val sheetShadowDrawable: Drawable get() = this@ChatAttachAlert.sheetShadowDrawable
        // Setting null is ignored, so the sheet always keeps an adapter.
        override var buttonsAdapter: ButtonsAdapter?
            get() = this@ChatAttachAlert.buttonsAdapter
            set(value) { if (value != null) this@ChatAttachAlert.buttonsAdapter = value }
        override var emojiViewChildBg by this@ChatAttachAlert::emojiViewChildBg
        override var selectedMenuItem by this@ChatAttachAlert::selectedMenuItem
        override var searchItem by this@ChatAttachAlert::searchItem
        override var motionItem by this@ChatAttachAlert::motionItem
        override var sheetCommentTextView by this@ChatAttachAlert::sheetCommentTextView
        override var sheetKeyboardVisible = false
        override val botAttachLayouts: LongSparseArray<*> get() = this@ChatAttachAlert.botAttachLayouts
        override var messageSendPreview by this@ChatAttachAlert::messageSendPreview
        override var mentionContainer by this@ChatAttachAlert::mentionContainer
        override var sheetCurrentSheetAnimationType = 0
        override var sheetSelectedTextView by this@ChatAttachAlert::sheetSelectedTextView
        override var baseSelectedTextViewTranslationY = 0f
        override var previousScrollOffsetY = 0
        // Read live from containerView's top padding rather than stored.
        override val sheetBackgroundPaddingTop: Int get() = this@ChatAttachAlert.containerView.paddingTop
        override var chatActivityEnterViewAnimateFromTop = 0f
        // Reports 1f when sending is enabled and 0f when it is not, with nothing in between.
        override val sendButtonEnabledProgress: Float get() = if (sendButtonEnabled) 1f else 0f
        override var fadeView by this@ChatAttachAlert::fadeView
        override var inBubbleMode = false
        override val textPaint: TextPaint get() = this@ChatAttachAlert.textPaint
        override var sheetCaptionAbove by this@ChatAttachAlert::sheetCaptionAbove
        override var fromScrollY = 0f
        override var toScrollY = 0f
        override var captionEditTextTopOffset by this@ChatAttachAlert::captionEditTextTopOffset
        override val paint: Paint get() = this@ChatAttachAlert.paint
        // Always 0 in this sheet.
        override val emojiPadding: Int get() = 0
        override var frameLayout2 by this@ChatAttachAlert::frameLayout2
        override val exclustionRect = Rect()
        override val exclusionRects = ArrayList<Rect>()
        override var iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode? = null
        override var iBlur3SourceGlass: BlurredBackgroundSourceRenderNode? = null
        override var sheetBackgroundPaddingLeft by this@ChatAttachAlert::sheetBackgroundPaddingLeft
        override var botButtonWasVisible by this@ChatAttachAlert::botButtonWasVisible
        override var openTransitionFinished = false
        override var bottomFadeView by this@ChatAttachAlert::bottomFadeView
        override var topCommentContainer by this@ChatAttachAlert::topCommentContainer
        override var topCommentTextView by this@ChatAttachAlert::topCommentTextView
        override var scrollOffsetY by this@ChatAttachAlert::scrollOffsetY
        // Falls back to 0 when the array is null or the position lies outside it: with two slots,
        // position 2 gives 0.
        override fun getScrollOffsetY(position: Int): Int = scrollOffsetY?.getOrNull(position) ?: 0
        override fun getThemedColor(key: Int): Int = this@ChatAttachAlert.getThemedColor(key)
        override fun updateCommentTextViewPosition() = this@ChatAttachAlert.updateCommentTextViewPosition()
        override fun updateSelectedPosition(select: Int) = this@ChatAttachAlert.updateSelectedPosition(select)
        // A touch outside the sheet dismisses it.
        override fun onDismissWithTouchOutside() = dismiss()
        override fun updateLayout(layout: AttachAlertLayout?, animated: Boolean, scrollTop: Int) = this@ChatAttachAlert.updateLayout(layout, animated, scrollTop)
        override var sheetCurrentPanTranslationY by this@ChatAttachAlert::sheetCurrentPanTranslationY
        override fun checkUi_fadeTopAlpha() = this@ChatAttachAlert.checkUi_fadeTopAlpha()
        override fun setCurrentPanTranslationY(translationY: Float) = this@ChatAttachAlert.setCurrentPanTranslationY(translationY)
        // Redraws the whole sheet container, so any blurred background is drawn again.
        override fun blur3_InvalidateBlur() { this@ChatAttachAlert.containerView.invalidate() }
        override var topBackgroundAnimator: ValueAnimator? = null
    }

    /** The sheet's layouts as the layout-switching code creates, selects and animates them. */
    @JvmField val routerHost: LayoutRouterHost = object : LayoutRouterHost {
        override var sheetCurrentAttachLayout by this@ChatAttachAlert::sheetCurrentAttachLayout
        // Each getter creates the page on first read and stores it. For example, the first music
        // tap builds the audio page and later taps reuse it.
        override var audioLayout: ChatAttachAlertAudioLayout
            get() = this@ChatAttachAlert.audioLayout ?: ChatAttachAlertAudioLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.audioLayout = it }
            set(value) { this@ChatAttachAlert.audioLayout = value }
        override var colorsLayout: ChatAttachAlertColorsLayout
            get() = this@ChatAttachAlert.colorsLayout ?: ChatAttachAlertColorsLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.colorsLayout = it }
            set(value) { this@ChatAttachAlert.colorsLayout = value }
        override var contactsLayout: ChatAttachAlertContactsLayout
            get() = this@ChatAttachAlert.contactsLayout ?: ChatAttachAlertContactsLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.contactsLayout = it }
            set(value) { this@ChatAttachAlert.contactsLayout = value }
        // Never null here: when no switch runs, it gives the current page.
        override var nextAttachLayout: AttachAlertLayout
            get() = this@ChatAttachAlert.nextAttachLayout ?: this@ChatAttachAlert.sheetCurrentAttachLayout
            set(value) { this@ChatAttachAlert.nextAttachLayout = value }
        override var pollLayout: ChatAttachAlertPollLayout
            get() = this@ChatAttachAlert.pollLayout ?: ChatAttachAlertPollLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.pollLayout = it }
            set(value) { this@ChatAttachAlert.pollLayout = value }
        override val sheetPhotoLayout: ChatAttachAlertPhotoLayout
            get() = this@ChatAttachAlert.sheetPhotoLayout ?: ChatAttachAlertPhotoLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.sheetPhotoLayout = it }
        override val sheetLocationLayout: ChatAttachAlertLocationLayout
            get() = this@ChatAttachAlert.sheetLocationLayout ?: ChatAttachAlertLocationLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.sheetLocationLayout = it }
        // Created here on first read, or replaced, including with null, through
        // setDocumentLayoutValue.
        override val sheetDocumentLayout: ChatAttachAlertDocumentLayout
            get() = documentLayout ?: ChatAttachAlertDocumentLayout(this@ChatAttachAlert, context).also { documentLayout = it }
        override var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview
            get() = this@ChatAttachAlert.sheetPhotoPreviewLayout ?: ChatAttachAlertPhotoLayoutPreview(this@ChatAttachAlert, context).also { this@ChatAttachAlert.sheetPhotoPreviewLayout = it }
            set(value) { this@ChatAttachAlert.sheetPhotoPreviewLayout = value }
        override var viewChangeAnimator by this@ChatAttachAlert::viewChangeAnimator
        override val todoLayout: ChatAttachAlertPollLayout
            get() = this@ChatAttachAlert.todoLayout ?: ChatAttachAlertPollLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.todoLayout = it }
        override val stickersLayout: ChatAttachAlertEmojiLayout
            get() = this@ChatAttachAlert.stickersLayout ?: ChatAttachAlertEmojiLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.stickersLayout = it }
        override val emojiLayout: ChatAttachAlertEmojiLayout
            get() = this@ChatAttachAlert.emojiLayout ?: ChatAttachAlertEmojiLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.emojiLayout = it }
        override val commentsAnimator: AnimatorSet get() = this@ChatAttachAlert.commentsAnimator
        override var restrictedLayout: ChatAttachRestrictedLayout
            get() = this@ChatAttachAlert.restrictedLayout ?: ChatAttachRestrictedLayout(this@ChatAttachAlert, context).also { this@ChatAttachAlert.restrictedLayout = it }
            set(value) { this@ChatAttachAlert.restrictedLayout = value }
        // The non-null getters for the fade views, the button wrapper and the action bar rely on
        // init having built them; reads after construction find them set.
        override val bottomFadeView: View get() = this@ChatAttachAlert.bottomFadeView!!
        override val botMainButtonTextView: AnimatedTextView get() = this@ChatAttachAlert.botMainButtonTextView
        override var botMainButtonOffsetY by this@ChatAttachAlert::botMainButtonOffsetY
        override val botProgressView: RadialProgressView get() = this@ChatAttachAlert.botProgressView
        override val buttonsRecyclerView: RecyclerListView get() = this@ChatAttachAlert.buttonsRecyclerView
        override val buttonsRecyclerViewWrapper: FrameLayout get() = this@ChatAttachAlert.buttonsRecyclerViewWrapper!!
        override val fadeView: ChatActivityFadeView get() = this@ChatAttachAlert.fadeView!!
        override val sheetCurrentPanTranslationY: Float get() = this@ChatAttachAlert.sheetCurrentPanTranslationY
        override val sheetShadowDrawable: Drawable get() = this@ChatAttachAlert.sheetShadowDrawable
        // Requires the chat to have set delegate before this is read.
        override val sheetAttachDelegate: ChatAttachViewDelegate get() = delegate!!
        override val sheetAllowEnterCaption: Boolean get() = this@ChatAttachAlert.sheetAllowEnterCaption
        // Requires sheetEditingMessageObject to be set before this is read, so it suits only
        // editing flows.
        override val sheetEditingMessageObject: MessageObject get() = this@ChatAttachAlert.sheetEditingMessageObject!!
        override val sheetCanOpenPreview: Boolean get() = this@ChatAttachAlert.sheetCanOpenPreview
        override val sheetCaptionAbove: Boolean get() = this@ChatAttachAlert.sheetCaptionAbove
        override val sheetDocumentsDelegate get() = documentsDelegate
        override val sheetAudioSelectDelegate get() = audioSelectDelegate
        override val sheetActionBar: ActionBar get() = this@ChatAttachAlert.sheetActionBar!!
        // Uses the sheet's resources provider when it is a ThemeDelegate; otherwise it creates one
        // and stores it as the provider, so later reads of attachResourcesProvider return that new
        // delegate.
        override val sheetParentThemeDelegate: ThemeDelegate get() = this@ChatAttachAlert.resourcesProvider as? ThemeDelegate ?: ThemeDelegate().also { this@ChatAttachAlert.resourcesProvider = it }
        override val isSoundPicker: Boolean get() = this@ChatAttachAlert.isSoundPicker
        override val animatorToggleCaptionSupported: BoolAnimator get() = this@ChatAttachAlert.animatorToggleCaptionSupported
        override val documentsEnabled: Boolean get() = this@ChatAttachAlert.documentsEnabled
        override val plainTextEnabled: Boolean get() = this@ChatAttachAlert.plainTextEnabled
        override val musicEnabled: Boolean get() = this@ChatAttachAlert.musicEnabled
        override val isPhotoPicker: Boolean get() = this@ChatAttachAlert.isPhotoPicker
        override val attachAlert: ChatAttachAlert get() = this@ChatAttachAlert
        override val ATTACH_ALERT_LAYOUT_TRANSLATION: Property<View, Float?> get() = ChatAttachAlert.ATTACH_ALERT_LAYOUT_TRANSLATION
        // Requires a fragment: either the one passed in, or one set later through
        // sheetBaseFragment.
        override val sheetBaseFragment: BaseFragment get() = this@ChatAttachAlert.sheetBaseFragment!!
        override val context: Context get() = this@ChatAttachAlert.context
        // Reads containerHost's copy, which may differ from BottomSheet's own containerView after
        // viewFactoryHost replaces it.
        override val containerView: ViewGroup get() = containerHost.containerView!!
        override val selectedView: LinearLayout? get() = this@ChatAttachAlert.selectedView
        override val layouts: Array<AttachAlertLayout?> get() = this@ChatAttachAlert.layouts
        override val isPollAttach: Boolean get() = this@ChatAttachAlert.isPollAttach()
        override val forceDarkTheme: Boolean get() = this@ChatAttachAlert.forceDarkTheme
        override fun getThemedColor(key: Int): Int = this@ChatAttachAlert.getThemedColor(key)
        override val mediaPreviewView: LinearLayout? get() = this@ChatAttachAlert.mediaPreviewView
        override fun updateDoneItemEnabled() = this@ChatAttachAlert.updateDoneItemEnabled()
        override fun setBotButtonWasVisible(value: Boolean) { botButtonWasVisible = value }
        override fun setBotButtonProgressWasVisible(value: Boolean) { botButtonProgressWasVisible = value }
        override fun setTypeButtonsAvailable(visible: Boolean) = this@ChatAttachAlert.setTypeButtonsAvailable(visible)
        override fun setCaptionAbove(captionAbove: Boolean, animated: Boolean) = this@ChatAttachAlert.setCaptionAbove(captionAbove, animated)
        override val maxSelectedPhotos: Int get() = this@ChatAttachAlert.maxSelectedPhotos
        override val currentAccount: Int get() = this@ChatAttachAlert.currentAccount
        override var selectedId: Long
            get() = this@ChatAttachAlert.selectedId
            set(value) { this@ChatAttachAlert.selectedId = value }
        override val botAttachLayouts: LongSparseArray<*> get() = this@ChatAttachAlert.botAttachLayouts
        override val animatorCurrentVisibleLayout: ReplaceAnimator<*> get() = this@ChatAttachAlert.animatorCurrentVisibleLayout
        override var hasOverridenWebviewBackgroundColor by this@ChatAttachAlert::hasOverridenWebviewBackgroundColor
        override val iBlur3SourceColor: BlurredBackgroundSourceColor get() = this@ChatAttachAlert.iBlur3SourceColor
        override fun updateSelectedPosition(position: Int) = this@ChatAttachAlert.updateSelectedPosition(position)
        override fun updateLayout(layout: AttachAlertLayout, animated: Boolean, top: Int) = this@ChatAttachAlert.updateLayout(layout, animated, top)
        override fun setDocumentLayoutValue(newLayout: ChatAttachAlertDocumentLayout?) { documentLayout = newLayout }
        override val iBlur3FactoryLiquidGlass: BlurredBackgroundDrawableViewFactory get() = this@ChatAttachAlert.iBlur3FactoryLiquidGlass
        // Requires the offsets array to be non-null; containerHost can set it to null.
        override val scrollOffsetY: IntArray get() = this@ChatAttachAlert.scrollOffsetY!!
    }

    /** The sheet's views as the view-building code reads and sets them. */
    @JvmField val viewFactoryHost: ViewFactoryHost = object : ViewFactoryHost {
        // BottomSheet's container view, passed to the view-building code as it is.
        override fun getContainer(): BottomSheet.ContainerView = container
        override fun getContext(): Context = this@ChatAttachAlert.context
        override fun getThemedColor(colorKey: Int): Int = this@ChatAttachAlert.getThemedColor(colorKey)
        override fun getCurrentAccount(): Int = currentAccount
        override fun getShowingFromDialog(): Boolean = showingFromDialog
        override fun getIBlur3FactoryLiquidGlass() = iBlur3FactoryLiquidGlass
        override fun getIBlur3FactoryFrostedLiquidGlass() = iBlur3FactoryFrostedLiquidGlass
        override fun getIBlur3FactoryFade() = iBlur3FactoryFade
        override fun getHeaderView(): FrameLayout? = headerView
        override fun setHeaderView(headerView: FrameLayout?) { this@ChatAttachAlert.headerView = headerView }
        override fun setMediaPreviewTextView(mediaPreviewTextView: TextView?) { this@ChatAttachAlert.mediaPreviewTextView = mediaPreviewTextView }
        override fun setMediaPreviewView(mediaPreviewTextView: LinearLayout?) { mediaPreviewView = mediaPreviewTextView }
        override fun setSelectedMenuItem(selectedItem: ActionBarMenuItem?) { selectedMenuItem = selectedItem }
        override fun setDoneItem(doneItem: TextView?) { this@ChatAttachAlert.doneItem = doneItem }
        override fun getContainerView(): ViewGroup? = containerHost.containerView
        override fun setContainerView(containerView: ViewGroup?) { containerHost.containerView = containerView }
        override fun setSelectedView(selectedView: LinearLayout?) { this@ChatAttachAlert.selectedView = selectedView }
        override fun setSelectedArrowImageView(selectedView: ImageView?) { selectedArrowImageView = selectedView }
        override fun getSheetSelectedTextView(): TextView? = sheetSelectedTextView
        override fun setSheetSelectedTextView(sheetSelectedTextView: TextView?) { this@ChatAttachAlert.sheetSelectedTextView = sheetSelectedTextView }
        override fun getSheetSizeNotifierFrameLayout(): SizeNotifierFrameLayout? = sheetSizeNotifierFrameLayout
        override fun setSheetSizeNotifierFrameLayout(sheetSizeNotifierFrameLayout: SizeNotifierFrameLayout) { this@ChatAttachAlert.sheetSizeNotifierFrameLayout = sheetSizeNotifierFrameLayout }
        override fun getSheetAttachDelegate(): ChatAttachViewDelegate? = delegate
        override fun getSheetBaseFragment(): BaseFragment? = sheetBaseFragment
        override fun getSheetBackgroundPaddingLeft(): Int = sheetBackgroundPaddingLeft
        override fun getAllowOrder(): Boolean = allowOrder
        // This sheet offers no custom sticker handler and is never in sticker mode.
        override fun getCustomStickerHandler(): Utilities.Callback2<TLRPC.Document, Boolean?>? = null
        override fun getSheetIsStickerMode(): Boolean = false
        override fun getAvatarPicker(): Int = containerHost.avatarPicker
        override fun getMaxSelectedPhotos(): Int = maxSelectedPhotos
        // A null recycler view is ignored, so the sheet keeps the one it had.
        override fun setButtonsRecyclerView(buttonsRecyclerView: RecyclerListView?) { if (buttonsRecyclerView != null) this@ChatAttachAlert.buttonsRecyclerView = buttonsRecyclerView }
        override fun setButtonsRecyclerViewWrapper(buttonsRecyclerViewWrapper: FrameLayout?) { this@ChatAttachAlert.buttonsRecyclerViewWrapper = buttonsRecyclerViewWrapper }
        @Suppress("UNCHECKED_CAST")
        override fun getLayouts(): Array<AttachAlertLayout> = layouts as Array<AttachAlertLayout>
        override fun getSheetCurrentAttachLayout(): AttachAlertLayout? = currentLayoutOrNull()
        // Goes through containerHost, so setting null leaves the current page as it was.
        override fun setSheetCurrentAttachLayout(sheetCurrentAttachLayout: AttachAlertLayout?) { containerHost.sheetCurrentAttachLayout = sheetCurrentAttachLayout }
        override fun getSheetPhotoLayout(): ChatAttachAlertPhotoLayout? = sheetPhotoLayout
        override fun setSheetPhotoLayout(sheetPhotoLayout: ChatAttachAlertPhotoLayout?) { this@ChatAttachAlert.sheetPhotoLayout = sheetPhotoLayout }
        override fun getOptionsItem(): ActionBarMenuItem? = optionsItem
        override fun setOptionsItem(optionsItem: ActionBarMenuItem?) { this@ChatAttachAlert.optionsItem = optionsItem }
        override fun setTopCommentContainer(topCommentContainer: FrameLayout?) { this@ChatAttachAlert.topCommentContainer = topCommentContainer }
        override fun getAttachAlert(): ChatAttachAlert = this@ChatAttachAlert
        // Besides storing the new manager or adapter, attaches it to the current buttons recycler
        // view.
        override fun setButtonsLayoutManager(buttonsLayoutManager: LinearLayoutManager) { this@ChatAttachAlert.buttonsLayoutManager = buttonsLayoutManager; buttonsRecyclerView.layoutManager = buttonsLayoutManager }
        override fun setButtonsAdapter(buttonsAdapter: ButtonsAdapter) { this@ChatAttachAlert.buttonsAdapter = buttonsAdapter; buttonsRecyclerView.adapter = buttonsAdapter }
        override fun setMotionItem(motionItem: ActionBarMenuItem?) { this@ChatAttachAlert.motionItem = motionItem }
        override fun setMotionIcon(motionIcon: MotionPhotoDrawable?) { this@ChatAttachAlert.motionIcon = motionIcon }
        // Shows or hides the motion hint; when no hint exists it does nothing.
        override fun showMotionHint(show: Boolean) { motionHint?.visibility = if (show) View.VISIBLE else View.GONE }
        // Re-runs onShow(null) on the preview page only while that page is current; otherwise it
        // does nothing.
        override fun updatePhotoPreview(animated: Boolean) { sheetPhotoPreviewLayout?.takeIf { it === currentLayoutOrNull() }?.onShow(null) }
        override fun updateMotionItem(animated: Boolean) { motionIcon?.invalidateSelf() }
        // This sheet counts no messages beyond its picks.
        override fun getAdditionalMessagesCount(): Int = 0
        override fun updateDoneItemEnabled() = this@ChatAttachAlert.updateDoneItemEnabled()
        override fun setFadeView(fadeView: ChatActivityFadeView?) { this@ChatAttachAlert.fadeView = fadeView }
        override fun dismiss() = this@ChatAttachAlert.dismiss()
        override fun setSelectedId(selectedId: Long) { this@ChatAttachAlert.selectedId = selectedId }
        override fun getSearchItem(): ActionBarMenuItem? = searchItem
        override fun getSheetPhotoPreviewLayout(): ChatAttachAlertPhotoLayoutPreview? = sheetPhotoPreviewLayout
        override fun getForceDarkTheme(): Boolean = forceDarkTheme
        override fun getSheetActionBar(): ActionBar = sheetActionBar!!
        override fun setSheetActionBar(sheetActionBar: ActionBar) { this@ChatAttachAlert.sheetActionBar = sheetActionBar }
        override fun setSearchItem(searchItem: ActionBarMenuItem?) { this@ChatAttachAlert.searchItem = searchItem }
        override fun setSent(sent: Boolean) { this@ChatAttachAlert.sent = sent }
        override fun updateSelectedPosition(position: Int) = this@ChatAttachAlert.updateSelectedPosition(position)
    }

    init {
        // A vertical stack from top to bottom: action bar, page container, caption row, button
        // row.
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // The container-layout views of the first commit, each reading the sheet through [containerHost].
        val actionBar = ChatAttachAlertActionBarContainer(containerHost, context, resourcesProvider)
        // The action bar starts hidden at 48dp tall, and checkUi_fadeTopAlpha keeps the top fade
        // shown while it stays hidden.
        actionBar.visibility = View.GONE
        sheetActionBar = actionBar
        root.addView(actionBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f)))
        // The fade views are only built here; showLayout adds them to the page container over each
        // page.
        fadeView = ChatActivityFadeView(context, resourcesProvider)
        bottomFadeDrawable = BlurredBackgroundWithFadeDrawable(iBlur3SourceColor)
        bottomFadeView = ChatAttachAlertBottomFadeView(containerHost, context)
        // The page container has a fixed height of 360dp.
        root.addView(layoutContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(360f)))
        // The caption under the picked media: the field in its container, the count of picked items at its end.
        val captionFrame = ChatAttachAlertCaptionFrameLayout(containerHost, context)
        frameLayout2 = captionFrame
        val caption = ChatAttachAlertCaptionContainer(containerHost, context)
        captionContainer = caption
        commentView.getEditText().hint = LocaleController.getString(R.string.AddCaption)
        // The 40dp right margin keeps the field off the end of the row, where the count view sits
        // (42 by 24dp, 8dp from the edge).
        caption.addView(commentView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL).also { it.rightMargin = AndroidUtilities.dp(40f) })
        captionFrame.addView(caption, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        val countView = ChatAttachAlertSelectedCountView(containerHost, context)
        selectedCountView = countView
        captionFrame.addView(countView, FrameLayout.LayoutParams(AndroidUtilities.dp(42f), AndroidUtilities.dp(24f), Gravity.RIGHT or Gravity.CENTER_VERTICAL).also { it.rightMargin = AndroidUtilities.dp(8f) })
        // Hidden until updateSelectedPosition sees picks on the current page.
        captionFrame.visibility = View.GONE
        root.addView(captionFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // The manager and adapter are attached before the list goes into its wrapper;
        // viewFactoryHost may replace both later.
        buttonsRecyclerView.layoutManager = buttonsLayoutManager
        buttonsRecyclerView.adapter = buttonsAdapter
        val wrapper = ChatAttachAlertButtonsWrapper(containerHost, context)
        buttonsRecyclerViewWrapper = wrapper
        wrapper.addView(buttonsRecyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        root.addView(wrapper, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56f)).also { it.gravity = Gravity.CENTER_HORIZONTAL })
        setCustomView(root)
        setApplyTopPadding(false)
        // Fills the row from the flags' default values.
        updateButtons()
        // The photo page is built eagerly and shown here, so sheetCurrentAttachLayout is set when
        // init returns. This must come after fadeView and bottomFadeView are built, since
        // showLayout adds them to the container.
        sheetPhotoLayout = ChatAttachAlertPhotoLayout(this, context)
        showLayout(sheetPhotoLayout!!)
    }

    /**
     * Checks the lateinit field, so callers get null instead of an exception before the first
     * showLayout.
     */
    private fun currentLayoutOrNull(): AttachAlertLayout? = if (this::sheetCurrentAttachLayout.isInitialized) sheetCurrentAttachLayout else null

    /** The caption typed under the picked media, null when blank. */
    fun getCaption(): CharSequence? = commentView.fieldText?.takeIf { it.isNotBlank() }?.toString()

    /** Rebuilds the button row from what the chat allows. */
    fun updateButtons() {
        // Rebuilds the whole row in a fixed order; location and contact are always present. For
        // example, with photos and polls off, the row is file, music, location, contact.
        buttonsAdapter.buttons.clear()
        if (photosEnabled) buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_CAMERA, LocaleController.getString(R.string.ChatCamera)))
        if (photosEnabled) buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_GALLERY, LocaleController.getString(R.string.ChatGallery)))
        if (documentsEnabled) buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_FILE, LocaleController.getString(R.string.ChatDocument)))
        if (musicEnabled) buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_MUSIC, LocaleController.getString(R.string.ChatMusic)))
        buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_LOCATION, LocaleController.getString(R.string.ChatLocation)))
        if (pollsEnabled) buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_POLL, LocaleController.getString(R.string.Poll)))
        buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_CONTACT, LocaleController.getString(R.string.AttachContact)))
        // Rebinds every button, as the list was replaced wholesale.
        buttonsAdapter.notifyDataSetChanged()
    }

    /**
     * The device's camera takes a photo for the chat: the sheet closes, and the photo (at the chat's
     * current picture path) opens in the chat's editor when the camera gives it back.
     */
    private fun openCamera() {
        (baseFragment as? org.sylelin.ui.ChatActivity)?.mediaSendZone?.openCamera()
    }

    /** A tap on a button of the row: shows its layout. */
    fun onButtonClick(id: Int) {
        // Gallery, file, music, location and poll resolve to pages through routerHost, created on
        // the first tap. Contact and camera take their own paths and return early; an unknown id
        // does nothing.
        val layout = when (id) {
            BUTTON_GALLERY -> routerHost.sheetPhotoLayout
            BUTTON_FILE -> routerHost.sheetDocumentLayout
            BUTTON_MUSIC -> routerHost.audioLayout
            BUTTON_LOCATION -> routerHost.sheetLocationLayout
            BUTTON_POLL -> routerHost.pollLayout
            BUTTON_CONTACT -> { openContactsLayout(); return }
            // The camera leaves selectedId and the shown page as they were.
            BUTTON_CAMERA -> { openCamera(); return }
            else -> return
        }
        // Set before showLayout, so the refresh of the buttons inside it already runs with the new
        // id.
        selectedId = id.toLong()
        showLayout(layout)
    }

    /** Puts [layout] in the sheet in place of the current one. */
    fun showLayout(layout: AttachAlertLayout) {
        // Showing the page already current does nothing, so a repeat tap does not re-run onShow.
        val previous = currentLayoutOrNull()
        if (previous === layout) return
        // While the old page's onHide runs, nextAttachLayout and position 1 point to the incoming
        // page.
        nextAttachLayout = layout
        layouts[1] = layout
        previous?.onHide()
        // The page is added first, then fadeView over it, then the 48dp bottomFadeView along its
        // bottom edge; the order of addition sets the drawing order.
        layoutContainer.removeAllViews()
        layoutContainer.addView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        layoutContainer.addView(fadeView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        layoutContainer.addView(bottomFadeView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f), Gravity.BOTTOM))
        // Once swapped in, the page is current and sits at position 0; position 1 and
        // nextAttachLayout are cleared, as no switch is running.
        sheetCurrentAttachLayout = layout
        layouts[0] = layout
        layouts[1] = null
        nextAttachLayout = null
        // Moves the visible-layout animator to the new page without animation.
        animatorCurrentVisibleLayout.replace(layout, false)
        // Runs after the state is updated, so the page sees itself as current and gets the page it
        // replaced.
        layout.onShow(previous)
        // Only buttons currently on screen are refreshed, each with animation.
        for (i in 0 until buttonsRecyclerView.childCount) (buttonsRecyclerView.getChildAt(i) as? AttachButton)?.updateCheckedState(true)
        // Records a scroll offset of 0 at position 0, which also runs updateSelectedPosition for
        // the caption row and the done item.
        updateLayout(layout, false, 0)
    }

    /**
     * Shows bot [botId]'s attach page once one is built for it (the bot web view component builds them,
     * with [startCommand]); without one the sheet stays on its page.
     */
    fun showBotLayout(botId: Long, startCommand: String?, showJustAddedBulletin: Boolean, animated: Boolean) {
        // When no page is stored for botId, nothing changes, not even selectedId.
        val layout = botAttachLayouts[botId] ?: return
        selectedId = botId
        showLayout(layout)
    }

    fun openContactsLayout() {
        // Uses the contact button's id, so the contact button shows as the chosen one.
        selectedId = BUTTON_CONTACT.toLong()
        showLayout(routerHost.contactsLayout)
    }

    /**
     * [layout] reports its content moved to [scrollTop]: the sheet keeps the offset for its position
     * and brings the caption row and its count in line with the layout's picks.
     */
    fun updateLayout(layout: AttachAlertLayout?, animated: Boolean, scrollTop: Int) {
        // A null layout, or one in neither position, is ignored.
        val position = layouts.indexOf(layout ?: return)
        if (position < 0) return
        // Negative offsets are stored as 0; for example a scrollTop of -30 stores 0. Only position
        // 0, the shown page, updates the caption row and the done item.
        scrollOffsetY?.set(position, maxOf(0, scrollTop))
        if (position == 0) updateSelectedPosition(0)
    }

    /** The layout at [position] became the one the sheet's header and caption follow. */
    fun updateSelectedPosition(position: Int) {
        // An empty or out-of-range position does nothing.
        val layout = layouts.getOrNull(position) ?: return
        // For example, a gallery page with 2 picks and captions allowed shows the caption row; the
        // poll page never does, whatever its count.
        val picked = layout.getSelectedItemsCount()
        // The caption row shows while the layout holds picked items that take a caption.
        frameLayout2?.visibility = if (picked > 0 && sheetAllowEnterCaption && layout !== pollLayout) View.VISIBLE else View.GONE
        // The count view redraws to show the new number.
        selectedCountView?.invalidate()
        updateDoneItemEnabled()
        checkUi_fadeTopAlpha()
    }

    /** A layout's picks changed. */
    fun onSelectedItemsChanged(layout: AttachAlertLayout) = updateLayout(layout, true, scrollOffsetY?.getOrNull(layouts.indexOf(layout)) ?: 0)

    fun updateDoneItemEnabled() {
        // With no current page the count is 0, so sending stays disabled.
        val enabled = (currentLayoutOrNull()?.getSelectedItemsCount() ?: 0) > 0
        sendButtonEnabled = enabled
        doneItem?.isEnabled = enabled
    }

    fun updateCommentTextViewPosition() {
        // Moves the field up by the offset: an offset of 12 gives a translationY of -12.
        commentView.translationY = -captionEditTextTopOffset
    }

    /** The top fade shows while no action bar covers the top of the layout. */
    fun checkUi_fadeTopAlpha() {
        // The action bar hides the top fade only when it is visible with alpha above 0. A visible
        // bar at alpha 0, or no bar at all, keeps the fade at 1.
        fadeView?.topAlpha = if (sheetActionBar?.visibility == View.VISIBLE && (sheetActionBar?.alpha ?: 0f) > 0f) 0f else 1f
    }

    fun setCurrentPanTranslationY(translationY: Float) {
        // The value is stored for the hosts and also applied to the sheet container.
        sheetCurrentPanTranslationY = translationY
        containerView.translationY = translationY
    }

    fun setTypeButtonsAvailable(visible: Boolean) {
        // GONE removes the row from the layout rather than only hiding it.
        buttonsRecyclerViewWrapper?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Puts the caption row above the layout's media ([captionAbove]) or under it. */
    fun setCaptionAbove(captionAbove: Boolean, animated: Boolean) {
        // No change when the caption row is already on that side.
        if (sheetCaptionAbove == captionAbove) return
        sheetCaptionAbove = captionAbove
        // Without a caption frame, or without a parent for it, only the flag changes.
        val frame = frameLayout2 ?: return
        val root = frame.parent as? ViewGroup ?: return
        root.removeView(frame)
        // The index is taken after removal. With rows action bar, page container, caption row,
        // button row, removing the caption row leaves the page container at 1: inserting at 1 puts
        // the caption row above it, and inserting at 2 puts it below.
        root.addView(frame, if (captionAbove) root.indexOfChild(layoutContainer) else root.indexOfChild(layoutContainer) + 1)
    }

    /** Closes the sheet; [animated] is kept for its callers, the sheet closes at once. */
    fun dismiss(animated: Boolean) = dismiss()

    override fun applyAttachButtonColors(parent: View?) {
        // Black when the dark theme is forced, otherwise the dialog background colour; a null
        // parent is ignored.
        parent?.setBackgroundColor(if (forceDarkTheme) Color.BLACK else getThemedColor(Theme.key_dialogBackground))
    }

    /**
     * Forwards the permission result to the permissions router unchanged.
     */
    fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray?) =
        this.permissions.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)

    fun onActivityResultFragment(requestCode: Int, data: Intent?, currentPicturePath: String?) {
        // The file-pick code goes to the document page, if one exists; the poll-file code goes to
        // the router's poll picker; any other code goes to the router with the picture path.
        if (requestCode == ChatAttachAlertDocumentLayout.REQUEST_PICK_FILE) documentLayout?.onActivityResultFragment(data)
        else if (requestCode == ChatAttachAlertPollLayout.REQUEST_POLL_FILE) permissions.onPollAttachFilePicker(data)
        else permissions.onActivityResultFragment(requestCode, data, currentPicturePath)
    }

    /** Called when closing starts, before the sheet leaves the screen. */
    open fun onDismissAnimationStart() {}

    /** Whether the sheet's window takes the keyboard focus; without it the chat's field may take it back. */
    fun setFocusable(focusable: Boolean) {
        // With no window, neither call runs.
        val flag = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        if (focusable) window?.clearFlags(flag) else window?.addFlags(flag)
    }

    override fun dismissInternal() {
        // onDismissAnimationStart and the current page's onHide run on the first call only; the
        // superclass runs on every call.
        if (!isDismissed) {
            isDismissed = true
            onDismissAnimationStart()
            // Guarded in case the sheet is dismissed before any page was set.
            if (this::sheetCurrentAttachLayout.isInitialized) sheetCurrentAttachLayout.onHide()
        }
        super.dismissInternal()
    }

    companion object {
        /**
         * The row's order comes from updateButtons, not from these values, which are neither
         * contiguous nor in row order.
         */
        const val BUTTON_CAMERA = 0
        const val BUTTON_GALLERY = 1
        const val BUTTON_FILE = 4
        const val BUTTON_MUSIC = 3
        const val BUTTON_LOCATION = 6
        const val BUTTON_POLL = 9
        const val BUTTON_CONTACT = 5

        /** A layout's vertical translation, for animators that move the sheet's layouts. */
        @JvmField val ATTACH_ALERT_LAYOUT_TRANSLATION: Property<View, Float?> = object : Property<View, Float?>(Float::class.java, "translationY") {
            override fun get(view: View): Float = view.translationY
            // A null value sets 0, and when the view is a page, its sheet's container is redrawn
            // to follow the move.
            override fun set(view: View, value: Float?) {
                view.translationY = value ?: 0f
                ((view as? AttachAlertLayout)?.parentAlert)?.containerView?.invalidate()
            }
        }
    }
}
