/*
 * Opens bot web apps for the host activity by two paths. When the link names a bot app, process
 * fetches it with messages.getBotApp and, on the UI thread, builds a web view request and opens a
 * sheet unless an existing tab can be reopened. Otherwise it builds an attach-menu request right
 * away and opens it the same way. processAttachMenuBot reloads the attach-menu bots and opens a
 * chat with the bot's username and start value.
 */
package org.sylelin.ui.launch

import android.os.Bundle
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.modules.mini_apps.MiniApps
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/**
 * Opens bot web apps and attach-menu bots for [host], reopening an existing
 * web tab when one is already open.
 */
class WebAppBotProcessor(private val host: LaunchActivity) {

    fun process(
        data: LinkRequestSpec,
        lastUser: TLRPC.User?,
        onComplete: Runnable?,
        compact: Boolean,
        fullscreen: Boolean
    ) {
        // Returns without running onComplete when there is no top fragment or no user.
        val last = host.componentSafeLastFragment() ?: return
        if (lastUser == null) return
        if (data.botAppMaybe != null) {
            val req = TLRPC.TL_messages_getBotApp().apply {
                app = TLRPC.TL_inputBotAppShortName().apply {
                    bot_id = MessagesController.getInstance(data.intentAccount).getInputUser(lastUser)
                    short_name = data.botAppMaybe
                }
            }
            // The fragment captured above is used when the reply arrives, even if another fragment
            // is on top by then.
            ConnectionsManager.getInstance(data.intentAccount).sendRequest(req) { res, error ->
                AndroidUtilities.runOnUIThread(Runnable {
                    val botApp = res as? TLRPC.TL_messages_botApp
                    if (botApp != null) {
                        val request = MiniApps.webViewRequest(
                            data.intentAccount,
                            lastUser.id, lastUser.id,
                            null, null,
                            3, 0, 0, false,
                            data.botAppStartParam, 0,
                            data.botCompact, data.botFullscreen
                        ) ?: return@Runnable
                        // A null result, including when there are no tabs, means no tab was
                        // reopened, so a new sheet opens.
                        if (host.bottomSheetTabs?.tryReopenTab(request) == null) {
                            MiniApps.openWebViewSheet(
                                host, last.resourceProvider, host, last, request,
                                botApp.app, lastUser,
                                false, data.botFullscreen
                            )
                        }
                    }
                    // Runs whether or not the reply was a bot app. It is skipped only when
                    // building the request returned null, because of the early return above.
                    onComplete?.run()
                })
            }
        } else {
            val request = MiniApps.webViewRequest(
                data.intentAccount,
                lastUser.id, lastUser.id,
                data.attachMenuBotChoose, null,
                1, 0, 0, false,
                data.botAppStartParam, 2,
                data.botCompact, data.botFullscreen
            ) ?: return
            val handled = host.bottomSheetTabs?.tryReopenTab(request)
            // onComplete runs only when a new sheet opens here. When a tab is reopened, it is not
            // called.
            if (host.bottomSheetTabs == null || handled == null) {
                MiniApps.openWebViewSheet(
                    host, last.resourceProvider, host, last, request,
                    null, null, false, data.botFullscreen
                )
                onComplete?.run()
            }
        }
    }

    fun processAttachMenuBot(
        account: Int,
        userId: Long,
        peerJson: String?,
        lastUser: TLRPC.User?,
        botChoose: String?
    ) {
        if (lastUser == null) return
        // Reloads the attach-menu bots before the chat opens.
        MediaDataController.getInstance(account).loadAttachMenuBots(false, true, null)
        val args = Bundle()
        args.putString("attach_menu_bot", lastUser.username)
        args.putString("attach_menu_bot_start", botChoose)
        // The chat is opened from the top fragment. If there is none, nothing opens, but the bots
        // are still loaded.
        host.componentSafeLastFragment()?.presentFragment(ChatActivity(args))
    }

    companion object
}
