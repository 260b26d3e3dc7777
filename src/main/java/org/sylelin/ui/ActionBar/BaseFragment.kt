package org.sylelin.ui.ActionBar

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.coroutines.heliMainDispatcher
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig

/**
 * One screen of the app: it builds its view in [createView] and lives in a navigation layout's
 * fragment stack ([parentLayout]), which opens ([presentFragment]) and closes ([finishFragment]) it.
 */
abstract class BaseFragment @JvmOverloads constructor(@JvmField var arguments: Bundle? = null) {

    @JvmField var fragmentView: View? = null
    var actionBar: ActionBar? = null
    private var navigationLayout: INavigationLayout? = null
    val parentLayout: INavigationLayout? get() = navigationLayout
    var currentAccount: Int = UserConfig.selectedAccount
    var classGuid: Int = ++lastClassGuid
    @JvmField var visibleDialog: Dialog? = null
    @JvmField var resourceProvider: Theme.ResourcesProvider? = null
    @JvmField var isFinished: Boolean = false
    @JvmField var fragmentBeginToShow: Boolean = false
    @JvmField var isPaused: Boolean = true
    @JvmField var inPreviewMode: Boolean = false
    /** True while the fragment shows as a preview over another screen. */
    open val isInPreviewMode: Boolean get() = inPreviewMode
    @JvmField var swipeBackEnabled: Boolean = true

    /** The activity that hosts the navigation layout, or null while the fragment is detached. */
    open val parentActivity: Activity?
        get() = parentLayout?.parentActivity

    /** The same activity, for callers that need a function. */
    fun parentActivityProperty(): Activity? = parentActivity

    /** A sheet attached over the fragment (story viewer, article viewer, mini app). */
    interface AttachedSheet

    /** This screen's coroutines, on the main thread; cancelled when the fragment is destroyed. */
    val fragmentScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + heliMainDispatcher) }

    val messagesController: MessagesController get() = MessagesController.getInstance(currentAccount)
    val userConfig: UserConfig get() = UserConfig.getInstance(currentAccount)
    val notificationCenter: NotificationCenter get() = NotificationCenter.getInstance(currentAccount)

    open val context: Context?
        get() = parentActivity

    open fun getResourceProvider(): Theme.ResourcesProvider? = resourceProvider

    /** Called when the fragment is pushed onto a stack; false refuses it. */
    open fun onFragmentCreate(): Boolean = true

    open fun onFragmentDestroy() {
        isFinished = true
        fragmentScope.cancel()
        visibleDialog?.let { runCatching { it.dismiss() } }
        visibleDialog = null
    }

    /** Builds this screen's view. */
    open fun createView(context: Context): View? = null

    open fun createActionBar(context: Context): ActionBar = ActionBar(context, resourceProvider).apply {
        setBackgroundColor(getThemedColor(Theme.key_actionBarDefault))
        setItemsColor(getThemedColor(Theme.key_actionBarDefaultIcon), false)
        setTitleColor(getThemedColor(Theme.key_actionBarDefaultTitle))
    }

    /** Gives the fragment its layout and, the first time, its action bar. */
    open fun setParentLayout(layout: INavigationLayout?) {
        if (parentLayout === layout) return
        navigationLayout = layout
        if (layout != null && actionBar == null && layout.parentActivity != null) {
            actionBar = createActionBar(layout.parentActivity!!)
        }
        if (layout == null) {
            (fragmentView?.parent as? ViewGroup)?.removeView(fragmentView)
            fragmentView = null
            (actionBar?.parent as? ViewGroup)?.removeView(actionBar)
            actionBar = null
        }
    }

    open fun onResume() {
        isPaused = false
    }

    open fun onPause() {
        isPaused = true
        actionBar?.onPause()
    }

    open fun onBecomeFullyVisible() {}
    open fun onBecomeFullyHidden() {}
    open fun onTransitionAnimationStart(isOpen: Boolean, backward: Boolean) {}
    open fun onTransitionAnimationEnd(isOpen: Boolean, backward: Boolean) {}

    /** Asked before a back press closes the fragment; false keeps it open. */
    open fun onBackPressed(invoked: Boolean): Boolean = true

    fun onBackPressed(): Boolean = onBackPressed(true)

    open fun isSwipeBackEnabled(event: MotionEvent): Boolean = swipeBackEnabled

    open fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    open fun getThemeDescriptions(): ArrayList<ThemeDescription> = ArrayList()

    open fun getThemedColor(key: Int): Int = Theme.getColor(key, resourceProvider)

    /** A screen titled [title] with a back button: an empty gray frame, set as [fragmentView]. */
    protected fun createTitledScreen(context: Context, title: CharSequence?): View {
        actionBar?.setTitle(title)
        actionBar?.setBackButtonImage(org.sylelin.messenger.R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = android.widget.FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        fragmentView = root
        return root
    }

    fun presentFragment(fragment: BaseFragment): Boolean =
        parentLayout?.presentFragment(fragment) ?: false

    fun presentFragment(fragment: BaseFragment, removeLast: Boolean): Boolean =
        parentLayout?.presentFragment(fragment, removeLast) ?: false

    fun presentFragment(fragment: BaseFragment, removeLast: Boolean, forceWithoutAnimation: Boolean): Boolean =
        parentLayout?.presentFragment(fragment, removeLast, forceWithoutAnimation, true, false) ?: false

    /** Closes this fragment if it is the top of its stack, else takes it out of the stack. */
    open fun finishFragment() = finishFragment(true)

    open fun finishFragment(animated: Boolean) {
        val layout = parentLayout ?: return
        if (isFinished) return
        if (layout.lastFragment === this) layout.closeLastFragment(animated) else removeSelfFromStack()
    }

    open fun removeSelfFromStack() {
        if (isFinished) return
        parentLayout?.removeFragmentFromStack(this)
    }

    /** Shows [dialog] as this screen's dialog, dismissing the one before. */
    open fun showDialog(dialog: Dialog?): Dialog? = showDialog(dialog, null)

    open fun showDialog(dialog: Dialog?, onDismissListener: android.content.DialogInterface.OnDismissListener?): Dialog? {
        if (dialog == null || parentActivity == null || isFinished) return null
        visibleDialog?.let { runCatching { it.dismiss() } }
        visibleDialog = dialog
        dialog.setOnDismissListener {
            onDismissListener?.onDismiss(it)
            onDialogDismiss(dialog)
            if (visibleDialog === dialog) visibleDialog = null
        }
        dialog.show()
        return dialog
    }

    /** [dialog], shown by [showDialog], went away. */
    open fun onDialogDismiss(dialog: Dialog?) {}

    open fun dismissCurrentDialog() {
        visibleDialog?.let { runCatching { it.dismiss() } }
        visibleDialog = null
    }

    fun startActivityForResult(intent: Intent, requestCode: Int) {
        parentLayout?.startActivityForResult(intent, requestCode)
    }

    open fun isLastFragment(): Boolean = parentLayout?.lastFragment === this

    companion object {
        private var lastClassGuid = 0
    }
}
