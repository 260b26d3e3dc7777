/*
 * Checks for newer app versions and shows update prompts and a terms-of-service overlay on top of
 * the host activity. checkAppUpdate takes one of two paths: custom-update builds ask the
 * application object and show its own popup, while other builds send a help.getAppUpdate request
 * and handle the reply on the UI thread. A reply that cannot be skipped goes to showUpdate, which
 * keeps one BlockingUpdateView. showTerms likewise creates one TermsOfServiceView lazily, records
 * unaccepted terms per account and fades the view in, while hideTerms only hides it.
 */
package org.sylelin.ui.launch

import android.content.pm.PackageManager
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.AlertsCreator
import org.sylelin.ui.Components.BlockingUpdateView
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.TermsOfServiceView
import org.sylelin.ui.LaunchActivity
import kotlin.math.abs

/**
 * Checks for app updates and shows the blocking update and terms-of-service
 * views on top of [host].
 */
class UpdateFlow(private val host: LaunchActivity) {

    /**
     * Created by the first non-skippable update and added to the drawer then; later calls reuse
     * it.
     */
    private var blockingView: BlockingUpdateView? = null
    /**
     * Created and added by the first showTerms call; hideTerms only sets it GONE, so later calls
     * show the same view again.
     */
    private var termsView: TermsOfServiceView? = null
    /**
     * True until the first custom-update check, which shows any available update even if it is not
     * newer than the one already known.
     */
    private var firstCheck = true

