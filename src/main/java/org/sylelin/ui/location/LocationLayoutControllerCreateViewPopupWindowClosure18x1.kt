/*
 * Wrap-content popup window that clears the host's popupWindow reference once it is dismissed, so
 * the host no longer holds a closed popup.
 */
package org.sylelin.ui.location

import android.view.ViewGroup

import org.sylelin.ui.ActionBar.ActionBarPopupWindow

class LocationLayoutControllerCreateViewPopupWindowClosure18x1 internal constructor(
    layout: ActionBarPopupWindow.ActionBarPopupWindowLayout,
    private val controller: LocationLayoutController,
) : ActionBarPopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    override fun dismiss() {
        super.dismiss()
        controller.host.popupWindow = null
    }
}
