/*
 * Declares what a caller needs to read and change the state of the bottom part of a chat
 * attachment sheet without depending on the concrete sheet class. Getters supply context, theme
 * colors, account, dialog id, per-kind enable flags, animators and the current attach layout.
 * Setters take views the caller builds, such as the caption container, send button, limit views
 * and fade drawable, and hand them to the implementer to hold. Action methods such as sendPressed,
 * showLayout and the open and show layout calls return control to the implementer. Nullable return
 * types mark values that may be absent, while non-null ones must return a value whenever called.
 */
package org.sylelin.ui.Components.chatattach

import android.content.Context
import android.text.TextPaint
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import me.vkryl.android.animator.BoolAnimator
import me.vkryl.android.animator.ReplaceAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertAudioLayout
import org.sylelin.ui.Components.ChatAttachAlertContactsLayout
import org.sylelin.ui.Components.ChatAttachAlertDocumentLayout
import org.sylelin.ui.Components.ChatAttachAlertEmojiLayout
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayoutPreview
import org.sylelin.ui.Components.ChatAttachAlertPollLayout
import org.sylelin.ui.Components.ChatAttachRestrictedLayout
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.EditTextEmoji
import org.sylelin.ui.Components.EmojiView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.PasscodeView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SizeNotifierFrameLayout
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.BlurredBackgroundWithFadeDrawable
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.MessageSendPreview

/**
 * Every member is abstract, so an implementer must supply all of them; many come in getter and
 * setter pairs over one value, so the same object is both the source of sheet state and the place
 * where views built elsewhere are stored.
 */
interface ViewFactoryBottomHost {


    fun getContext(): Context
    /**
     * Nullable, so callers must handle the case where no message object is present before reading
     * it.
     */
    fun getSheetEditingMessageObject(): MessageObject?
    fun getThemedColor(colorKey: Int): Int
    fun getSheetSizeNotifierFrameLayout(): SizeNotifierFrameLayout
    fun getCurrentAccount(): Int
    fun getSheetDialogId(): Long
    fun getSheetAttachDelegate(): ChatAttachAlert.ChatAttachViewDelegate
    fun getTopCommentContainer(): FrameLayout
    /**
     * These five Boolean flags are independent: the interface ties none to another, so each
     * content kind has to be queried on its own.
     */
    fun getPhotosEnabled(): Boolean
    fun getVideosEnabled(): Boolean
    fun getPollsEnabled(): Boolean
    fun getTodoEnabled(): Boolean
    fun getPlainTextEnabled(): Boolean
    /**
     * Both fragment accessors are nullable and declared separately, so they may return different
     * objects, or null, independently of each other.
     */
    fun getParentFragment(): BaseFragment?
    fun getSheetBaseFragment(): BaseFragment?
    fun getSelectedId(): Long
    fun getForceDarkTheme(): Boolean

    /**
     * Paired with setEmojiViewChildBg; both the getter and the setter use a nullable drawable
     * type.
     */
    fun getEmojiViewChildBg(): BlurredBackgroundDrawable?
    fun setEmojiViewChildBg(bg: BlurredBackgroundDrawable?)
    fun getSendButtonEnabled(): Boolean
    fun setSendButtonEnabled(value: Boolean)
    /**
     * The dialog id is writable through this contract, so its value can change after a caller
     * reads it; re-read it instead of caching it.
     */
    fun setSheetDialogId(value: Long)
    fun getSheetRestrictEphemeralMessageTypes(): Boolean
    fun getSheetEmojiViewDelegate(): EmojiView.EmojiViewDelegate
    fun getSheetLocationActivityDelegate(): org.sylelin.ui.LocationActivity.LocationActivityDelegate
    fun isPollAttach(): Boolean

    /**
     * The same three factory getters, with identical signatures, are also declared on
     * ViewFactoryHost, so one class can implement both interfaces with a single set of overrides.
     */
    fun getIBlur3FactoryLiquidGlass(): BlurredBackgroundDrawableViewFactory
    fun getIBlur3FactoryFrostedLiquidGlass(): BlurredBackgroundDrawableViewFactory
    fun getIBlur3FactoryFade(): BlurredBackgroundDrawableViewFactory