    fun checkAppUpdate(
        checkForce: Boolean,
        progress: Browser.Progress?,
        currentAccount: Int
    ) {
        // Only standalone or beta builds check, and only when the check is forced or
        // BuildVars.CHECK_UPDATES is set; otherwise the call does nothing.
        if ((ApplicationLoader.isStandaloneBuild() || ApplicationLoader.isBetaBuild())
            && (checkForce || BuildVars.CHECK_UPDATES)
        ) {
            val app = ApplicationLoader.applicationLoaderInstance
            if (app.isCustomUpdate()) {
                // Snapshot taken before the asynchronous check so the callback can compare the
                // fetched update against it.
                val old = app.update
                // Read and cleared before the callback runs, so only the first call in this
                // object's life gets the first-check behaviour.
                val checkBeta = firstCheck
                firstCheck = false
                app.checkUpdate(checkForce) {
                    val update = app.update
                    if (progress != null) {
                        progress.end()
                    }
                    // For example, if the old update and the fetched one are the same version on a
                    // later check, higherThan is false and no popup appears.
                    if (update != null && !app.isDownloadingUpdate() && (checkBeta || old == null || update.higherThan(old))) {
                        app.showCustomUpdateAppPopup(host, update, currentAccount)
                    }
                }
            } else {
                // Unless forced, a request goes out only once updateCheckDelay seconds have passed
                // since the last check; for example, a delay of 86400 needs 86,400,000 ms. abs
                // also counts a stored time that lies ahead of the clock. The delay is read from
                // account 0, whatever currentAccount is.
                if (checkForce || abs(System.currentTimeMillis() - SharedConfig.lastUpdateCheckTime) >= MessagesController.getInstance(0).updateCheckDelay * 1000L) {
                    val req = TLRPC.TL_help_getAppUpdate()
                    try {
                        // The installer package name is sent as the source; any exception is
                        // ignored and a null result is replaced below.
                        val pm: PackageManager = ApplicationLoader.applicationContext.packageManager
                        req.source = pm.getInstallerPackageName(ApplicationLoader.applicationContext.packageName)
                    } catch (ignore: Exception) {
                    }
                    if (req.source == null) {
                        req.source = ""
                    }

                    // The check time is recorded and saved on every reply, including errors,
                    // before the UI work, so a failed check also restarts the delay window.
                    val reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
                        SharedConfig.lastUpdateCheckTime = System.currentTimeMillis()
                        SharedConfig.saveConfig()

                        AndroidUtilities.runOnUIThread(Runnable {
                            if (response is TLRPC.TL_help_appUpdate) {
                                val pendingUpdate = SharedConfig.pendingAppUpdate
                                // Only a version other than the pending one is handled; a repeat
                                // of the same version leads to nothing further here.
                                if (pendingUpdate?.version != response.version) {
                                    // If this is a new version and it cannot be skipped, the
                                    // blocking view is shown with first set to false.
                                    val newVersion = SharedConfig.setNewAppVersionAvailable(response)
                                    if (newVersion && response.can_not_skip) {
                                        showUpdate(currentAccount, response, false)
                                    }
                                    // Posted for every version that differs from the pending one,
                                    // new or not.
                                    NotificationCenterBridge.postUpdateAvailable()
                                    if (progress != null) {
                                        progress.end()
                                    }

                                    // When the stored state does not count the version as new, the
                                    // user is told the app is current.
                                    if (!newVersion) {
                                        showLatestVersion(progress)
                                    }
                                }
                            } else if (response is TLRPC.TL_help_noAppUpdate) {
                                if (progress != null) {
                                    progress.end()
                                }

                                showLatestVersion(progress)
                            } else if (error != null) {
                                if (progress != null) {
                                    progress.end()
                                }

                                // The error text goes into an alert on the top fragment, if there
                                // is one; a null text becomes an empty message.
                                val fragment = host.componentSafeLastFragment()
                                if (fragment != null) {
                                    AlertsCreator.showSimpleAlert(fragment, error.text ?: "")
                                }
                            }
                        })
                    }

                    // Set up after sending so that cancelling the progress can cancel the request
                    // by reqId.
                    if (progress != null) {
                        progress.init()
                        progress.onCancel {
                            ConnectionsManager.getInstance(currentAccount).cancelRequest(reqId, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates that cannot be skipped get the blocking view. Skippable updates get a popup only on
     * standalone or debug builds; other builds show nothing.
     */
    fun showUpdate(currentAccount: Int, update: TLRPC.TL_help_appUpdate, first: Boolean) {
        if (update.can_not_skip) {
            // One blocking view is reused across calls; it is added to the drawer once.
            val view = blockingView ?: BlockingUpdateView(host).also { blockingView = it; host.componentDrawer()?.addView(it) }

            view.show(currentAccount, update, first)
        } else {
            if (ApplicationLoader.isStandaloneBuild() || BuildVars.DEBUG_VERSION) {
                ApplicationLoader.applicationLoaderInstance.showUpdateAppPopup(host, update, currentAccount)
            }
        }
    }

    fun showTerms(currentAccount: Int, terms: TLRPC.TL_help_termsOfService) {
        if (termsView == null) {
            termsView = TermsOfServiceView(host)
            // Starts transparent so the fade at the end of showTerms animates it in.
            termsView!!.alpha = 0f
            // Non-null local captured by the delegate, so the accept handler does not reread the
            // field.
            val termsViewRef = termsView!!
            termsView!!.setDelegate(object : TermsOfServiceView.TermsOfServiceViewDelegate {
                override fun onAcceptTerms(account: Int) {
                    // Accepting clears and saves the terms for the account the view reports,
                    // resumes the top fragment, then fades out over 150 ms and sets the view GONE.
                    UserConfig.getInstance(account).unacceptedTermsOfService = null
                    UserConfig.getInstance(account).saveConfig(false)
                    val lastFragment = host.componentMainFragments.lastOrNull() as BaseFragment?
                    lastFragment?.onResume()
                    termsViewRef.animate().alpha(0f).setDuration(150).setInterpolator(AndroidUtilities.accelerateInterpolator).withEndAction(Runnable {
                        termsViewRef.visibility = View.GONE
                    }).start()
                }
            })
            host.componentDrawer()?.addView(termsViewRef, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        }

        val currentTerms = UserConfig.getInstance(currentAccount).unacceptedTermsOfService
        // Stored terms are replaced when none are stored or when the ids' data differ. A missing
        // id on either side throws NullPointerException.
        if (currentTerms != terms) {
            if (currentTerms != null) {
                val currentId = currentTerms.id ?: throw NullPointerException("Java: current.id is null (NPE)")
                val termsId = terms.id ?: throw NullPointerException("Java: terms.id is null (NPE)")
                if (currentId.data != termsId.data) {
                    UserConfig.getInstance(currentAccount).unacceptedTermsOfService = terms
                    UserConfig.getInstance(currentAccount).saveConfig(false)
                }
            } else {
                UserConfig.getInstance(currentAccount).unacceptedTermsOfService = terms
                UserConfig.getInstance(currentAccount).saveConfig(false)
            }
        }
        // Shown on every call, even when already visible; clearing the listener stops an earlier
        // animation listener from firing.
        termsView!!.show(currentAccount, terms)
        termsView!!.animate().alpha(1f).setDuration(150).setInterpolator(AndroidUtilities.decelerateInterpolator).setListener(null).start()
    }

    /** Takes the terms view off the screen (another account's turn, or none signed in). */
    fun hideTerms() {
        termsView?.visibility = View.GONE
    }

    /**
     * Without a progress handle, no bulletin is shown.
     */
    private fun showLatestVersion(progress: Browser.Progress?) {
        if (progress != null) {
            val fragment = host.componentSafeLastFragment()
            if (fragment != null) {
                BulletinFactory.of(fragment).createSimpleBulletin(R.raw.chats_infotip, LocaleController.getString(R.string.YourVersionIsLatest)).show()
            }
        }
    }
}
