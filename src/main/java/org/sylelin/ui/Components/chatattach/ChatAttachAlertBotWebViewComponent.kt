/*
 * Shows a bot's web app inside the attach sheet and lets the user remove a bot from the attach
 * menu by long-pressing it. Each bot's layout is kept in botAttachLayouts by bot id and reused
 * until the start command changes or the layout asks to be reloaded. A new layout is built through
 * the MiniApps facade and cached. The web view is then requested for the current chat and the
 * layout is shown. The long-press dialog either turns the bot off on the server and reloads the
 * menu, or removes the inline entry locally.
 */
package org.sylelin.ui.Components.chatattach

import java.util.concurrent.atomic.AtomicReference
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.modules.mini_apps.MiniApps
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlert.AttachAlertLayout
import org.sylelin.ui.Components.EmojiView
import org.sylelin.ui.NullCheckReporter

/**
 * Bot webview attach-sheet UI component. Opens/reuses bot web-attach layouts and drives the
 * long-press "remove bot from menu" flow. State lives on the [BotHost], to which all host
 * members are delegated.
 */
class ChatAttachAlertBotWebViewComponent(
    private val host: BotHost,
    private val resourcesProvider: Theme.ResourcesProvider,
) : BotHost by host {

    /** Opens (creating on first use) and shows the bot's attach web layout. */
    fun showBotLayout(botId: Long, animated: Boolean) {
        // Uses no start command, so a cached layout is reused only if its own start command is
        // also null and it needs no reload.
        showBotLayout(botId, null, false, animated)
    }

    fun showBotLayout(botId: Long, startCommand: String?, showJustAddedBulletin: Boolean, animated: Boolean) {
        var attachAlertBotWebViewLayout = botAttachLayouts[botId] as AttachAlertLayout?
        if (attachAlertBotWebViewLayout == null || startCommand != MiniApps.botAttachStartCommand(attachAlertBotWebViewLayout) || MiniApps.botAttachNeedReload(attachAlertBotWebViewLayout)) {
            // A layout is built only when the sheet sits on a ChatActivity. Otherwise any older
            // cached layout for this bot is still shown below.
            if (sheetBaseFragment is ChatActivity) {
                // Shared with the layout callbacks, which read the created layout back from it.
                val webViewLayout = AtomicReference<AttachAlertLayout?>()
                // If there is no facade, or the result is not an AttachAlertLayout, the method
                // returns and nothing is shown.
                attachAlertBotWebViewLayout = MiniApps.facade()?.createBotAttachWebLayout(
                    attachAlert, context, resourcesProvider,
                    ChatAttachAlertBotWebViewComponentShowBotLayoutClosure(webViewLayout, this, startCommand, botId),
                ) as? AttachAlertLayout ?: return
                // This is set before the web view request, so callbacks fired by that request can
                // already read the layout.
                webViewLayout.set(attachAlertBotWebViewLayout)
                // Replaces any earlier layout for this bot, for example one built for a different
                // start command.
                botAttachLayouts.put(botId, attachAlertBotWebViewLayout)
                val chatActivity = sheetBaseFragment as ChatActivity
                val chatActivityEnterView = chatActivity.chatActivityEnterView ?: run {
                    NullCheckReporter.report("Required value was null.")
                    return
                }
                val messageObject = chatActivityEnterView.replyingMessageObject
                // Passes the id of the message being replied to, or 0 when there is no reply.
                MiniApps.facade()?.requestBotAttachWebView(
                    attachAlertBotWebViewLayout, currentAccount,
                    chatActivity.dialogId, botId,
                    if (messageObject != null) messageObject.messageOwner.id else 0,
                    startCommand, chatActivity.getSendMonoForumPeerId(),
                )
            }
        }
        // Reads the layout back from the map, so a newly built layout and a reused one are both
        // shown the same way.
        val layout = botAttachLayouts[botId] as AttachAlertLayout?
        if (layout != null) {
            MiniApps.botAttachDisallowSwipeOffsetAnimation(layout)
            // The layout is shown under the negated bot id, so bot 123 appears as -123.
            showLayout(layout, -botId, animated)
            if (showJustAddedBulletin) {
                // The bulletin is shown only after the layout has been made visible.
                MiniApps.botAttachShowJustAddedBulletin(layout)
            }
        }
    }

    /** Long-click action on a bot attach item: asks to remove the bot (or bot-inline entry) from the attach menu. */
    fun onLongClickBotButton(bot: TLRPC.TL_attachMenuBot?, user: TLRPC.User) {
        // Menu bots are named by their short name. Inline entries, where bot is null, use the
        // user's name.
        val username = if (bot != null) bot.short_name else UserObject.getUserName(user)
        val bots = MediaDataController.getInstance(currentAccount).attachMenuBotsKotlin
        for (a in bots?.bots.orEmpty()) {
            // A null entry in the menu list stops the long-press before any dialog is shown.
            if (a == null) {
                NullCheckReporter.report("Required value was null.")
                return
            }
            if (a.bot_id == user.id) {
                break
            }
        }
        val menuTitle =
            LocaleController.formatString("BotRemoveFromMenu", R.string.BotRemoveFromMenu, username)
        AlertDialog.Builder(context)
            .setTitle(LocaleController.getString(R.string.BotRemoveFromMenuTitle))
            .setMessage(
                AndroidUtilities.replaceTags(
                    if (bot == null) {
                        LocaleController.formatString("BotRemoveInlineFromMenu", R.string.BotRemoveInlineFromMenu, username)
                    } else {
                        menuTitle
                    },
                ),
            )
            .setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                if (bot != null) {
                    // Sends a request with enabled set to false, which removes the bot from the
                    // attach menu on the server.
                    val req = TLRPC.TL_messages_toggleBotInAttachMenu()
                    req.bot = MessagesController.getInstance(currentAccount).getInputUser(user)
                    req.enabled = false
                    // The response and error are not checked. The menu is reloaded on the UI
                    // thread in either case.
                    ConnectionsManager.getInstance(currentAccount).sendRequest(req, { response, error ->
                        AndroidUtilities.runOnUIThread {
                            MediaDataController.getInstance(currentAccount).loadAttachMenuBots(false, true)
                            // If the removed bot's layout is the one on screen, the sheet switches
                            // back to the photo layout when it exists.
                            if (sheetCurrentAttachLayout == botAttachLayouts[bot.bot_id]) {
                                sheetPhotoLayout?.let { showLayout(it) }
                            }
                        }
                    }, 66)
                } else {
                    // Inline entries are removed through MediaDataController alone, with no
                    // request sent here.
                    MediaDataController.getInstance(currentAccount).removeInline(user.id)
                }
            }
            .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            .show()
    }

    // Host-owned attach delegate; setting it also rebinds the host's delegate bridge.
    var delegate: ChatAttachAlert.ChatAttachViewDelegate
        get() = sheetAttachDelegate!!
        set(value) { sheetAttachDelegate = value; setAttachDelegateBridge(value) }

    /**
     * Forwards to the host's setter, so the emoji delegate is stored on the host.
     */
    fun setEmojiViewDelegate(emojiViewDelegate: EmojiView.EmojiViewDelegate) = setSheetEmojiViewDelegate(emojiViewDelegate)
}
