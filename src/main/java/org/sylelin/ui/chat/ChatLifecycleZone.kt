/*
 * Orders the chat screen's lifecycle work around the base fragment's steps. onResume and onPause
 * run the base step first, finishFragment and onFragmentDestroy run it last, and onFragmentCreate
 * returns its result. onPause and onResume share state through the host: the wasPaused and
 * pausedOnLastMessage flags written on a pause are read on the next resume.
 */
package org.sylelin.ui.chat

import android.os.SystemClock
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.NotificationCenter

/**
 * The chat screen's own lifecycle steps: what opening ([onFragmentCreate]), showing ([onResume]),
 * leaving ([onPause]), closing ([finishFragment]) and destroying ([onFragmentDestroy]) a chat does,
 * read and done through [host]. Each step runs the base fragment's step through the host's
 * `callSuper*` members, in the place the chat needs it.
 */
class ChatLifecycleZone(@JvmField val host: ChatLifecycleHost) {

    /**
     * The chat is opened: what its opener put in the arguments (a link's voice chat, bot, attach-menu
     * bot and text to type), the chat's own modes, the sensitive-content check; then the base step,
     * whose answer is the screen's.
     */
    fun onFragmentCreate(): Boolean {
        val args = host.getArguments()
        if (args != null) {
            // Missing string keys leave the host untouched, but videochat and livestream are
            // always set, to false when absent.
            args.getString("voicechat")?.let { host.setVoiceChatHash(it) }
            host.setOpenVideoChat(args.getBoolean("videochat", false))
            // Only whether the key is present counts, not its value.
            host.setLivestream(args.getString("livestream") != null)
            args.getString("bot_user")?.let { host.setBotUser(it) }
            args.getString("attach_menu_bot")?.let { host.setAttachMenuBotToOpen(it) }
            args.getString("attach_menu_bot_start")?.let { host.setAttachMenuBotStartCommand(it) }
            args.getString("start_text")?.let { host.setTextToSet(it) }
        }
        val chat = host.getCurrentChat()
        // Mode 8 in a chat without admin rights turns suggestions on; admin rights or any other
        // mode turn them off.
        host.setSubscriberSuggestions(host.getChatMode() == MODE_SUGGESTIONS && !ChatObject.hasAdminRights(chat))
        // No chat or no migration gives 0; channel_id is narrowed to Int.
        host.setMigratedTo(chat?.migrated_to?.channel_id?.toInt() ?: 0)
        val dialogId = host.getDialogId()
        // Only negative dialog ids are checked, posted to the UI thread; the callback closes the
        // screen.
        if (dialogId < 0) AndroidUtilities.runOnUIThread { host.checkSensitive(dialogId, null) { host.finishFragment() } }
        return host.callSuperOnFragmentCreate()
    }

    /**
     * The chat shows (again): the base step, the keyboard resizing the window, the draft taken into
     * an empty field after a pause, a list that stood at the newest message going back there, and
     * the input bar's send button.
     */
    fun onResume() {
        host.callSuperOnResume()
        host.setActivityResumeTime(SystemClock.elapsedRealtime())
        host.checkAdjustResize()
        // Runs only after a pause, and the flag is cleared at once so another resume skips this
        // part.
        if (host.getWasPaused()) {
            host.setWasPaused(false)
            host.applyDraftMaybe(false)
            // A pause at the bottom scrolls back even when scrollToTopOnResume is false; that flag
            // is cleared either way.
            if (host.getPausedOnLastMessage() || host.getScrollToTopOnResume()) host.moveScrollToLastMessage(false)
            host.setScrollToTopOnResume(false)
        }
        host.getChatActivityEnterView()?.onResume()
    }

    /**
     * The chat goes out of sight: the base step, whether the list stood at the newest message, the
     * field's text kept as the chat's draft (unless it came from elsewhere and is not the user's),
     * and the keyboard closed, unless the pause is a picker the attach sheet opened over the chat.
     */
    fun onPause() {
        host.callSuperOnPause()
        host.setWasPaused(true)
        // True only when the list exists and cannot scroll further down; a null list gives false.
        host.setPausedOnLastMessage(host.getChatListView()?.canScrollVertically(1) == false)
        val enter = host.getChatActivityEnterView()
        // Saved with the reply's id, or 0 without a reply; skipped in schedule mode or when
        // ignoreDraft is set.
        if (enter != null && !host.getIgnoreDraft() && !host.isInScheduleMode()) {
            host.getMediaDataController()?.saveDraft(host.getDialogId(), host.getThreadMessageId(), enter.getFieldText(), null,
                host.getReplyingMessageObject()?.id ?: 0, false)
        }
        // ignoreAttachOnPause is used up once: that pause skips the input bar's onPause, and the
        // next pause runs it.
        if (host.getIgnoreAttachOnPause()) host.setIgnoreAttachOnPause(false) else enter?.onPause()
    }

    /** The chat closes: its menu first, then the base step. */
    fun finishFragment() {
        host.closeMenu()
        host.callSuperFinishFragment()
    }

    /**
     * The chat is destroyed: its observers go, notifications its transitions held go out, then the
     * base step.
     */
    fun onFragmentDestroy() {
        // Each group is emptied before its slot is cleared.
        host.getGlobalObserversGroup()?.removeAllObservers()
        host.setGlobalObserversGroup(null)
        host.getObserversGroup()?.removeAllObservers()
        host.setObserversGroup(null)
        // The transition's global index is released and reset to 0 before the base step.
        NotificationCenter.getGlobalInstance().onAnimationFinish(host.getTransitionAnimationGlobalIndex())
        host.setTransitionAnimationGlobalIndex(0)
        host.callSuperOnFragmentDestroy()
    }

    companion object {
        /** The chat mode of a channel's suggested posts. */
        const val MODE_SUGGESTIONS = 8
    }
}