    /**
     * This contract has no getter for the write-button container, so a caller cannot read it back
     * through this interface once it has been set.
     */
    fun setWriteButtonContainer(value: FrameLayout)
    fun getContainerView(): ViewGroup?

    fun setChatActivityEnterViewAnimateFromTop(value: Float)
    /**
     * Like the setter above, setMoveCaptionButton and setTopCaptionLimitView have no getter here
     * except getTopCaptionLimitView further down.
     */
    fun setMoveCaptionButton(value: ImageView)
    fun setTopCaptionLimitView(value: AnimatedTextView)

    fun getEnterCommentEventSent(): Boolean
    fun getWriteButton(): ChatActivityEnterView.SendButton
    /**
     * Unlike the other send-button setters, this pair is symmetric and non-null: getWriteButton
     * must always return a SendButton.
     */
    fun setWriteButton(value: ChatActivityEnterView.SendButton)
    fun setBotMainButtonTextView(value: AnimatedTextView)
    fun setBotProgressView(value: RadialProgressView)

    fun getSheetPhotoLayout(): ChatAttachAlertPhotoLayout?
    fun getTopCommentTextView(): EditTextEmoji?
    fun setTopCommentTextView(value: EditTextEmoji?)

    /**
     * The getter is declared non-null, but the matching setter accepts null.
     */
    fun getSheetCommentTextView(): EditTextEmoji
    fun setSheetCommentTextView(value: EditTextEmoji?)

    fun setCaptionLimitBulletinShown(value: Boolean)

    fun getSheetActionBar(): ActionBar

    /**
     * The ReplaceAnimator's item type is a nullable AttachAlertLayout, so the animated current
     * item may be null.
     */
    fun getAnimatorCurrentVisibleLayout(): ReplaceAnimator<ChatAttachAlert.AttachAlertLayout?>

    fun getCaptionEditTextTopOffset(): Float

    fun getAnimatorCaptionNotEmpty(): BoolAnimator

    fun getButtonsRecyclerViewWrapper(): FrameLayout
    fun getButtonsRecyclerView(): RecyclerListView
    fun getSheetCurrentAttachLayout(): ChatAttachAlert.AttachAlertLayout

    fun setCaptionContainer(value: FrameLayout)

    fun getCaptionContainer(): FrameLayout
    fun getCaptionContainerBg(): BlurredBackgroundDrawable
    fun setCaptionContainerBg(value: BlurredBackgroundDrawable)
    /**
     * isCaptionAbove and getSheetCaptionAbove both report the caption position as a Boolean, and
     * setCaptionAbove comes in one- and two-argument forms; toggleCaptionAbove takes no argument.
     */
    fun isCaptionAbove(): Boolean
    /**
     * The codepoint count and the current limit are plain Int pairs, and so is the bulletin-shown
     * Boolean below them; the interface sets no range on these values.
     */
    fun setCodepointCount(value: Int)
    fun getCodepointCount(): Int
    fun getCurrentLimit(): Int
    fun setCurrentLimit(value: Int)
    fun getCaptionLimitBulletinShown(): Boolean

