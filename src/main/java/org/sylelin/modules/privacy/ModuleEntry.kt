package org.sylelin.modules.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import org.sylelin.ghost.GhostConfig
import org.sylelin.ghost.GhostExclusionsUi
import org.sylelin.ghost.GhostGate
import org.sylelin.ghost.GhostIndicator
import org.sylelin.ghost.GhostLocalRead
import org.sylelin.ghost.GhostSettingsProvider
import org.sylelin.keeper.CustomizationSettingsProvider
import org.sylelin.keeper.DeletedMessageMarks
import org.sylelin.keeper.KeeperCapture
import org.sylelin.keeper.KeeperCodec
import org.sylelin.keeper.KeeperConfig
import org.sylelin.keeper.KeeperExport
import org.sylelin.keeper.KeeperImport
import org.sylelin.keeper.KeeperLastSeen
import org.sylelin.keeper.KeeperSettingsProvider
import org.sylelin.keeper.KeeperStore
import org.sylelin.keeper.SharedChatTyping
import org.sylelin.keeper.ui.HeliKeeperActivity
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.HeliSettingsProviders

/** Implementation of the [PrivacyHooks] port backed by `org.sylelin.ghost` and
 *  `org.sylelin.keeper`; registers their settings providers on creation. */
class ModuleEntry : PrivacyHooks {

    @Volatile
    private var bannerShown = false

    init {
        HeliSettingsProviders.register(GhostSettingsProvider())
        HeliSettingsProviders.register(KeeperSettingsProvider())
        HeliSettingsProviders.register(CustomizationSettingsProvider())
    }

    override fun decideRequest(account: Int, request: TLObject): PrivacyDecision {
        if (request is HeliRequestBypass) return PrivacyDecision(PrivacyAction.PASS, request.wrapped)
        val d = GhostGate.decide(account, request) ?: return PrivacyDecision(PrivacyAction.PASS)
        val action = when (d.action) {
            GhostGate.Action.SEND -> PrivacyAction.PASS
            GhostGate.Action.DROP -> PrivacyAction.DROP
            GhostGate.Action.FAKE_ACK -> PrivacyAction.FAKE
        }
        return PrivacyDecision(
            action, d.transform, d.fakeResponse,
            d.markRead?.let { PrivacyReadTarget(it.dialogId, it.messageId) },
            d.goOfflineAfterSend, d.storyAlert,
        )
    }

    override fun wrapOnComplete(account: Int, decision: PrivacyDecision, delegate: RequestDelegate): RequestDelegate {
        val action = when (decision.action) {
            PrivacyAction.PASS -> GhostGate.Action.SEND
            PrivacyAction.DROP -> GhostGate.Action.DROP
            PrivacyAction.FAKE -> GhostGate.Action.FAKE_ACK
        }
        val d = GhostGate.Decision(
            action, decision.transform, decision.fakeResponse,
            decision.markRead?.let { GhostGate.ReadTarget(it.dialogId, it.messageId) },
            decision.goOfflineAfterSend,
        )
        return GhostGate.wrapOnComplete(account, d, delegate) ?: delegate
    }

    override fun sendReadOnServer(account: Int, dialogId: Long) = GhostGate.sendReadOnServer(account, dialogId)
    override fun sendReadOnServer(account: Int, dialogId: Long, maxId: Int) = GhostGate.sendReadOnServer(account, dialogId, maxId)

    override fun isKeeperEnabled(account: Int): Boolean = KeeperCapture.isActive(account)

    /** The keeper keys its rows on the signed-in user's id. */
    private fun selfId(account: Int): Long = UserConfig.getInstance(account).clientUserId

    override fun onBeforeDelete(account: Int, dialogId: Long, rows: List<*>) {
        val r = rows.filterIsInstance<PrivacyDeletedRow>().map { KeeperCapture.DeletedRow(it.dialogId, it.mid, it.blob) }
        KeeperCapture.onBeforeDelete(account, selfId(account), r)
    }

