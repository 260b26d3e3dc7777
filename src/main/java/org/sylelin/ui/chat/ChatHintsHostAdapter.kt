/*
 * Adapts a ChatActivity to the ChatHintsHost interface so hint code can work through that
 * interface instead of the activity class. Properties and methods read from or call into the
 * wrapped activity on each access, and the adapter keeps no state of its own besides that
 * reference. Mutable hint views and flags are written straight back to the activity, so the host
 * and the activity always see the same value. The exceptions are presentFragment, which checks for
 * null before forwarding, and isUserSelf, which calls a static UserObject helper instead of the
 * activity.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import android.view.View

import kotlin.jvm.functions.Function1

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity

/**
 * Forwards the ChatHintsHost surface to a ChatActivity.
 * Each method is a one-line forward to the matching accessor on ChatActivity.
 */
class ChatHintsHostAdapter(private val chatActivity: ChatActivity) : ChatHintsHost {
    /**
     * Returns the wrapped instance itself, so callers can reach activity members that the
     * interface does not expose.
     */
    override fun chatActivity(): ChatActivity = chatActivity
    override val avatarContainer get() = chatActivity.avatarContainer
    override val bottomSuggestHintView get() = chatActivity.bottomSuggestHintView
    override val chatActivityEnterView get() = chatActivity.chatActivityEnterView
    override val chatAttachAlert get() = chatActivity.chatAttachAlert
    override val chatInfo get() = chatActivity.chatInfo
    override val userInfo get() = chatActivity.userInfo
    override val chatInputViewsContainer get() = chatActivity.chatInputViewsContainer
    override val chatListView get() = chatActivity.chatListView
    override val chatMode get() = chatActivity.chatMode
    /**
     * Reads and writes go straight to the activity's field, so assigning through the host replaces
     * the activity's hint view.
     */
    override var checksHintView
        get() = chatActivity.checksHintView
        set(value) { chatActivity.checksHintView = value }
    override val contentView get() = chatActivity.contentView
    override val currentChat get() = chatActivity.currentChat
    override val currentUser get() = chatActivity.currentUser
    override val dialogId get() = chatActivity.dialogId
    /**
     * The view, which may be null, is passed on unchanged, and the activity decides how to handle
     * it.
     */
    override fun setEmojiButtonRed(view: View?) { chatActivity.setEmojiButtonRed(view) }
    override var forwardHintView
        get() = chatActivity.forwardHintView
        set(value) { chatActivity.forwardHintView = value }
    override val fwdRestrictedBottomHint get() = chatActivity.fwdRestrictedBottomHint
    override val fwdRestrictedTopHint get() = chatActivity.fwdRestrictedTopHint
    override var gifHintTextView
        get() = chatActivity.gifHintTextView
        set(value) { chatActivity.gifHintTextView = value }
    override val guestBotHintView get() = chatActivity.guestBotHintView
    /**
     * Maps the property onto the activity's explicit getter and setter methods instead of a Kotlin
     * property.
     */
    override var mediaBanTooltip
        get() = chatActivity.getMediaBanTooltip()
        set(value) { chatActivity.setMediaBanTooltip(value) }
    override val messageSuggestionParams get() = chatActivity.messageSuggestionParams
    override var noSoundHintView
        get() = chatActivity.noSoundHintView
        set(value) { chatActivity.noSoundHintView = value }
    override val pollHintView get() = chatActivity.pollHintView
    override val scheduledHint get() = chatActivity.scheduledHint
    /**
     * The scheduled-hint shown flags are read-only here, so hint code can check them but not reset
     * them through the host.
     */
    override val scheduledHintShown get() = chatActivity.scheduledHintShown
    override val scheduledOrNoSoundHint get() = chatActivity.scheduledOrNoSoundHint
    override val scheduledOrNoSoundHintShown get() = chatActivity.scheduledOrNoSoundHintShown
    override val slowModeHint get() = chatActivity.slowModeHint
    override var textSelectionHint
        get() = chatActivity.textSelectionHint
        set(value) { chatActivity.textSelectionHint = value }
    /**
     * Written through, so the record that the text selection hint was shown is kept on the
     * activity, not in the adapter.
     */
    override var textSelectionHintWasShowed
        get() = chatActivity.textSelectionHintWasShowed
        set(value) { chatActivity.textSelectionHintWasShowed = value }
    override val themeDelegate get() = chatActivity.themeDelegate
    override var timerHintView
        get() = chatActivity.timerHintView
        set(value) { chatActivity.timerHintView = value }
    override var voiceHintTextView
        get() = chatActivity.voiceHintTextView
        set(value) { chatActivity.voiceHintTextView = value }
    override val allowContextBotPanelSecond get() = chatActivity.allowContextBotPanelSecond
    override val isTopic get() = chatActivity.isTopic
    override val lastTouchY get() = chatActivity.lastTouchY
    override val scrollingChatListView get() = chatActivity.scrollingChatListView
    /**
     * Only getters are exposed for these runnables, so the host can read them but never replace
     * them.
     */
    override val showScheduledHintRunnable get() = chatActivity.showScheduledHintRunnable
    override val showScheduledOrNoSoundRunnable get() = chatActivity.showScheduledOrNoSoundRunnable
    override val messages get() = chatActivity.messages
    override val messageChatSendParams get() = chatActivity.messageChatSendParams
    override val threadMessage get() = chatActivity.threadMessage
    /**
     * The call argument is forwarded as given and is not replaced by the wrapped activity, so a
     * caller may pass a different ChatActivity.
     */
    override fun attachScheduledMessagesDelegate(call: ChatActivity, openFragment: Function1<Any?, Unit>, onMessageSelected: Function1<Any?, Unit>) { chatActivity.attachScheduledMessagesDelegate(call, openFragment, onMessageSelected) }
    override fun createChatAttachView() { chatActivity.createChatAttachView() }
    /**
     * The return type is inferred from the activity's method, and its result is handed back to the
     * caller unchanged.
     */
    override fun createVoiceMessagesPlaylist(startMessageObject: MessageObject, playNext: Boolean) = chatActivity.createVoiceMessagesPlaylist(startMessageObject, playNext)
    /**
     * Exposes the activity's topicId property through the function form that the interface
     * declares.
     */
    override fun getTopicId(): Long = chatActivity.topicId
    override fun hideFieldPanel(animated: Boolean, messageId: Int, dialogId: Long, scheduled: Boolean) { chatActivity.hideFieldPanel(animated, messageId, dialogId, scheduled) }
    override fun moveScrollToLastMessage(force: Boolean) { chatActivity.moveScrollToLastMessage(force) }
    override fun openHashtagSearch(hashtag: String?) { chatActivity.openHashtagSearch(hashtag) }
    /**
     * All six arguments are passed in the same order, so the scroll, selection and load behaviour
     * is decided by the activity.
     */
    override fun scrollToMessageId(messageId: Int, fromMessageId: Int, select: Boolean, loadIndex: Int, scrollIntoView: Boolean, smoothScroll: Int) { chatActivity.scrollToMessageId(messageId, fromMessageId, select, loadIndex, scrollIntoView, smoothScroll) }
    override val parentActivity get() = chatActivity.parentActivity
    override val parentLayout get() = chatActivity.parentLayout
    /**
     * A null fragment short-circuits to false without calling the activity. For a non-null
     * fragment the activity's own result is returned, so a refused presentation also gives false.
     */
    override fun presentFragment(fragment: BaseFragment?, removeLast: Boolean) = fragment != null && chatActivity.presentFragment(fragment, removeLast)
    override fun getVisibleDialog(): Dialog? = chatActivity.visibleDialog
    /**
     * Returns whatever the activity's showDialog returns, and a null dialog is passed on as is.
     */
    override fun showDialog(dialog: Dialog?): Dialog? = chatActivity.showDialog(dialog)
    override val connectionsManager get() = chatActivity.connectionsManager
    override val context get() = chatActivity.context
    override val fragmentView get() = chatActivity.fragmentView
    override val currentAccount get() = chatActivity.currentAccount
    override val messagesController get() = chatActivity.messagesController
    override val userConfig get() = chatActivity.userConfig
    override val isInPreviewMode get() = chatActivity.isInPreviewMode
    /**
     * Does not consult the wrapped activity or its account and simply forwards the user to
     * UserObject.isUserSelf.
     */
    override fun isUserSelf(user: TLRPC.User?): Boolean = UserObject.isUserSelf(user)
}
