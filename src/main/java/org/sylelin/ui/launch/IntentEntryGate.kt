/*
 * Acts as the first stage of intent handling. The gift-info, user-selector and proxy handlers each
 * get first claim on the intent. After that it closes the photo viewer, fires a pending web
 * callback and switches account, then either stashes the intent behind the passcode screen or
 * passes all arguments unchanged to continuation. Returning true means an early handler consumed
 * the intent.
 */
package org.sylelin.ui.launch

import android.content.Intent
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.browser.Browser
import org.sylelin.modules.boosts.Boosts
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PhotoViewer

class IntentEntryGate(private val host: LaunchActivity) {

    fun handle(
        intent: Intent?,
        isNew: Boolean,
        restore: Boolean,
        fromPassword: Boolean,
        progress: Browser.Progress?,
        continueCall: Boolean,
        skipGifts: Boolean,
        continuation: (Intent?, Boolean, Boolean, Boolean, Browser.Progress?, Boolean, Boolean) -> Boolean
    ): Boolean {
        if (intent != null && Boosts.handleGiftInfoIntent(intent, progress)) {
            return true
        }

        if (org.sylelin.ui.Components.Selector.UserSelectorBottomSheet.handleIntent(intent, progress)) {
            return true
        }

        if (org.sylelin.messenger.AndroidUtilities.handleProxyIntent(host, intent, true)) {
            return true
        }

        // A null intent skips all host preparation and goes straight to continuation.
        if (intent == null) {
            return continuation.invoke(intent, isNew, restore, fromPassword, progress, continueCall, skipGifts)
        }
        val isMainIntent = intent.action == Intent.ACTION_MAIN
        if (!isMainIntent) {
            if (PhotoViewer.hasInstance() && PhotoViewer.getInstance().isVisible) {
                PhotoViewer.getInstance().closePhoto(false, true)
            }
        }

        // The stored web callback is run with true and cleared, so it fires at most once.
        val wCallback = host.componentWebCallback()
        wCallback?.run(true)
        host.setComponentWebCallback(null)
        val action = intent.action
        // The account comes from the intent extra and defaults to the selected account.
        val account = intent.getIntExtra("currentAccount", UserConfig.selectedAccount)

        host.switchToAccount(account, true)

        val isVoipIntent =
            action == "voip" || action == "voip_answer"
        // A VoIP intent that is not new, arriving while the main interface is paused, marks the
        // call as launched in the background.
        if (isVoipIntent && !isNew && ApplicationLoader.mainInterfacePaused) {
            host.voipLaunchedInBackground = true
        }
        // When a passcode is due and the call did not come from passcode entry, the passcode
        // screen is shown; non-VoIP intents are stashed and false is returned, while VoIP intents
        // continue so the call still proceeds.
        if (!fromPassword && (AndroidUtilities.needShowPasscode(true) || SharedConfig.isWaitingForPasscodeEnter)) {
            host.showPasscodeActivity(true, false, -1, -1, null, null)
            UserConfig.getInstance(host.componentAccount).saveConfig(false)
            if (!isVoipIntent) {
                host.stashPendingIntent(intent, isNew, restore)
                return false
            }
        }

        return continuation.invoke(intent, isNew, restore, fromPassword, progress, continueCall, skipGifts)
    }
}
