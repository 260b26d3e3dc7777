/*
 * Moves the launch screen between account slots. switchTo pauses the old account's connection,
 * records the new selected account, rebinds notification observers through checkCurrentAccount,
 * then clears and rebuilds the fragment stacks around a MainTabsActivity.
 * switchToAvailableAccountOrLogout either switches to the first activated slot or destroys every
 * fragment and opens the login welcome screen. All state lives in the host activity's component
 * fields, and componentSwitchingAccount is true only while a switch runs.
 */
package org.sylelin.ui.launch

import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.GenericProvider
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.translate.Translate
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.login.LoginWelcomeActivity

class AccountSwitcher(private val host: LaunchActivity) {

    /**
     * Passes no provider, so a default MainTabsActivity becomes the new main fragment.
     */
    fun switchTo(i: Int, replaceMainFragment: Boolean) {
        switchTo(i, replaceMainFragment, null)
    }

    /**
     * When close is true the whole action bar stack is cleared; otherwise only its bottom fragment
     * is dropped. If the provider is null or returns null, a new MainTabsActivity is used.
     */
    fun switchTo(currentAccount: Int, close: Boolean, provider: GenericProvider<Void, MainTabsActivity>?) {
        if (currentAccount == UserConfig.selectedAccount) return
        if (!UserConfig.isValidAccount(currentAccount)) return

        // The finally block resets this flag even if a later step throws, so the host never stays
        // in the switching state.
        host.componentSwitchingAccount = true
        try {
            // host.componentAccount still holds the previous account here, because
            // checkCurrentAccount has not yet run, so this pauses the old account's connection.
            ConnectionsManager.getInstance(host.componentAccount).setAppPaused(true, false)
            UserConfig.selectedAccount = currentAccount
            UserConfig.getInstance(0).saveConfig(false)
            // Updates host.componentAccount to the new account and rebinds observers, so every
            // later use of componentAccount in this method refers to the new account.
            checkCurrentAccount()
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.activeAccountChanged, currentAccount)

            if (AndroidUtilities.isTablet()) {
                host.componentLayers?.removeAllFragments()
                host.componentRightLayout?.removeAllFragments()
                // The tablet background is shown only when the layout is not full size and the
                // right pane holds no fragments.
                if (!host.componentTabletFullSize && host.componentRightLayout?.fragmentStack?.isEmpty() == true) {
                    host.componentTabletBackground?.visibility = View.VISIBLE
                }
                host.componentRightLayout?.getView()?.visibility = View.GONE
                host.componentLayers?.getView()?.visibility = View.GONE
            }

            host.componentActionBar?.let { currentLayout ->
                if (close) {
                    currentLayout.removeAllFragments()
                } else if (!currentLayout.fragmentStack.isEmpty()) {
                    currentLayout.removeFragmentFromStack(0)
                }
                var newFragment: MainTabsActivity? = null
                if (provider != null) {
                    newFragment = provider.provide(null)
                }
                if (newFragment == null) {
                    newFragment = MainTabsActivity()
                }
                currentLayout.addFragmentToStack(newFragment, -3)
                currentLayout.rebuildFragments(1)
                if (AndroidUtilities.isTablet()) {
                    host.componentLayers?.rebuildFragments(1)
                    host.componentRightLayout?.rebuildFragments(1)
                }
                // Resumes the new account's connection only while the main interface is active;
                // otherwise it stays paused.
                if (!ApplicationLoader.mainInterfacePaused) {
                    ConnectionsManager.getInstance(host.componentAccount).setAppPaused(false, false)
                }
                // Terms are read for the account just switched to, so a pending agreement is shown
                // right after the switch.
                val terms = UserConfig.getInstance(currentAccount).unacceptedTermsOfService
                if (terms != null) {
                    host.componentShowTerms(currentAccount, terms)
                }
                host.componentUpdateConnectionState(host.componentAccount)
            }
        } finally {
            host.componentSwitchingAccount = false
        }
    }

    fun clearFragments() {
        // Every fragment in all three lists gets onFragmentDestroy before the host lists are
        // cleared, so none loses its destroy callback.
        for (mainFragment in host.componentMainFragments) {
            mainFragment.onFragmentDestroy()
        }
        for (mainFragment in host.componentLayerFragments) {
            mainFragment.onFragmentDestroy()
        }
        for (mainFragment in host.componentRightFragments) {
            mainFragment.onFragmentDestroy()
        }
        host.clearComponentMainFragments()
        host.clearComponentLayerFragments()
        host.clearComponentRightFragments()
    }

    fun checkCurrentAccount() {
        val currentAccount = UserConfig.selectedAccount
        // Skips the rebuild when the host is already bound to the selected account and has
        // observers. Otherwise the old group is removed first so no notifications from the
        // previous account reach the host.
        if (host.componentAccount == currentAccount && host.componentObservers != null) {
            return
        }
        host.componentObservers?.removeAllObservers()
        host.componentObservers = null
        host.componentAccount = currentAccount
        host.componentObservers = NotificationCenter.getInstance(currentAccount).createObserversGroup(host)
                .add(NotificationCenter.openBoostForUsersDialog)
                .add(NotificationCenter.appDidLogout)
                .add(NotificationCenter.mainUserInfoChanged)
                .add(NotificationCenter.attachMenuBotsDidLoad)
                .add(NotificationCenter.didUpdateConnectionState)
                .add(NotificationCenter.needShowAlert)
                .add(NotificationCenter.wasUnableToFindCurrentLocation)
                .add(NotificationCenter.openArticle)
                .add(NotificationCenter.hasNewContactsToImport)
                .add(NotificationCenter.needShowPlayServicesAlert)
                .add(NotificationCenter.fileLoaded)
                .add(NotificationCenter.fileLoadFailed)
                .add(NotificationCenter.historyImportProgressChanged)
                .add(NotificationCenter.groupCallUpdated)
                .add(NotificationCenter.stickersImportComplete)
                .add(NotificationCenter.currentUserShowLimitReachedDialog)
                .add(NotificationCenter.currentUserPremiumStatusChanged)
                .add(NotificationCenter.chatSwitchedForum)
                .add(NotificationCenter.guardBotDecisionResult)
    }

    fun switchToAvailableAccountOrLogout() {
        var switchToAccount = -1
        // Slots are scanned from 0 to 3 and the first activated one wins; for example, with slots
        // 2 and 3 activated, slot 2 is chosen.
        for (a in 0 until 4) {
            if (UserConfig.getInstance(a).isClientActivated) {
                switchToAccount = a
                break
            }
        }
        host.componentHideTermsOfService()
        if (switchToAccount != -1) {
            // Passes close as true, so the action bar stack is fully cleared before the new main
            // fragment is added.
            switchTo(switchToAccount, true)
        } else {
            // No activated account remains, so all fragments are destroyed and each layout is
            // rebuilt for the logged-out state before the login screen opens.
            Translate.checkRestrictedLanguages(true)
            clearFragments()
            host.componentActionBar?.rebuildLogout()
            if (AndroidUtilities.isTablet()) {
                host.componentLayers?.rebuildLogout()
                host.componentRightLayout?.rebuildLogout()
            }
            host.presentFragment(LoginWelcomeActivity().setOnLogout())
        }
    }
}
