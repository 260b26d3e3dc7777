package org.sylelin.modules.gifts

import android.view.View
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.RecyclerListView

/**
 * Profile-side view of the gifts container, so the profile never depends on the module's concrete
 * class.
 */
interface ProfileGiftsContainerPort {

    /** The container's root view. */
    fun asView(): View

    /** Number of gifts shown. */
    val giftsCount: Int

    /** Inner list view. */
    val currentListView: RecyclerListView

    fun showOptions(parentFragment: BaseFragment, anchor: View)

    /** Callbacks from the container to the profile. */
    interface Host {
        // Called when reordering mode starts or ends.
        fun updatedReordering(reordering: Boolean)

        // Lets the profile adjust a color before the container uses it.
        fun processColor(color: Int): Int
    }
}
