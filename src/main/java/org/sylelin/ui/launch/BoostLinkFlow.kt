/*
 * Turns a channel id into a boost prompt. openForChannel uses the cached chat, or fetches it with
 * a channels.getChannels request. canHandle then checks boost support before handing off to
 * processBoostDialog, which loads boost stats, asks whether the user can boost, and shows a
 * LimitReachedBottomSheet on the top fragment. Progress is started before each async step and
 * ended on the failure paths and before the sheet is built.
 */
package org.sylelin.ui.launch

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.browser.Browser
import org.sylelin.modules.boosts.Boosts
import org.sylelin.modules.boosts.CanApplyBoostState
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.Premium.LimitReachedBottomSheet
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.LaunchActivity

class BoostLinkFlow(private val host: LaunchActivity) {

    /**
     * True only when the boosts module is installed and the chat supports boosts; a null chat is
     * passed through to ChatObject.isBoostSupported.
     */
    fun canHandle(chat: TLRPC.Chat?): Boolean {
        return Boosts.isInstalled() && ChatObject.isBoostSupported(chat)
    }

    /**
     * Returns false only when the boosts module is missing; otherwise it returns true at once,
     * even if the chat is later found not to be boostable, in which case cancelRunnable reports
     * it.
     */
    fun openForChannel(channel_id: Long, progress: Browser.Progress?, cancelRunnable: Runnable): Boolean {
        if (!Boosts.isInstalled()) {
            return false
        }

        val currentAccount = host.componentAccount
        val chat = MessagesController.getInstance(currentAccount).getChat(channel_id)
        if (chat != null) {
            if (canHandle(chat)) {
                // Channel ids become negative dialog ids, so channel 123 is dialog -123; a null
                // cancelRunnable is passed, so failures inside processBoostDialog do not run the
                // caller's cancelRunnable.
                processBoostDialog(-channel_id, null, progress, null)
            }
            else {
                cancelRunnable.run()
            }
            return true
        }

        val req = TLRPC.TL_channels_getChannels()
        val inputChannel = TLRPC.TL_inputChannel()
        inputChannel.channel_id = channel_id
        req.id.add(inputChannel)
        progress?.init()
        // The request error is ignored; a response that is not messages_Chats or holds no chats is
        // treated like a missing channel.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread({
                val chats = if (response is TLRPC.messages_Chats) response else null
                val chatList = chats?.chats
                val newChat = chatList?.firstOrNull()
                if (newChat != null) {
                    // The fetched chats are cached before the boost flow runs, so later lookups of
                    // this channel find it.
                    MessagesController.getInstance(currentAccount).putChats(chatList, false)
                    if (canHandle(newChat)) {
                        processBoostDialog(-channel_id, null, progress, null)
                    }
                    else {
                        progress?.end()
                        cancelRunnable.run()
                    }
                }
                else {
                    progress?.end()
                    cancelRunnable.run()
                }
            })
        }
        return true
    }

    fun processBoostDialog(
        did: Long,
        cancelRunnable: Runnable?,
        progress: Browser.Progress?,
        cell: ChatMessageCell?
    ) {
        val currentAccount = host.componentAccount
        val boosts = Boosts.boostsController(currentAccount)
        // Without a boosts controller for this account the flow ends at once, closing progress and
        // cancelling.
        if (boosts == null) {
            progress?.end()
            cancelRunnable?.run()
            return
        }

        progress?.init()
        boosts.getBoostsStats(did) { boostsStatus ->
            if (boostsStatus == null) {
                progress?.end()
                cancelRunnable?.run()
                return@getBoostsStats
            }
            // The stats are cast to TL_premium_boostsStatus before the eligibility check.
            boosts.userCanBoostChannel(did, boostsStatus as TL_stories.TL_premium_boostsStatus) { state ->
                progress?.end()
                // If no fragment is on screen, the sheet is not shown and cancelRunnable is not
                // run; progress was already ended.
                val lastFragment = LaunchActivity.getLastFragmentIncludeMainTabs() ?: return@userCanBoostChannel
                val dialog = LimitReachedBottomSheet(lastFragment, host, 19, currentAccount, lastFragment.resourceProvider)
                dialog.setCanApplyBoost(state as CanApplyBoostState?)

                // currentDialog is true when the user is already viewing this dialog, either in a
                // chat screen or in the dialogs list's right sliding container.
                val currentDialog = when (lastFragment) {
                    is ChatActivity -> lastFragment.dialogId == did
                    is DialogsActivity -> lastFragment.rightSlidingDialogContainer?.currentFragmetDialogId == did
                    else -> false
                }
                dialog.setBoostsStats(boostsStatus, currentDialog)
                dialog.setDialogId(did)
                dialog.setChatMessageCell(cell)
                lastFragment.showDialog(dialog)
                // cancelRunnable runs only after the sheet is shown; any exception it throws is
                // logged so it does not escape the callback.
                try {
                    cancelRunnable?.run()
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
        }
    }
}
