/*
 * Exposes a monetization layout as its root View and list view, plus a blur capture that can be
 * set and read back (nullable) and an action bar setter.
 */
package org.sylelin.modules.stars

import android.view.View
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.blur3.capture.IBlur3Capture

interface MonetizationLayoutPort {
    fun getLayoutView(): View
    fun getMonetizationListView(): RecyclerListView
    fun setBlurCapture(capture: IBlur3Capture?)
    fun getBlurCapture(): IBlur3Capture?
    fun setActionBar(actionBar: ActionBar?)
}
