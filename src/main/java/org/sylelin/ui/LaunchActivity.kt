package org.sylelin.ui

import android.app.Activity
import android.net.Uri
import android.view.View
import java.util.regex.Pattern
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.ActionBarLayout
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Components.PermissionRequest
import org.sylelin.ui.launch.AccountSwitcher
import org.sylelin.ui.login.LoginAppEntryActivity
import org.sylelin.ui.login.LoginActivity
import org.sylelin.startup.StartupCoordinator

/** The launcher activity: the window that holds the app's screens in its navigation layout. */
open class LaunchActivity : Activity(), NotificationCenter.NotificationCenterDelegate {

    /** Switches between the signed-in accounts and handles the last one's log out. */
    val accountSwitcher by lazy { AccountSwitcher(this) }

    /** The account whose notifications this activity observes. */
    @JvmField var componentAccount = UserConfig.selectedAccount
    @JvmField var componentSwitchingAccount = false
    @JvmField var componentObservers: NotificationCenter.ObserversGroup? = null
    private var termsDialog: AlertDialog? = null

    /** The main navigation layout (phones have no layers or right-hand layout). */
    val componentActionBar: INavigationLayout? get() = actionBarLayoutField()
    val componentLayers: INavigationLayout? get() = null
    val componentRightLayout: INavigationLayout? get() = null
    val componentTabletFullSize: Boolean get() = false
    val componentTabletBackground: View? get() = null

    /** The fragments of the main stack. */
    val componentMainFragments: List<BaseFragment> get() = actionBarLayoutField()?.fragmentStack?.toList() ?: emptyList()
    val componentLayerFragments: List<BaseFragment> get() = emptyList()
    val componentRightFragments: List<BaseFragment> get() = emptyList()

    fun clearComponentMainFragments() { actionBarLayoutField()?.removeAllFragments() }
    fun clearComponentLayerFragments() {}
    fun clearComponentRightFragments() {}

    /** Shows [terms] the user of [account] has not accepted yet; accepting forgets them. */
    fun componentShowTerms(account: Int, terms: TLRPC.TL_help_termsOfService) {
        componentHideTermsOfService()
        termsDialog = AlertDialog.Builder(this)
            .setTitle(LocaleController.getString(R.string.TermsOfService))
            .setMessage(terms.text)
            .setPositiveButton(LocaleController.getString(R.string.Accept)) { _, _ ->
                val config = UserConfig.getInstance(account)
                config.unacceptedTermsOfService = null
                config.saveConfig(false)
            }
            .create().also { it.show() }
    }

    fun componentHideTermsOfService() {
        termsDialog?.let { runCatching { it.dismiss() } }
        termsDialog = null
    }

    /** The in-process network is always connected, so there is no connecting state to show. */
    fun componentUpdateConnectionState(account: Int) {}

    /** Makes [account] the shown one; [replace] drops the screens of the account left. */
    fun switchToAccount(account: Int, replace: Boolean) = accountSwitcher.switchTo(account, replace)

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.appDidLogout) accountSwitcher.switchToAvailableAccountOrLogout()
    }

    /** The navigation layout that shows the app's fragments. */
    lateinit var actionBarLayout: ActionBarLayout
        private set

    /** The navigation layout, or null before [onCreate]. */
    fun actionBarLayoutField(): INavigationLayout? = if (this::actionBarLayout.isInitialized) actionBarLayout else null

    /** The fragment on top of the stack. */
    val lastFragment: BaseFragment? get() = actionBarLayoutField()?.lastFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        actionBarLayout = ActionBarLayout(this)
        val root = FrameLayout(this)
        root.addView(actionBarLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        setContentView(root)
        // Signed in: the chat list; signed out: the splash, which leads to sign-in. The Heli settings entry
        // (ACTION_HELI_SETTINGS) opens the settings hub, over the chat list when signed in.
        val account = UserConfig.selectedAccount
        val signedIn = UserConfig.getInstance(account).isClientActivated
        val settings = intent?.action == ACTION_HELI_SETTINGS
        actionBarLayout.init(listOf(when {
            signedIn -> MainTabsActivity()
            settings -> HeliSettingsActivity()
            else -> LoginAppEntryActivity(LoginActivity(account))
        }))
        if (signedIn && settings) presentFragment(HeliSettingsActivity())
        accountSwitcher.checkCurrentAccount()
        // Signed out, the sign-in or settings screen is the first one the user can use: deferred startup
        // tasks may run (signed in, the chat list's first frame says so).
        if (!signedIn) StartupCoordinator.onInteractive("launch_first_screen")
    }

    /** Opens [fragment] on top of the stack. */
    fun presentFragment(fragment: BaseFragment): Boolean = actionBarLayout.presentFragment(fragment)

    /** On the first run (no module choice made yet) the module setup screen opens over the first chat list. */
    fun showModulesSetupOnFirstRun() {
        if (org.sylelin.modules.ModuleSetup.neverChosen) presentFragment(ModulesSetupActivity())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!actionBarLayout.onBackPressed()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        actionBarLayout.lastFragment?.onActivityResultFragment(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        ApplicationLoader.mainInterfacePaused = false
        actionBarLayout.onResume()
    }

    override fun onPause() {
        super.onPause()
        ApplicationLoader.mainInterfacePaused = true
        actionBarLayout.onPause()
    }

    override fun onDestroy() {
        componentObservers?.removeAllObservers()
        componentObservers = null
        if (instance === this) instance = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionRequest.onRequestPermissionsResult(requestCode, grantResults)
    }

    companion object {
        /** Opens the Heli settings hub. */
        const val ACTION_HELI_SETTINGS = "org.sylelin.messenger.HELI_SETTINGS"

        /** The running launcher activity, if any. */
        @JvmStatic
        var instance: LaunchActivity? = null
            private set

        /**
         * Checks the free space of the app's cache storage after a write failed for lack of room;
         * below 100 MB it is logged (the app has no free-space alert).
         */
        @JvmStatic
        fun checkFreeDiscSpaceStatic(force: Int) {
            org.sylelin.messenger.Utilities.globalQueue.postRunnable {
                val free = org.sylelin.messenger.FileLoader.getInternalCacheDir().usableSpace
                if (free < 100L * 1024 * 1024) org.sylelin.messenger.FileLog.e("low disk space: $free bytes free")
            }
        }

        /** The fragment on top of the running launcher activity's stack. */
        val lastFragment: BaseFragment? get() = instance?.lastFragment

        /** A host of the form `<prefix>.t.me`: group 1 is the prefix, which stands for the link's first path part. */
        @JvmField
        val PREFIX_T_ME_PATTERN: Pattern = Pattern.compile("^([a-z0-9_-]+)\\.t\\.me$")

        /**
         * The start time a media link asks for with its `t` parameter, in seconds: plain seconds or
         * `1h2m3s` parts; -1 without one.
         */
        @JvmStatic
        fun getTimestampFromLink(uri: Uri): Int {
            val t = uri.getQueryParameter("t") ?: uri.getQueryParameter("timestamp") ?: return -1
            t.toIntOrNull()?.let { return it }
            val parts = Regex("(\\d+)([hms])").findAll(t).toList()
            if (parts.isEmpty()) return -1
            return parts.sumOf { m ->
                val n = m.groupValues[1].toInt()
                when (m.groupValues[2]) { "h" -> n * 3600; "m" -> n * 60; else -> n }
            }
        }
    }
}
