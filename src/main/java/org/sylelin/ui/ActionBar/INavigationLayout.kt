/*
 * Declares a stack of BaseFragment screens. The convenience overloads of presentFragment,
 * addFragmentToStack, removeFragmentFromStack, closeLastFragment and rebuildLogout fill in default
 * arguments and forward to one abstract form each, so an implementation writes only the abstract
 * members. The default bodies of isInPreviewMode, getBottomTabsHeight and
 * resumeDelayedFragmentAnimation answer for a plain stack with no preview, no tabs and no held
 * animation.
 */
package org.sylelin.ui.ActionBar

import android.app.Activity
import android.content.Intent
import android.view.View

/** A stack of fragments shown one at a time, with the top one on screen. */
interface INavigationLayout {
    val parentActivity: Activity?
    val fragmentStack: List<BaseFragment>
    val lastFragment: BaseFragment?

    fun getView(): View

    /** The container popups and overlays of the top fragment go in: the layout's own view. */
    val overlayContainerView: android.view.ViewGroup? get() = getView() as? android.view.ViewGroup

    /**
     * Forwards with removeLast false, forceWithoutAnimation false, check true and preview false,
     * so nothing is removed and animation is not forced off.
     */
    fun presentFragment(fragment: BaseFragment): Boolean = presentFragment(fragment, false, false, true, false)

    fun presentFragment(fragment: BaseFragment, removeLast: Boolean): Boolean =
        presentFragment(fragment, removeLast, false, true, false)

    fun presentFragment(fragment: BaseFragment, removeLast: Boolean, forceWithoutAnimation: Boolean, check: Boolean, preview: Boolean): Boolean

    /**
     * Passes -1 as the position; what that position means is left to the implementation.
     */
    fun addFragmentToStack(fragment: BaseFragment): Boolean = addFragmentToStack(fragment, -1)

    fun addFragmentToStack(fragment: BaseFragment, position: Int): Boolean

    fun removeFragmentFromStack(fragment: BaseFragment)

    /**
     * Out-of-range indices are ignored: on an empty stack, index 0 does nothing instead of
     * throwing.
     */
    fun removeFragmentFromStack(index: Int) {
        if (index in fragmentStack.indices) removeFragmentFromStack(fragmentStack[index])
    }

    fun removeAllFragments()

    /** Empties the stack after the last account logged out (the sign-in screens come next). */
    fun rebuildLogout() = removeAllFragments()

    fun closeLastFragment(animated: Boolean)

    /**
     * Closes the top screen with animation.
     */
    fun closeLastFragment() = closeLastFragment(true)

    /** Passes a back press to the top fragment; false when there is nothing left to close. */
    fun onBackPressed(): Boolean

    fun rebuildFragments(flags: Int)

    fun startActivityForResult(intent: Intent, requestCode: Int)

    /**
     * Reports no preview mode unless an implementation overrides it.
     */
    fun isInPreviewMode(): Boolean = false

    /** The height of the main tabs under the screens: screens pushed over them (a chat) have none under them. */
    fun getBottomTabsHeight(includeNavigationBar: Boolean): Int = 0

    /** Runs an open animation that waits for the new screen's content; screens here open without waiting, so none is held. */
    fun resumeDelayedFragmentAnimation() {}

    fun onResume()

    fun onPause()
}
