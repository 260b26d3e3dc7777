package org.sylelin.ui.Components

import android.content.Context
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/** The sheet with the featured sticker sets ([layout]), opened from the emoji panel's sticker page. */
open class TrendingStickersAlert(
    context: Context,
    @JvmField val parentFragment: BaseFragment?,
    @JvmField val layout: TrendingStickersLayout,
    resourcesProvider: Theme.ResourcesProvider?,
) : BottomSheet(context, true, resourcesProvider) {
    /** The sheet was closed (the emoji panel then opens a new one for the next set). */
    var isDismissed = false
        private set

    init {
        setCustomView(layout)
    }

    override fun dismissInternal() {
        isDismissed = true
        super.dismissInternal()
    }
}