    override fun suppressSelfDelete(account: Int, dialogId: Long, rows: List<*>, block: () -> Any?): Any? {
        return KeeperCapture.suppressSelfDelete(account, dialogId, rows.filterIsInstance<PrivacyDeletedRow>().map { it.mid }, block)
    }

    override fun onIncomingEdit(account: Int, dialogId: Long, newMessage: TLRPC.Message) = KeeperCapture.onIncomingEdit(account, selfId(account), newMessage)

    override fun onUserStatus(account: Int, dialogId: Long, userId: Long, status: TLRPC.UserStatus) = KeeperCapture.onUserStatus(account, selfId(account), userId, status)

    override fun onOutboxRead(account: Int, dialogId: Long, userId: Long, maxId: Int, localTime: Int) = KeeperCapture.onOutboxRead(account, selfId(account), userId, maxId, localTime)

    override fun onInferredOnline(account: Int, dialogId: Long, userId: Long, expires: Int) = KeeperCapture.onInferredOnline(account, selfId(account), userId, expires)

    override fun sharedChatTyping(account: Int, dialogId: Long, typing: List<*>): CharSequence? =
        SharedChatTyping.subtitle(account, dialogId, typing.filterIsInstance<PrivacyTypingEntry>())

    override fun localLastSeen(account: Int, userId: Long): Int = KeeperLastSeen.localLastSeen(account, userId)

    override fun queryLastSeenLog(account: Int, userId: Long, limit: Int, callback: (Any?) -> Unit) =
        KeeperLastSeen.log(account, userId, limit) { callback(it) }

    override fun isDeleted(account: Int, dialogId: Long, messageId: Int): Boolean = DeletedMessageMarks.isDeleted(account, dialogId, messageId)

    override fun markDeleted(account: Int, dialogId: Long, messageId: Int) = DeletedMessageMarks.markDeleted(account, dialogId, messageId)

    override fun prefillDeleted(account: Int, dialogId: Long) = DeletedMessageMarks.prefill(account, dialogId)

    override fun isTranslucentEnabled(account: Int): Boolean = DeletedMessageMarks.isTranslucentEnabled(account)

    override fun deletedMarkColor(account: Int): Int = KeeperConfig.deletedMarkColor(account)

    override fun replaceEditedIcon(account: Int): Boolean = KeeperConfig.replaceEditedIcon(account)

    override fun isEditsHistoryAvailable(account: Int): Boolean = KeeperConfig.isEnabled(account) && KeeperConfig.saveEdits(account)

    override fun openEditsHistory(fragment: Any?, dialogId: Long, messageId: Int) {
        (fragment as? BaseFragment)?.presentFragment(HeliKeeperActivity.revisions(dialogId, messageId))
    }

    /** The [limit] newest kept deleted messages of the dialog below [beforeId] (all when it is 0). */
    override fun queryDeletedWindow(dialogId: Long, beforeId: Long, limit: Int, flags: Int, callback: (Any?) -> Unit) =
        KeeperStore.queryDeleted(selfId(UserConfig.selectedAccount), dialogId, 0, if (beforeId > 0) (beforeId - 1).toInt() else Int.MAX_VALUE) { rows ->
            callback(rows.takeLast(limit).map { PrivacyDeletedEntry(it.mid, it.blob, it.deletedAt) })
        }

    override fun queryKeeperDeleted(dialogId: Long, callback: (Any?) -> Unit) =
        KeeperStore.queryAllDeleted(dialogId) { rows -> callback(rows.map { PrivacyDeletedRow(it.dialogId, it.mid, it.blob) }) }

    override fun openKeeperDeleted(fragment: Any?, dialogId: Long, forumTopicId: Int) {
        val args = Bundle().apply { putInt("mode", 1); putLong("dialog_id", dialogId) }
        (fragment as? BaseFragment)?.presentFragment(HeliKeeperActivity(args))
    }

