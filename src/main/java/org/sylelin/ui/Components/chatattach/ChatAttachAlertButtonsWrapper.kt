package org.sylelin.ui.Components.chatattach

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertAudioLayout
import org.sylelin.ui.Components.ChatAttachAlertContactsLayout
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayoutPreview
import org.sylelin.ui.Components.ChatAttachAlertPollLayout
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
 * A FrameLayout that also acts as a ContainerLayoutsHost by passing every interface member
 * straight to host. Apart from the measuring and translation overrides, this class keeps no state
 * of its own. Every getter reads from host and every setter writes to host. A value set through
 * this wrapper is therefore the same value seen by anything else that holds the same host, and
 * there is no separate copy to keep in sync.
 */
class ChatAttachAlertButtonsWrapper(
    private val host: ContainerLayoutsHost,
    context: Context?
) : FrameLayout(context), ContainerLayoutsHost {

    /**
     * Only the width can change here; heightMeasureSpec is always passed through untouched. When
     * the poll condition does not hold, measuring is exactly the default FrameLayout behaviour.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In poll attach mode the width only fits the allowed layout buttons
        if (isPollAttach() && getPollAllowedLayouts() != 0) {
            // Width is 80dp for each set bit plus 36dp, never more than the size the parent
            // offers. For example, a mask with three bits set gives 3 * 80dp + 36dp = 276dp, and
            // that is used only if the parent allows at least 276dp. The spec is forced to
            // EXACTLY, so children see this width as fixed even if the parent sent AT_MOST or
            // UNSPECIFIED. With UNSPECIFIED, getSize may be 0, which makes the min yield 0.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), Integer.bitCount(
                getPollAllowedLayouts()) * AndroidUtilities.dp(80) + AndroidUtilities.dp(36)), MeasureSpec.EXACTLY), heightMeasureSpec)
        } else {
            // Default path, taken when not in poll attach mode or when the mask is zero.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Besides moving the view, a change in translation is reported to the current attach layout so
     * it can react to the buttons' new position.
     */
    override fun setTranslationY(translationY: Float) {
        // The translation is applied before the layout is notified. That way, anything the layout
        // reads from this view during the callback already sees the new translationY. Swapping
        // these two lines would hand the layout the old value.
        super.setTranslationY(translationY)
        // The current layout is looked up again on every call instead of being cached. This means
        // the notification always goes to whichever layout host holds at that moment, including
        // right after setSheetCurrentAttachLayout switches it.
        val sheetCurrentAttachLayout = getSheetCurrentAttachLayout()
        // If no layout is current, the translation is applied without any notification.
        if (sheetCurrentAttachLayout != null) {
            sheetCurrentAttachLayout.onButtonsTranslationYUpdated()
        }
    }

    override fun blur3_InvalidateBlur() {
        host.blur3_InvalidateBlur()
    }

    override fun checkUi_fadeTopAlpha() {
        host.checkUi_fadeTopAlpha()
    }

    override fun getActionBarDrawableColor(): Int {
        return host.getActionBarDrawableColor()
    }

    override fun getAttachAlert(): ChatAttachAlert {
        return host.getAttachAlert()
    }

    override fun getAttachItemSize(): Int {
        return host.getAttachItemSize()
    }

    override fun setAttachItemSize(attachItemSize: Int) {
        host.setAttachItemSize(attachItemSize)
    }

    override fun getAudioLayout(): ChatAttachAlertAudioLayout {
        return host.getAudioLayout()
    }

    override fun setAudioLayout(audioLayout: ChatAttachAlertAudioLayout) {
        host.setAudioLayout(audioLayout)
    }

    override fun getAvatarPicker(): Int {
        return host.getAvatarPicker()
    }

    override fun setAvatarPicker(avatarPicker: Int) {
        host.setAvatarPicker(avatarPicker)
    }

    override fun getBaseSelectedTextViewTranslationY(): Float {
        return host.getBaseSelectedTextViewTranslationY()
    }

    override fun setBaseSelectedTextViewTranslationY(baseSelectedTextViewTranslationY: Float) {
        host.setBaseSelectedTextViewTranslationY(baseSelectedTextViewTranslationY)
    }

    override fun getBotAttachLayouts(): LongSparseArray<ChatAttachAlert.AttachAlertLayout> {
        return host.getBotAttachLayouts()
    }

    override fun getBotButtonWasVisible(): Boolean {
        return host.getBotButtonWasVisible()
    }

    override fun setBotButtonWasVisible(botButtonWasVisible: Boolean) {
        host.setBotButtonWasVisible(botButtonWasVisible)
    }

    override fun getBottomFadeDrawable(): BlurredBackgroundWithFadeDrawable {
        return host.getBottomFadeDrawable()
    }

    override fun setBottomFadeDrawable(bottomFadeDrawable: BlurredBackgroundWithFadeDrawable) {
        host.setBottomFadeDrawable(bottomFadeDrawable)
    }

    override fun getBottomFadeView(): View {
        return host.getBottomFadeView()
    }

    override fun setBottomFadeView(bottomFadeView: View) {
        host.setBottomFadeView(bottomFadeView)
    }

    override fun getButtonsAdapter(): ButtonsAdapter {
        return host.getButtonsAdapter()
    }

    override fun setButtonsAdapter(buttonsAdapter: ButtonsAdapter) {
        host.setButtonsAdapter(buttonsAdapter)
    }

    /**
     * Nullable, unlike most members. Callers must handle a host that has no wrapper for the
     * buttons list.
     */
    override fun getButtonsRecyclerViewWrapper(): FrameLayout? {
        return host.getButtonsRecyclerViewWrapper()
    }

    /**
     * Passing null is allowed and is stored in host as-is.
     */
    override fun setButtonsRecyclerViewWrapper(buttonsRecyclerViewWrapper: FrameLayout?) {
        host.setButtonsRecyclerViewWrapper(buttonsRecyclerViewWrapper)
    }

    override fun getCaptionContainer(): FrameLayout {
        return host.getCaptionContainer()
    }

    override fun setCaptionContainer(captionContainer: FrameLayout) {
        host.setCaptionContainer(captionContainer)
    }

    override fun getCaptionContainerBg(): BlurredBackgroundDrawable {
        return host.getCaptionContainerBg()
    }

    override fun setCaptionContainerBg(captionContainerBg: BlurredBackgroundDrawable) {
        host.setCaptionContainerBg(captionContainerBg)
    }

    override fun getCaptionEditTextTopOffset(): Float {
        return host.getCaptionEditTextTopOffset()
    }

    override fun setCaptionEditTextTopOffset(captionEditTextTopOffset: Float) {
        host.setCaptionEditTextTopOffset(captionEditTextTopOffset)
    }

    override fun getChatActivityEnterViewAnimateFromTop(): Float {
        return host.getChatActivityEnterViewAnimateFromTop()
    }

    override fun setChatActivityEnterViewAnimateFromTop(chatActivityEnterViewAnimateFromTop: Float) {
        host.setChatActivityEnterViewAnimateFromTop(chatActivityEnterViewAnimateFromTop)
    }

    override fun getCommentView(): EditTextEmoji {
        return host.getCommentView()
    }

    override fun getContactsLayout(): ChatAttachAlertContactsLayout {
        return host.getContactsLayout()
    }

    override fun setContactsLayout(contactsLayout: ChatAttachAlertContactsLayout) {
        host.setContactsLayout(contactsLayout)
    }

    override fun getContainerView(): ViewGroup {
        return host.getContainerView()
    }

    override fun setContainerView(containerView: ViewGroup) {
        host.setContainerView(containerView)
    }

    override fun setCurrentPanTranslationY(currentPanTranslationY: Float) {
        host.setCurrentPanTranslationY(currentPanTranslationY)
    }

    override fun getDoneItem(): TextView {
        return host.getDoneItem()
    }

    override fun setDoneItem(doneItem: TextView) {
        host.setDoneItem(doneItem)
    }

    override fun getEmojiPadding(): Int {
        return host.getEmojiPadding()
    }

    override fun getEmojiViewChildBg(): BlurredBackgroundDrawable {
        return host.getEmojiViewChildBg()
    }

    override fun setEmojiViewChildBg(emojiViewChildBg: BlurredBackgroundDrawable) {
        host.setEmojiViewChildBg(emojiViewChildBg)
    }

    /**
     * Returns the host's list itself, not a new one. Changes made by a caller are made to the
     * host's list.
     */
    override fun getExclusionRects(): ArrayList<Rect> {
        return host.getExclusionRects()
    }

    /**
     * Returns a single Rect from host. The member name is kept as declared in
     * ContainerLayoutsHost, and the override must match it exactly.
     */
    override fun getExclustionRect(): Rect {
        return host.getExclustionRect()
    }

    override fun getFadeView(): ChatActivityFadeView {
        return host.getFadeView()
    }

    override fun setFadeView(fadeView: ChatActivityFadeView) {
        host.setFadeView(fadeView)
    }

    override fun getFrameLayout2(): FrameLayout {
        return host.getFrameLayout2()
    }

    override fun setFrameLayout2(frameLayout2: FrameLayout) {
        host.setFrameLayout2(frameLayout2)
    }

    override fun getFromScrollY(): Float {
        return host.getFromScrollY()
    }

    override fun setFromScrollY(fromScrollY: Float) {
        host.setFromScrollY(fromScrollY)
    }

    override fun getHeaderView(): FrameLayout {
        return host.getHeaderView()
    }

    override fun setHeaderView(headerView: FrameLayout) {
        host.setHeaderView(headerView)
    }

    override fun getIBlur3SourceGlass(): BlurredBackgroundSourceRenderNode {
        return host.getIBlur3SourceGlass()
    }

    override fun setIBlur3SourceGlass(iBlur3SourceGlass: BlurredBackgroundSourceRenderNode) {
        host.setIBlur3SourceGlass(iBlur3SourceGlass)
    }

    override fun getIBlur3SourceGlassFrosted(): BlurredBackgroundSourceRenderNode {
        return host.getIBlur3SourceGlassFrosted()
    }

    override fun setIBlur3SourceGlassFrosted(iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode) {
        host.setIBlur3SourceGlassFrosted(iBlur3SourceGlassFrosted)
    }

    override fun getInBubbleMode(): Boolean {
        return host.getInBubbleMode()
    }

    override fun setInBubbleMode(inBubbleMode: Boolean) {
        host.setInBubbleMode(inBubbleMode)
    }

    override fun getMentionContainer(): MentionsContainerView {
        return host.getMentionContainer()
    }

    override fun setMentionContainer(mentionContainer: MentionsContainerView) {
        host.setMentionContainer(mentionContainer)
    }

    override fun getMessageSendPreview(): MessageSendPreview {
        return host.getMessageSendPreview()
    }

    override fun setMessageSendPreview(messageSendPreview: MessageSendPreview) {
        host.setMessageSendPreview(messageSendPreview)
    }

    override fun getMotionHint(): HintView2 {
        return host.getMotionHint()
    }

    override fun setMotionHint(motionHint: HintView2) {
        host.setMotionHint(motionHint)
    }

    override fun getMotionItem(): ActionBarMenuItem {
        return host.getMotionItem()
    }

    override fun setMotionItem(motionItem: ActionBarMenuItem) {
        host.setMotionItem(motionItem)
    }

    override fun getNextAttachLayout(): ChatAttachAlert.AttachAlertLayout {
        return host.getNextAttachLayout()
    }

    override fun setNextAttachLayout(nextAttachLayout: ChatAttachAlert.AttachAlertLayout) {
        host.setNextAttachLayout(nextAttachLayout)
    }

    override fun getOpenTransitionFinished(): Boolean {
        return host.getOpenTransitionFinished()
    }

    override fun setOpenTransitionFinished(openTransitionFinished: Boolean) {
        host.setOpenTransitionFinished(openTransitionFinished)
    }

    override fun getPaint(): Paint {
        return host.getPaint()
    }

    override fun getPollAllowedLayouts(): Int {
        return host.getPollAllowedLayouts()
    }

    override fun setPollAllowedLayouts(pollAllowedLayouts: Int) {
        host.setPollAllowedLayouts(pollAllowedLayouts)
    }

    override fun getPollLayout(): ChatAttachAlertPollLayout {
        return host.getPollLayout()
    }

    override fun setPollLayout(pollLayout: ChatAttachAlertPollLayout) {
        host.setPollLayout(pollLayout)
    }

    override fun getPreviousScrollOffsetY(): Int {
        return host.getPreviousScrollOffsetY()
    }

    override fun setPreviousScrollOffsetY(previousScrollOffsetY: Int) {
        host.setPreviousScrollOffsetY(previousScrollOffsetY)
    }

    /**
     * Returns the host's whole array of offsets, while the getScrollOffsetY(pos) overload below
     * returns one entry. Both read the same host state.
     */
    override fun getScrollOffsetY(): IntArray {
        return host.getScrollOffsetY()
    }

    /**
     * Replaces the array held by host, which is what later reads through either getScrollOffsetY
     * overload will see.
     */
    override fun setScrollOffsetY(scrollOffsetY: IntArray) {
        host.setScrollOffsetY(scrollOffsetY)
    }

    override fun getScrollableViewNoiseSuppressor(): DownscaleScrollableNoiseSuppressor {
        return host.getScrollableViewNoiseSuppressor()
    }

    override fun setScrollableViewNoiseSuppressor(scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor) {
        host.setScrollableViewNoiseSuppressor(scrollableViewNoiseSuppressor)
    }

    override fun getSearchItem(): ActionBarMenuItem {
        return host.getSearchItem()
    }

    override fun setSearchItem(searchItem: ActionBarMenuItem) {
        host.setSearchItem(searchItem)
    }

    override fun getSelectedMenuItem(): ActionBarMenuItem {
        return host.getSelectedMenuItem()
    }

    override fun setSelectedMenuItem(selectedMenuItem: ActionBarMenuItem) {
        host.setSelectedMenuItem(selectedMenuItem)
    }

    override fun getSendButtonEnabledProgress(): Float {
        return host.getSendButtonEnabledProgress()
    }

    override fun getSheetActionBar(): ActionBar {
        return host.getSheetActionBar()
    }

    override fun setSheetActionBar(sheetActionBar: ActionBar) {
        host.setSheetActionBar(sheetActionBar)
    }

    override fun getSheetBackgroundPaddingLeft(): Int {
        return host.getSheetBackgroundPaddingLeft()
    }

    override fun setSheetBackgroundPaddingLeft(sheetBackgroundPaddingLeft: Int) {
        host.setSheetBackgroundPaddingLeft(sheetBackgroundPaddingLeft)
    }

    override fun getSheetBackgroundPaddingTop(): Int {
        return host.getSheetBackgroundPaddingTop()
    }

    override fun getSheetCaptionAbove(): Boolean {
        return host.getSheetCaptionAbove()
    }

    override fun setSheetCaptionAbove(sheetCaptionAbove: Boolean) {
        host.setSheetCaptionAbove(sheetCaptionAbove)
    }

    override fun getSheetCommentTextView(): EditTextEmoji {
        return host.getSheetCommentTextView()
    }

    override fun setSheetCommentTextView(sheetCommentTextView: EditTextEmoji) {
        host.setSheetCommentTextView(sheetCommentTextView)
    }

    override fun getSheetCurrentAttachLayout(): ChatAttachAlert.AttachAlertLayout {
        return host.getSheetCurrentAttachLayout()
    }

    override fun setSheetCurrentAttachLayout(sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout) {
        host.setSheetCurrentAttachLayout(sheetCurrentAttachLayout)
    }

    override fun getSheetCurrentPanTranslationY(): Float {
        return host.getSheetCurrentPanTranslationY()
    }

    override fun setSheetCurrentPanTranslationY(sheetCurrentPanTranslationY: Float) {
        host.setSheetCurrentPanTranslationY(sheetCurrentPanTranslationY)
    }

    override fun getSheetCurrentSheetAnimationType(): Int {
        return host.getSheetCurrentSheetAnimationType()
    }

    override fun setSheetCurrentSheetAnimationType(sheetCurrentSheetAnimationType: Int) {
        host.setSheetCurrentSheetAnimationType(sheetCurrentSheetAnimationType)
    }

    override fun getSheetKeyboardVisible(): Boolean {
        return host.getSheetKeyboardVisible()
    }

    override fun setSheetKeyboardVisible(sheetKeyboardVisible: Boolean) {
        host.setSheetKeyboardVisible(sheetKeyboardVisible)
    }

    override fun getSheetLocationLayout(): ChatAttachAlertLocationLayout {
        return host.getSheetLocationLayout()
    }

    override fun setSheetLocationLayout(sheetLocationLayout: ChatAttachAlertLocationLayout) {
        host.setSheetLocationLayout(sheetLocationLayout)
    }

    override fun getSheetPhotoLayout(): ChatAttachAlertPhotoLayout {
        return host.getSheetPhotoLayout()
    }

    override fun setSheetPhotoLayout(sheetPhotoLayout: ChatAttachAlertPhotoLayout) {
        host.setSheetPhotoLayout(sheetPhotoLayout)
    }

    override fun getSheetPhotoPreviewLayout(): ChatAttachAlertPhotoLayoutPreview {
        return host.getSheetPhotoPreviewLayout()
    }

    override fun setSheetPhotoPreviewLayout(sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview) {
        host.setSheetPhotoPreviewLayout(sheetPhotoPreviewLayout)
    }

    override fun getSheetSelectedTextView(): TextView {
        return host.getSheetSelectedTextView()
    }

    override fun setSheetSelectedTextView(sheetSelectedTextView: TextView) {
        host.setSheetSelectedTextView(sheetSelectedTextView)
    }

    override fun getSheetShadowDrawable(): Drawable {
        return host.getSheetShadowDrawable()
    }

    override fun getStoryMediaPicker(): Boolean {
        return host.getStoryMediaPicker()
    }

    override fun setStoryMediaPicker(storyMediaPicker: Boolean) {
        host.setStoryMediaPicker(storyMediaPicker)
    }

    override fun getTextPaint(): TextPaint {
        return host.getTextPaint()
    }

    override fun getThemedColor(key: Int): Int {
        return host.getThemedColor(key)
    }

    override fun getToScrollY(): Float {
        return host.getToScrollY()
    }

    override fun setToScrollY(toScrollY: Float) {
        host.setToScrollY(toScrollY)
    }

    override fun getTodoLayout(): ChatAttachAlertPollLayout {
        return host.getTodoLayout()
    }

    override fun setTodoLayout(todoLayout: ChatAttachAlertPollLayout) {
        host.setTodoLayout(todoLayout)
    }

    override fun getTopBackgroundAnimator(): ValueAnimator {
        return host.getTopBackgroundAnimator()
    }

    override fun setTopBackgroundAnimator(topBackgroundAnimator: ValueAnimator) {
        host.setTopBackgroundAnimator(topBackgroundAnimator)
    }

    /**
     * The top comment container and its text view are nullable. Callers must allow for them being
     * absent.
     */
    override fun getTopCommentContainer(): FrameLayout? {
        return host.getTopCommentContainer()
    }

    override fun setTopCommentContainer(topCommentContainer: FrameLayout?) {
        host.setTopCommentContainer(topCommentContainer)
    }

    override fun getTopCommentTextView(): EditTextEmoji? {
        return host.getTopCommentTextView()
    }

    override fun setTopCommentTextView(topCommentTextView: EditTextEmoji?) {
        host.setTopCommentTextView(topCommentTextView)
    }

    /**
     * Typed as Any, so callers have to check or cast the value before using it as an animator.
     */
    override fun getViewChangeAnimator(): Any {
        return host.getViewChangeAnimator()
    }

    override fun setViewChangeAnimator(viewChangeAnimator: Any) {
        host.setViewChangeAnimator(viewChangeAnimator)
    }

    override fun isDismissed(): Boolean {
        return host.isDismissed()
    }

    override fun isPollAttach(): Boolean {
        return host.isPollAttach()
    }

    override fun setPollAttach(pollAttach: Boolean) {
        host.setPollAttach(pollAttach)
    }

    override fun onDismissWithTouchOutside() {
        host.onDismissWithTouchOutside()
    }

    override fun updateCommentTextViewPosition() {
        host.updateCommentTextViewPosition()
    }

    /**
     * Passed on unchanged, including a null layout and the fixPaddingTop value. This wrapper adds
     * no layout logic of its own.
     */
    override fun updateLayout(layout: ChatAttachAlert.AttachAlertLayout?, delayed: Boolean, fixPaddingTop: Int) {
        host.updateLayout(layout, delayed, fixPaddingTop)
    }

    override fun updateSelectedPosition(position: Int) {
        host.updateSelectedPosition(position)
    }

    /**
     * Per-position lookup into the same state that getScrollOffsetY() returns as an array. Any
     * range checking on pos is left to host.
     */
    override fun getScrollOffsetY(pos: Int): Int {
        return host.getScrollOffsetY(pos)
    }
}
