/*
 * Resolves the PrivacyHooks implementation that callers reach through hooks(). The call first asks
 * ModuleManager for a "privacy" facade; a facade that is returned is kept in a volatile field, so
 * later calls skip the lookup. When no facade is returned, the NoOp object stands in. It passes
 * requests through unchanged, hands back the delegate it was given, runs the block it was given,
 * and returns false or 0 from queries. Its decodeMessage throws instead. invalidate() clears the
 * cached facade, so the next hooks() call repeats the lookup.
 */
package org.sylelin.modules.privacy

import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

object Privacy {

    /**
     * Volatile so that a facade stored by one thread is seen by readers on other threads without
     * locking.
     */
    @Volatile private var cached: PrivacyHooks? = null

    // Only a module-provided facade is cached; the no-op fallback is not, so a later install is picked up.
    @JvmStatic
    fun hooks(): PrivacyHooks {
        // Fast path: once a module facade has been stored, it is returned without asking
        // ModuleManager again.
        cached?.let { return it }
        val fromModule = ModuleManager.facade("privacy", PrivacyHooks::class.java)
        // A null lookup returns NoOp without storing it, so cached stays null and the next call
        // looks again.
        return if (fromModule != null) { cached = fromModule; fromModule } else NoOp
    }

    /**
     * After this, a facade that was removed or replaced is no longer served from the cache.
     */
    @JvmStatic
    fun invalidate() { cached = null }

    private object NoOp : PrivacyHooks {
        /**
         * One shared decision with action PASS and every other field left at its null or false
         * default; decideRequest returns this same instance on every call.
         */
        private val PASS = PrivacyDecision(PrivacyAction.PASS)
        override fun decideRequest(accountId: Int, request: TLObject) = PASS
        /**
         * Returning the caller's delegate unchanged means completion still reaches the original
         * callback.
         */
        override fun wrapOnComplete(accountId: Int, decision: PrivacyDecision, delegate: RequestDelegate) = delegate
        /**
         * With no module installed there is no way to turn a blob into a message, so callers must
         * be ready for UnsupportedOperationException.
         */
        override fun decodeMessage(blob: ByteArray, dialogId: Long): TLRPC.Message =
            throw UnsupportedOperationException("privacy split not installed")
        override fun refreshDialogsIndicator(context: Any?, accountId: Int) {}
        override fun onOutboxRead(accountId: Int, dialogId: Long, maxId: Long, unread: Int, flags: Int) {}
        override fun localLastSeen(accountId: Int, userId: Long) = 0
        /**
         * The callback is never invoked here, so a caller waiting on it gets no result.
         */
        override fun queryLastSeenLog(accountId: Int, userId: Long, limit: Int, callback: (Any?) -> Unit) {}
        override fun deletedMarkColor(accountId: Int) = 0
        /**
         * Runs the block and returns its result, so the wrapped delete still happens.
         */
        override fun suppressSelfDelete(accountId: Int, dialogId: Long, messages: List<*>, block: () -> Any?) = block()
        override fun onIncomingEdit(accountId: Int, dialogId: Long, message: TLRPC.Message) {}
        override fun prefillDeleted(accountId: Int, dialogId: Long) {}
        override fun markDeleted(accountId: Int, dialogId: Long, messageId: Int) {}
        override fun isGhostActive(accountId: Int) = false
        override fun onGhostReadTask(accountId: Int, dialogId: Long) {}
        override fun sendReadOnServer(accountId: Int, dialogId: Long, messageId: Int) {}
        override fun isDeleted(accountId: Int, dialogId: Long, messageId: Int) = false
        override fun sharedChatTyping(accountId: Int, dialogId: Long, users: List<*>): CharSequence? = null
        override fun onKeeperActivityResult(context: Any?, requestCode: Int, resultCode: Int, data: Any?) = false
        override fun showPrivacyOffBannerIfNeeded(context: Any?) = false
        override fun isKeeperEnabled(accountId: Int) = false
        override fun isTranslucentEnabled(accountId: Int) = false
        override fun replaceEditedIcon(accountId: Int) = false
        override fun scheduleMessages(accountId: Int) = false
        override fun isEditsHistoryAvailable(accountId: Int) = false
        override fun isLocalRead(accountId: Int, dialogId: Long) = false
        override fun ghostReadMark(accountId: Int, dialogId: Long, messageId: Int, outgoing: Boolean) = 0
        override fun noteGhostHeldRead(accountId: Int, dialogId: Long, messageId: Int, heldId: Int) {}
        /**
         * Echoes the requested state back unchanged.
         */
        override fun setGhostEnabled(accountId: Int, enabled: Boolean) = enabled
        override fun sendReadOnServer(accountId: Int, dialogId: Long) {}
        override fun onUserStatus(accountId: Int, dialogId: Long, userId: Long, status: TLRPC.UserStatus) {}
        override fun onInferredOnline(accountId: Int, dialogId: Long, userId: Long, time: Int) {}
        override fun onBeforeDelete(accountId: Int, dialogId: Long, messages: List<*>) {}
        /**
         * As with the other queries here, the callback is never called.
         */
        override fun queryDeletedWindow(dialogId: Long, anchorId: Long, limit: Int, flags: Int, callback: (Any?) -> Unit) {}
        override fun showExclusionsUi(context: Any?, accountId: Int, dialogId: Long) {}
        override fun queryKeeperDeleted(dialogId: Long, callback: (Any?) -> Unit) {}
        override fun openKeeperDeleted(context: Any?, dialogId: Long, messageId: Int) {}
        override fun openEditsHistory(context: Any?, dialogId: Long, messageId: Int) {}
    }
}
