/*
 * Contract for the privacy module, which host code reaches through Privacy.hooks(). Request
 * filtering works in two steps: decideRequest yields a PrivacyDecision, and wrapOnComplete takes
 * that decision and the original delegate and returns the delegate to use. Other methods handle
 * message blobs, deleted-message and read-state queries, user status events, and UI entry points
 * that take an untyped context. Query results come back through (Any?) -> Unit callbacks. Four
 * methods have default bodies and the rest must be implemented.
 */
package org.sylelin.modules.privacy

import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

interface PrivacyHooks {

    /**
     * The returned action picks the path for the request; the fallback implementation always
     * answers PASS.
     */
    fun decideRequest(accountId: Int, request: TLObject): PrivacyDecision

    /**
     * Called with the decision from decideRequest; returning the given delegate keeps the caller's
     * completion unchanged.
     */
    fun wrapOnComplete(
        accountId: Int,
        decision: PrivacyDecision,
        delegate: RequestDelegate,
    ): RequestDelegate

    /**
     * The fallback implementation throws here instead of returning a message.
     */
    fun decodeMessage(blob: ByteArray, dialogId: Long): TLRPC.Message

    fun refreshDialogsIndicator(context: Any?, accountId: Int)

    fun onOutboxRead(accountId: Int, dialogId: Long, maxId: Long, unread: Int, flags: Int)

    fun localLastSeen(accountId: Int, userId: Long): Int

    fun queryLastSeenLog(accountId: Int, userId: Long, limit: Int, callback: (Any?) -> Unit)

    fun deletedMarkColor(accountId: Int): Int

    /**
     * The block is the delete operation itself; an implementation chooses whether to run it and
     * returns its result, as the fallback does.
     */
    fun suppressSelfDelete(accountId: Int, dialogId: Long, messages: List<*>, block: () -> Any?): Any?

    fun onIncomingEdit(accountId: Int, dialogId: Long, message: TLRPC.Message)

    fun prefillDeleted(accountId: Int, dialogId: Long)

    fun markDeleted(accountId: Int, dialogId: Long, messageId: Int)

    fun isGhostActive(accountId: Int): Boolean

    fun onGhostReadTask(accountId: Int, dialogId: Long)

    /**
     * Overloads the two-argument sendReadOnServer below with a specific message id.
     */
    fun sendReadOnServer(accountId: Int, dialogId: Long, messageId: Int)

    fun isDeleted(accountId: Int, dialogId: Long, messageId: Int): Boolean

    fun sharedChatTyping(accountId: Int, dialogId: Long, users: List<*>): CharSequence?

    fun onKeeperActivityResult(context: Any?, requestCode: Int, resultCode: Int, data: Any?): Boolean

    fun showPrivacyOffBannerIfNeeded(context: Any?): Boolean

    fun isKeeperEnabled(accountId: Int): Boolean

    fun isTranslucentEnabled(accountId: Int): Boolean

    fun replaceEditedIcon(accountId: Int): Boolean

    fun scheduleMessages(accountId: Int): Boolean

    fun isEditsHistoryAvailable(accountId: Int): Boolean

    fun isLocalRead(accountId: Int, dialogId: Long): Boolean

    /**
     * Returns an Int message id; the fallback returns 0.
     */
    fun ghostReadMark(accountId: Int, dialogId: Long, messageId: Int, outgoing: Boolean): Int

    fun noteGhostHeldRead(accountId: Int, dialogId: Long, messageId: Int, heldId: Int)

    /**
     * Returns the resulting state; the fallback returns the requested value.
     */
    fun setGhostEnabled(accountId: Int, enabled: Boolean): Boolean

    fun sendReadOnServer(accountId: Int, dialogId: Long)

    fun onUserStatus(accountId: Int, dialogId: Long, userId: Long, status: TLRPC.UserStatus)

    fun onInferredOnline(accountId: Int, dialogId: Long, userId: Long, time: Int)

    fun onBeforeDelete(accountId: Int, dialogId: Long, messages: List<*>)

    /**
     * Unlike most methods here, this takes no accountId.
     */
    fun queryDeletedWindow(
        dialogId: Long,
        anchorId: Long,
        limit: Int,
        flags: Int,
        callback: (Any?) -> Unit,
    )

    /**
     * Default bodies from here down let an implementation omit these four members.
     */
    fun hidesOwnOnline(accountId: Int): Boolean = false

    fun onSylelinSettingsImported() {}

    fun suggestGhostForStory(accountId: Int): Boolean = false

    /**
     * Defaults to 1, while deletedMarkColor has no default.
     */
    fun deletedMarkType(accountId: Int): Int = 1

    fun showExclusionsUi(context: Any?, accountId: Int, dialogId: Long)

    fun queryKeeperDeleted(dialogId: Long, callback: (Any?) -> Unit)

    fun openKeeperDeleted(context: Any?, dialogId: Long, messageId: Int)

    fun openEditsHistory(context: Any?, dialogId: Long, messageId: Int)
}
