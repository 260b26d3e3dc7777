/*
 * Keyboard-height callback for a chat preview. When the fragment in the shared array is in preview
 * mode and its view has margin layout params, its bottom margin becomes 48dp plus the keyboard
 * height.
 */
package org.sylelin.ui.dialogs

import android.view.ViewGroup

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.PopupSwipeBackLayout

class DialogsPreviewSectionShowChatPreviewClosure4(private val previewActivity: Array<BaseFragment?>) :
    PopupSwipeBackLayout.IntCallback {
    override fun run(keyboardHeight: Int) {
        // Slot 0 is read at call time, so a fragment stored after construction is the one
        // adjusted; e.g. a 300px keyboard at density 2 gives 96 + 300 = 396px.
        val fragment = previewActivity[0]
        if (fragment != null && fragment.fragmentView != null && fragment.isInPreviewMode) {
            val v = fragment.fragmentView
            val layoutParams =
                if (v != null) v.layoutParams as? ViewGroup.MarginLayoutParams else null

            if (layoutParams != null) {
                layoutParams.bottomMargin = AndroidUtilities.dp(48f) + keyboardHeight
                val fragmentView = fragment.fragmentView
                fragmentView?.setLayoutParams(layoutParams)
            }
        }
    }
}