    fun getAttachAlert(): ChatAttachAlert
    fun getSheetCurrentPanTranslationY(): Float
    fun getSheetPhotoPreviewLayout(): ChatAttachAlertPhotoLayoutPreview?
    fun getTextPaint(): TextPaint
    fun setPasscodeView(passcodeView: PasscodeView)
    fun getLayouts(): Array<ChatAttachAlert.AttachAlertLayout>
    fun getCommentView(): EditTextEmoji
    fun getSheetBackgroundPaddingLeft(): Int
    fun setAllowPassConfirmationAlert(value: Boolean)
    fun setFrameLayout2(frameLayout2: FrameLayout?)
    fun onWriteButtonPressed()
    /**
     * The Boolean parameter is named type, and the edit text is nullable, so implementations
     * receive null as a legal argument.
     */
    fun makeFocusable(editText: EditTextBoldCursor?, type: Boolean)
    fun setBottomFadeView(bottomFadeView: View?)
    fun setSelectedCountView(selectedCountView: View?)
    fun showLayout(layout: ChatAttachAlert.AttachAlertLayout?)
    fun dismiss()
    /**
     * Takes the notify flag, the schedule date and repeat period as Int, the effect id as Long and
     * a mass-reply flag, and returns a Boolean result to the caller.
     */
    fun sendPressed(forceNotify: Boolean, scheduleDate: Int, scheduleRepeatPeriod: Int, effectId: Long, allowMassReply: Boolean): Boolean
    fun setSheetNavBarColorKey(key: Int)
    fun setRestrictedLayout(chatAttachRestrictedLayout: ChatAttachRestrictedLayout?)
    fun setCaptionAbove(caption: Boolean)
    fun setCaptionAbove(caption: Boolean, animated: Boolean)
    fun showBotLayout(botId: Long, animated: Boolean)
    fun openAudioLayout(send: Boolean)
    fun openDocumentsLayout(send: Boolean)
    fun onLongClickBotButton(button: TLRPC.TL_attachMenuBot?, user: TLRPC.User?)
    /**
     * isQuiz is a nullable Boolean, so it carries three states: true, false and null.
     */
    fun showPollLayout(animated: Boolean, isQuiz: Boolean?)
    fun setCaptionLimitView(topCaptionLimitView: AnimatedTextView)
    fun forceKeyboardOnDismiss()
    fun updateLayout(layout: ChatAttachAlert.AttachAlertLayout?, animated: Boolean, dy: Int)
    fun setBottomFadeDrawable(bottomFadeDrawable: BlurredBackgroundWithFadeDrawable?)
    fun setBottomPannelTranslation(translation: Float)
    fun openContactsLayout()
    fun setTopCommentMoveButton(topCommentMoveButton: ImageView?)
    fun updatedTopCaptionHeight()
    fun updateCommentTextViewPosition()
    fun showCaptionLimitBulletin(fragment: BaseFragment)
    fun checkIsEphemeralMessage(ephemeralMessage: Boolean)
    fun checkColors()
    fun checkUi_writeButtonContainerY()
    fun toggleCaptionAbove()
    fun getSheetCaptionAbove(): Boolean
    fun setSheetLocationLayout(value: ChatAttachAlertLocationLayout?)
    fun getSheetLocationLayout(): ChatAttachAlertLocationLayout?
    fun getAudioLayout(): ChatAttachAlertAudioLayout?
    fun getEmojiLayout(): ChatAttachAlertEmojiLayout?
    fun setEmojiLayout(value: ChatAttachAlertEmojiLayout)
    fun getStickersLayout(): ChatAttachAlertEmojiLayout?
    fun setStickersLayout(value: ChatAttachAlertEmojiLayout)
    fun getTodoLayout(): ChatAttachAlertPollLayout?
    fun setTodoLayout(value: ChatAttachAlertPollLayout)
    fun getContactsLayout(): ChatAttachAlertContactsLayout?
    fun createMentionsContainer()
    fun getMentionContainer(): MentionsContainerView
    /**
     * These are read as a pair: the Boolean says whether an override exists and the Int carries
     * the color, which is not nullable and so returns some value either way.
     */
    fun getHasOverridenWebviewBackgroundColor(): Boolean
    fun getOverridenWebviewBackgroundColor(): Int
    fun getSheetDocumentLayout(): ChatAttachAlertDocumentLayout?
    fun setMessageSendPreview(value: MessageSendPreview?)
    /**
     * The setter accepts null but this getter is declared non-null.
     */
    fun getMessageSendPreview(): MessageSendPreview
    /**
     * The same Long effect id type is passed to sendPressed as its effectId argument.
     */
    fun getEffectId(): Long
    fun setEffectId(value: Long)
    /**
     * The array is keyed by Long, the same type showBotLayout takes as botId.
     */
    fun getBotAttachLayouts(): LongSparseArray<BotAttachLayout>
    fun getTopCaptionLimitView(): AnimatedTextView
    fun getAnimatorEphemeralMessageVisibility(): BoolAnimator
    fun getDestroyed(): Boolean
}
