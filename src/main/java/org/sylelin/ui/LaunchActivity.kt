package org.sylelin.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.ActionBarLayout
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Components.PermissionRequest
import org.sylelin.ui.login.LoginAppEntryActivity
import org.sylelin.ui.login.LoginActivity

/** The launcher activity: the window that holds the app's screens in its navigation layout. */
open class LaunchActivity : Activity() {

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
    }

    /** Opens [fragment] on top of the stack. */
    fun presentFragment(fragment: BaseFragment): Boolean = actionBarLayout.presentFragment(fragment)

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

        /** The fragment on top of the running launcher activity's stack. */
        val lastFragment: BaseFragment? get() = instance?.lastFragment
    }
}
