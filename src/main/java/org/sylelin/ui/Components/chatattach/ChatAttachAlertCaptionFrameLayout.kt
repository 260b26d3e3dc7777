package org.sylelin.ui.Components.chatattach

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import java.util.ArrayList

import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertAudioLayout
import org.sylelin.ui.Components.ChatAttachAlertContactsLayout
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayoutPreview
import org.sylelin.ui.Components.ChatAttachAlertPollLayout
import org.sylelin.ui.Components.CubicBezierInterpolator
import org.sylelin.ui.Components.EditTextEmoji
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.blur3.BlurredBackgroundWithFadeDrawable
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.MessageSendPreview

/**
 * Caption container frame that implements ContainerLayoutsHost by forwarding every property and
 * call to host, so this view keeps none of that state itself. All offsets, animators and view
 * references read here belong to host and are shared with any other view using the same host.
 */
class ChatAttachAlertCaptionFrameLayout(private val host: ContainerLayoutsHost, context: Context) :
    FrameLayout(context), ContainerLayoutsHost {
    /**
     * Alpha changes must redraw, because onDraw skips all work while the caption container is
     * fully transparent.
     */
    override fun setAlpha(value: Float) {
        super.setAlpha(value)
        invalidate()
    }

    /**
     * Runs the one-shot slide of the caption when chatActivityEnterViewAnimateFromTop has been
     * set. Every early return leaves that value as it is, so a pending slide can still start on a
     * later draw.
     */
    override fun onDraw(canvas: Canvas) {
        val captionContainer = captionContainer
        // A missing caption container counts as alpha 0, so nothing is animated until it exists
        // and is visible.
        if ((captionContainer?.alpha ?: 0f) <= 0f) {
            return
        }
        val frame = frameLayout2
        // Zero means no slide is pending. The value is reset to 0 at the end of this method, so
        // each request starts at most one animation.
        if (chatActivityEnterViewAnimateFromTop == 0f) {
            return
        }
        // With a missing frame its top counts as 0. Then both sides are equal and no animation
        // starts, even though a slide is pending.
        if (chatActivityEnterViewAnimateFromTop == (frame?.top
                ?: 0) + chatActivityEnterViewAnimateFromTop
        ) {
            return
        }
        // Cancel any running slide first so two animators don't write captionEditTextTopOffset at
        // once.
        if (topBackgroundAnimator != null) {
            topBackgroundAnimator!!.cancel()
        }
        // Slide the caption from its previous position back to zero offset
        captionEditTextTopOffset =
            chatActivityEnterViewAnimateFromTop - ((frame?.top ?: 0) + captionEditTextTopOffset)
        // The slide runs from the computed start offset to 0. For example, a request value of 500
        // with frame top 420 and current offset 0 gives a start of 80, which falls to 0 over 200
        // ms.
        val animator = ValueAnimator.ofFloat(captionEditTextTopOffset, 0f)
        // Each frame updates the shared offset and invalidates the caption container, the frame
        // and this view, because dispatchDraw clips with this offset.
        animator.addUpdateListener { animation: ValueAnimator ->
            captionEditTextTopOffset = animation.animatedValue as Float
            getCaptionContainer()?.invalidate()
            frame?.invalidate()
            invalidate()
        }
        animator.setInterpolator(CubicBezierInterpolator.DEFAULT)
        animator.setDuration(200)
        // The animator is stored on host so a later slide, or other code sharing the host, can
        // cancel it.
        topBackgroundAnimator = animator
        animator.start()
        // Clearing the request straight after starting keeps a second onDraw from starting the
        // slide again.
        chatActivityEnterViewAnimateFromTop = 0f
    }

    /**
     * Children are clipped above captionEditTextTopOffset, so content moved up during the slide
     * stays hidden until the offset returns to 0.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // The Kotlin parameter type is non-null, so this check always passes. save() and restore()
        // still pair up around the clip.
        if (canvas != null) {
            canvas.save()
        }
        canvas.clipRect(
            0f,
            captionEditTextTopOffset,
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    /**
     * The accessors below only read or write the matching host property, with no checks or copies.
     * Nullability follows the interface: a getter declared non-null but backed by an unset host
     * value fails when it is read.
     */
    override fun getIBlur3SourceGlass(): BlurredBackgroundSourceRenderNode {
        return host.iBlur3SourceGlass
    }

    override fun setIBlur3SourceGlass(node: BlurredBackgroundSourceRenderNode) {
        host.iBlur3SourceGlass = node
    }

    override fun getIBlur3SourceGlassFrosted(): BlurredBackgroundSourceRenderNode {
        return host.iBlur3SourceGlassFrosted
    }

    override fun setIBlur3SourceGlassFrosted(node: BlurredBackgroundSourceRenderNode) {
        host.iBlur3SourceGlassFrosted = node
    }

    override fun getBottomFadeDrawable(): BlurredBackgroundWithFadeDrawable {
        return host.bottomFadeDrawable
    }

    override fun setBottomFadeDrawable(bottomFadeDrawable: BlurredBackgroundWithFadeDrawable) {
        host.bottomFadeDrawable = bottomFadeDrawable
    }

    override fun getEmojiViewChildBg(): BlurredBackgroundDrawable {
        return host.emojiViewChildBg
    }

    override fun setEmojiViewChildBg(emojiViewChildBg: BlurredBackgroundDrawable) {
        host.emojiViewChildBg = emojiViewChildBg
    }

    override fun getThemedColor(key: Int): Int {
        return host.getThemedColor(key)
    }

    override fun getInBubbleMode(): Boolean {
        return host.inBubbleMode
    }

    override fun setInBubbleMode(inBubbleMode: Boolean) {
        host.inBubbleMode = inBubbleMode
    }

    override fun getActionBarDrawableColor(): Int {
        return host.actionBarDrawableColor
    }

    override fun getAttachAlert(): ChatAttachAlert {
        return host.attachAlert
    }

    override fun getCaptionContainer(): FrameLayout? {
        return host.captionContainer
    }

    override fun setCaptionContainer(captionContainer: FrameLayout) {
        host.captionContainer = captionContainer
    }

    override fun getTopCommentContainer(): FrameLayout {
        return host.topCommentContainer
    }

    override fun setTopCommentContainer(topCommentContainer: FrameLayout) {
        host.topCommentContainer = topCommentContainer
    }

    override fun getTopCommentTextView(): EditTextEmoji {
        return host.topCommentTextView
    }

    override fun setTopCommentTextView(topCommentTextView: EditTextEmoji) {
        host.topCommentTextView = topCommentTextView
    }

    override fun getSheetCommentTextView(): EditTextEmoji {
        return host.sheetCommentTextView
    }

    override fun setSheetCommentTextView(sheetCommentTextView: EditTextEmoji) {
        host.sheetCommentTextView = sheetCommentTextView
    }

    override fun getCommentView(): EditTextEmoji {
        return host.commentView
    }

    override fun getMentionContainer(): MentionsContainerView {
        return host.mentionContainer
    }

    override fun setMentionContainer(mentionContainer: MentionsContainerView) {
        host.mentionContainer = mentionContainer
    }

    override fun setFadeView(fadeView: ChatActivityFadeView) {
        host.fadeView = fadeView
    }

    override fun getFadeView(): ChatActivityFadeView {
        return host.fadeView
    }

    override fun checkUi_fadeTopAlpha() {
        host.checkUi_fadeTopAlpha()
    }

    override fun setFrameLayout2(frameLayout2: FrameLayout) {
        host.frameLayout2 = frameLayout2
    }

    override fun getFrameLayout2(): FrameLayout? {
        return host.frameLayout2
    }

    override fun getScrollableViewNoiseSuppressor(): DownscaleScrollableNoiseSuppressor {
        return host.scrollableViewNoiseSuppressor
    }

    override fun setScrollableViewNoiseSuppressor(scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor) {
        host.scrollableViewNoiseSuppressor = scrollableViewNoiseSuppressor
    }

    override fun getOpenTransitionFinished(): Boolean {
        return host.openTransitionFinished
    }

    override fun setOpenTransitionFinished(openTransitionFinished: Boolean) {
        host.openTransitionFinished = openTransitionFinished
    }

    override fun getChatActivityEnterViewAnimateFromTop(): Float {
        return host.chatActivityEnterViewAnimateFromTop
    }

    override fun setChatActivityEnterViewAnimateFromTop(chatActivityEnterViewAnimateFromTop: Float) {
        host.chatActivityEnterViewAnimateFromTop = chatActivityEnterViewAnimateFromTop
    }

    override fun getFromScrollY(): Float {
        return host.fromScrollY
    }

    override fun setFromScrollY(fromScrollY: Float) {
        host.fromScrollY = fromScrollY
    }

    override fun getToScrollY(): Float {
        return host.toScrollY
    }

    override fun setToScrollY(toScrollY: Float) {
        host.toScrollY = toScrollY
    }

    override fun getCaptionEditTextTopOffset(): Float {
        return host.captionEditTextTopOffset
    }

    override fun setCaptionEditTextTopOffset(captionEditTextTopOffset: Float) {
        host.captionEditTextTopOffset = captionEditTextTopOffset
    }

    override fun getPaint(): Paint {
        return host.paint
    }

    override fun getExclusionRects(): ArrayList<Rect> {
        return host.exclusionRects
    }

    override fun getExclustionRect(): Rect {
        return host.exclustionRect
    }

    override fun getTextPaint(): TextPaint {
        return host.textPaint
    }

    override fun getMessageSendPreview(): MessageSendPreview {
        return host.messageSendPreview
    }

    override fun setMessageSendPreview(messageSendPreview: MessageSendPreview) {
        host.messageSendPreview = messageSendPreview
    }

    override fun getTopBackgroundAnimator(): ValueAnimator? {
        return host.topBackgroundAnimator
    }

    /**
     * The parameter is non-null, so the stored animator can't be cleared through this setter.
     */
    override fun setTopBackgroundAnimator(topBackgroundAnimator: ValueAnimator) {
        host.topBackgroundAnimator = topBackgroundAnimator
    }

    override fun getSendButtonEnabledProgress(): Float {
        return host.sendButtonEnabledProgress
    }

    override fun getContainerView(): ViewGroup? {
        return host.containerView
    }

    override fun setContainerView(containerView: ViewGroup?) {
        host.containerView = containerView
    }

    override fun updateCommentTextViewPosition() {
        host.updateCommentTextViewPosition()
    }

    override fun getButtonsRecyclerViewWrapper(): FrameLayout {
        return host.buttonsRecyclerViewWrapper
    }

    override fun setButtonsRecyclerViewWrapper(buttonsRecyclerViewWrapper: FrameLayout) {
        host.buttonsRecyclerViewWrapper = buttonsRecyclerViewWrapper
    }

    override fun getButtonsAdapter(): ButtonsAdapter {
        return host.buttonsAdapter
    }

    override fun setButtonsAdapter(buttonsAdapter: ButtonsAdapter) {
        host.buttonsAdapter = buttonsAdapter
    }

    override fun getHeaderView(): FrameLayout {
        return host.headerView
    }

    override fun setHeaderView(headerView: FrameLayout) {
        host.headerView = headerView
    }

    override fun getBottomFadeView(): View {
        return host.bottomFadeView
    }

    override fun setBottomFadeView(bottomFadeView: View) {
        host.bottomFadeView = bottomFadeView
    }

    override fun getSheetBackgroundPaddingTop(): Int {
        return host.sheetBackgroundPaddingTop
    }

    override fun getSheetBackgroundPaddingLeft(): Int {
        return host.sheetBackgroundPaddingLeft
    }

    override fun setSheetBackgroundPaddingLeft(sheetBackgroundPaddingLeft: Int) {
        host.sheetBackgroundPaddingLeft = sheetBackgroundPaddingLeft
    }

    override fun getMotionHint(): HintView2 {
        return host.motionHint
    }

    override fun setMotionHint(motionHint: HintView2) {
        host.motionHint = motionHint
    }

    override fun getMotionItem(): ActionBarMenuItem? {
        return host.motionItem
    }

    override fun setMotionItem(item: ActionBarMenuItem) {
        host.motionItem = item
    }

    override fun getSearchItem(): ActionBarMenuItem {
        return host.searchItem
    }

    override fun setSearchItem(item: ActionBarMenuItem) {
        host.searchItem = item
    }

    override fun getViewChangeAnimator(): Any? {
        return host.viewChangeAnimator
    }

    override fun setViewChangeAnimator(viewChangeAnimator: Any) {
        host.viewChangeAnimator = viewChangeAnimator
    }

    override fun getEmojiPadding(): Int {
        return host.emojiPadding
    }

    override fun getSelectedMenuItem(): ActionBarMenuItem {
        return host.selectedMenuItem
    }

    override fun setSelectedMenuItem(selectedMenuItem: ActionBarMenuItem) {
        host.selectedMenuItem = selectedMenuItem
    }

    override fun getCaptionContainerBg(): BlurredBackgroundDrawable {
        return host.captionContainerBg
    }

    override fun setCaptionContainerBg(captionContainerBg: BlurredBackgroundDrawable) {
        host.captionContainerBg = captionContainerBg
    }

    override fun getNextAttachLayout(): ChatAttachAlert.AttachAlertLayout {
        return host.nextAttachLayout
    }

    override fun setNextAttachLayout(nextAttachLayout: ChatAttachAlert.AttachAlertLayout) {
        host.nextAttachLayout = nextAttachLayout
    }

    override fun getScrollOffsetY(): IntArray {
        return host.scrollOffsetY
    }

    override fun setScrollOffsetY(scrollOffsetY: IntArray) {
        host.scrollOffsetY = scrollOffsetY
    }

    override fun getPreviousScrollOffsetY(): Int {
        return host.previousScrollOffsetY
    }

    override fun setPreviousScrollOffsetY(previousScrollOffsetY: Int) {
        host.previousScrollOffsetY = previousScrollOffsetY
    }

    /**
     * This forwards unchanged to host, and the meaning of top is decided there.
     */
    override fun updateLayout(
        layout: ChatAttachAlert.AttachAlertLayout,
        avatarPicker: Boolean,
        top: Int
    ) {
        host.updateLayout(layout, avatarPicker, top)
    }

    /**
     * This overload forwards an index to host, unlike the no-argument form, which returns the
     * whole array.
     */
    override fun getScrollOffsetY(num: Int): Int {
        return host.getScrollOffsetY(num)
    }

    override fun getDoneItem(): TextView {
        return host.doneItem
    }

    override fun setDoneItem(doneItem: TextView) {
        host.doneItem = doneItem
    }

    override fun getBotAttachLayouts(): LongSparseArray<ChatAttachAlert.AttachAlertLayout> {
        return host.botAttachLayouts
    }

    override fun getSheetSelectedTextView(): TextView {
        return host.sheetSelectedTextView
    }

    override fun setSheetSelectedTextView(selectedTextView: TextView) {
        host.sheetSelectedTextView = selectedTextView
    }

    override fun getBaseSelectedTextViewTranslationY(): Float {
        return host.baseSelectedTextViewTranslationY
    }

    override fun setBaseSelectedTextViewTranslationY(baseSelectedTextViewTranslationY: Float) {
        host.baseSelectedTextViewTranslationY = baseSelectedTextViewTranslationY
    }

    override fun getSheetCurrentAttachLayout(): ChatAttachAlert.AttachAlertLayout {
        return host.sheetCurrentAttachLayout
    }

    override fun setSheetCurrentAttachLayout(currentAttachLayout: ChatAttachAlert.AttachAlertLayout) {
        host.sheetCurrentAttachLayout = currentAttachLayout
    }

    override fun getAudioLayout(): ChatAttachAlertAudioLayout {
        return host.audioLayout
    }

    override fun setAudioLayout(audioLayout: ChatAttachAlertAudioLayout) {
        host.audioLayout = audioLayout
    }

    override fun getBotButtonWasVisible(): Boolean {
        return host.botButtonWasVisible
    }

    override fun setBotButtonWasVisible(botButtonWasVisible: Boolean) {
        host.botButtonWasVisible = botButtonWasVisible
    }

    override fun getSheetActionBar(): ActionBar {
        return host.sheetActionBar
    }

    override fun setSheetActionBar(sheetActionBar: ActionBar) {
        host.sheetActionBar = sheetActionBar
    }

    override fun getSheetCurrentSheetAnimationType(): Int {
        return host.sheetCurrentSheetAnimationType
    }

    override fun setSheetCurrentSheetAnimationType(currentSheetAnimationType: Int) {
        host.sheetCurrentSheetAnimationType = currentSheetAnimationType
    }

    override fun getSheetCaptionAbove(): Boolean {
        return host.sheetCaptionAbove
    }

    override fun setSheetCaptionAbove(captionAbove: Boolean) {
        host.sheetCaptionAbove = captionAbove
    }

    override fun getSheetKeyboardVisible(): Boolean {
        return host.sheetKeyboardVisible
    }

    override fun setSheetKeyboardVisible(keyboardVisible: Boolean) {
        host.sheetKeyboardVisible = keyboardVisible
    }

    override fun getSheetCurrentPanTranslationY(): Float {
        return host.sheetCurrentPanTranslationY
    }

    override fun setSheetCurrentPanTranslationY(currentPanTranslationY: Float) {
        host.sheetCurrentPanTranslationY = currentPanTranslationY
    }

    override fun setCurrentPanTranslationY(currentPanTranslationY: Float) {
        host.setCurrentPanTranslationY(currentPanTranslationY)
    }

    override fun onDismissWithTouchOutside() {
        host.onDismissWithTouchOutside()
    }

    override fun updateSelectedPosition(newPosition: Int) {
        host.updateSelectedPosition(newPosition)
    }

    override fun isDismissed(): Boolean {
        return host.isDismissed
    }

    override fun isPollAttach(): Boolean {
        return host.isPollAttach
    }

    override fun setPollAttach(isPoll: Boolean) {
        host.isPollAttach = isPoll
    }

    override fun getPollAllowedLayouts(): Int {
        return host.pollAllowedLayouts
    }

    override fun setPollAllowedLayouts(allowedLayouts: Int) {
        host.pollAllowedLayouts = allowedLayouts
    }

    override fun getTodoLayout(): ChatAttachAlertPollLayout {
        return host.todoLayout
    }

    override fun setTodoLayout(todoLayout: ChatAttachAlertPollLayout) {
        host.todoLayout = todoLayout
    }

    override fun getPollLayout(): ChatAttachAlertPollLayout {
        return host.pollLayout
    }

    override fun setPollLayout(pollLayout: ChatAttachAlertPollLayout) {
        host.pollLayout = pollLayout
    }

    override fun getAvatarPicker(): Int {
        return host.avatarPicker
    }

    override fun setAvatarPicker(avatarPicker: Int) {
        host.avatarPicker = avatarPicker
    }

    override fun getStoryMediaPicker(): Boolean {
        return host.storyMediaPicker
    }

    override fun setStoryMediaPicker(storyMediaPicker: Boolean) {
        host.storyMediaPicker = storyMediaPicker
    }

    override fun getSheetPhotoLayout(): ChatAttachAlertPhotoLayout {
        return host.sheetPhotoLayout
    }

    override fun setSheetPhotoLayout(photoLayout: ChatAttachAlertPhotoLayout) {
        host.sheetPhotoLayout = photoLayout
    }

    override fun getContactsLayout(): ChatAttachAlertContactsLayout {
        return host.contactsLayout
    }

    override fun setContactsLayout(contactsLayout: ChatAttachAlertContactsLayout) {
        host.contactsLayout = contactsLayout
    }

    override fun getSheetLocationLayout(): ChatAttachAlertLocationLayout {
        return host.sheetLocationLayout
    }

    override fun setSheetLocationLayout(locationLayout: ChatAttachAlertLocationLayout) {
        host.sheetLocationLayout = locationLayout
    }

    override fun getSheetPhotoPreviewLayout(): ChatAttachAlertPhotoLayoutPreview {
        return host.sheetPhotoPreviewLayout
    }

    override fun setSheetPhotoPreviewLayout(preview: ChatAttachAlertPhotoLayoutPreview) {
        host.sheetPhotoPreviewLayout = preview
    }

    override fun getSheetShadowDrawable(): Drawable {
        return host.sheetShadowDrawable
    }

    override fun getAttachItemSize(): Int {
        return host.attachItemSize
    }

    override fun setAttachItemSize(attachItemSize: Int) {
        host.attachItemSize = attachItemSize
    }

    override fun blur3_InvalidateBlur() {
        host.blur3_InvalidateBlur()
    }
}