    override fun decodeMessage(blob: ByteArray, mid: Long): TLRPC.Message = KeeperCodec.decode(blob, mid) ?: throw IllegalArgumentException("not a message")

    override fun isGhostActive(account: Int): Boolean = GhostConfig.isGhostActive(account)
    override fun hidesOwnOnline(account: Int): Boolean = GhostGate.hidesOwnOnline(account)
    override fun setGhostEnabled(account: Int, enabled: Boolean): Boolean {
        GhostConfig.setGhostEnabled(account, enabled)
        return enabled
    }
    override fun showExclusionsUi(fragment: Any?, accountId: Int, dialogId: Long) {
        (fragment as? BaseFragment)?.let { GhostExclusionsUi.show(it, accountId, dialogId) }
    }
    override fun refreshDialogsIndicator(sub: Any?, accountId: Int) {
        (sub as? ActionBarMenuItem)?.setVisibility(if (GhostIndicator.isVisible(accountId)) View.VISIBLE else View.GONE)
    }

    override fun scheduleMessages(account: Int): Boolean = GhostConfig.scheduleMessages(account)
    override fun isLocalRead(account: Int, dialogId: Long): Boolean = GhostGate.isLocalRead(account, dialogId)
    override fun noteGhostHeldRead(account: Int, dialogId: Long, readId: Int, topId: Int) =
        GhostLocalRead.hold(account, dialogId, readId, topId)

    override fun onGhostReadTask(account: Int, dialogId: Long) = GhostGate.onReadTask(account, dialogId)

    override fun ghostReadMark(account: Int, dialogId: Long, maxId: Int, attachedOnly: Boolean): Int =
        GhostLocalRead.mark(account, dialogId, maxId, attachedOnly)

    override fun suggestGhostForStory(account: Int): Boolean = GhostConfig.storyGhostAlert(account) && !GhostConfig.isGhostActive(account)

    override fun deletedMarkType(account: Int): Int = KeeperConfig.deletedMarkType(account)

    /** The imported settings may carry new Keeper/Ghost flags -- reload both modules' settings
     *  caches so the gate/capture hooks re-read them instead of acting on the stale toggles. */
    override fun onSylelinSettingsImported() {
        KeeperConfig.reload()
        GhostConfig.reload()
    }

    /** The Keeper file-picker results, given the host Activity as the Context: 1407 is the
     *  import picker, 7402 the export folder picker; everything else goes to KeeperExport. */
    override fun onKeeperActivityResult(context: Any?, requestCode: Int, resultCode: Int, intent: Any?): Boolean {
        val act = context as? Context ?: return (requestCode == 7401)
        val data = intent as? Intent
        return when (requestCode) {
            1407 -> {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    val account = UserConfig.selectedAccount
                    KeeperImport.onActivityResult(account, UserConfig.getInstance(account).clientUserId, data?.data, act)
                }
                true
            }
            7402 -> {
                // KeeperExport's folder picker callback.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    KeeperExport.onFolderPicked(act, UserConfig.selectedAccount, requestCode, resultCode, data)
                }
                true
            }
            else -> KeeperExport.onActivityResult(act, requestCode, resultCode, data)
        }
    }

    /** One bulletin noting Privacy is OFF (module suspended or locally disabled) -- de-duped for
     *  the process lifetime. Returns whether Privacy is off. */
    override fun showPrivacyOffBannerIfNeeded(anchorProvider: Any?): Boolean {
        if (!(ModuleManager.isSuspended("privacy") || ModuleManager.isLocallyDisabled("privacy"))) return false
        if (bannerShown) return true
        bannerShown = true
        try {
            BulletinFactory.global()
                .createSimpleBulletin(R.raw.chats_undo, LocaleController.getString(R.string.HeliPrivacyAccessLostBannerTitle))
                .show()
        } catch (_: Exception) { /* the banner is best-effort */ }
        return true
    }
}
