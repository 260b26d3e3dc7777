/*
 * Holds at most one fragment shown in the panel, with its dialog id. The panel forwards resume and
 * pause to that fragment, and finishPreview tears it down.
 */
package org.sylelin.ui

import android.content.Context
import android.widget.FrameLayout
import org.sylelin.ui.ActionBar.BaseFragment

/** The panel that slides in over the chat list with a chat (wide screens); [currentFragmetDialogId] is that chat. */
class RightSlidingDialogContainer(context: Context) : FrameLayout(context) {

    /** The dialog of the chat the panel shows, 0 when it shows none. */
    @JvmField var currentFragmetDialogId = 0L

    /** The chat shown in the panel, null when it shows none. */
    private var fragment: BaseFragment? = null

    fun hasFragment(): Boolean = fragment != null

    fun getFragment(): BaseFragment? = fragment

    fun onResume() {
        fragment?.onResume()
    }

    fun onPause() {
        fragment?.onPause()
    }

    /** Closes the chat shown in the panel. */
    fun finishPreview() {
        // Does nothing when no fragment is shown.
        val f = fragment ?: return
        // The fields are cleared before the fragment's callbacks run, so hasFragment is already
        // false while it pauses and is destroyed.
        fragment = null
        currentFragmetDialogId = 0L
        f.onPause()
        f.onFragmentDestroy()
        // Removes the closed chat's views after the fragment has been destroyed.
        removeAllViews()
    }
}
