/*
 * Builds a popup of the fragments under the current one in its layout's fragment stack, from the
 * one just below down to the bottom, each titled by titleOf. Picking an entry dismisses the popup
 * and removes every fragment between the target and the current one. It then finishes the current
 * one, so the target ends up on top.
 */
package org.sylelin.ui.Components

import android.view.View
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity

/**
 * The menu a long press on a screen's back button opens: the screens below it in the navigation
 * stack, nearest first; picking one goes back to it at once.
 */
object BackButtonMenu {

    /**
     * Shows the menu under [backButton] for [fragment] (a chat with [dialogId], [topicId]); null when
     * nothing lies below the screen.
     */
    @JvmStatic
    fun show(fragment: BaseFragment, backButton: View, dialogId: Long, topicId: Long, resourcesProvider: Theme.ResourcesProvider?): ActionBarPopupWindow? {
        val stack = fragment.parentLayout?.fragmentStack ?: return null
        val index = stack.indexOf(fragment)
        val context = fragment.parentActivity ?: return null
        // A fragment not found in the stack (index -1) or at its bottom has nothing to go back to.
        if (index <= 0) return null
        val layout = ActionBarPopupWindow.ActionBarPopupWindowLayout(context, resourcesProvider)
        val window = ActionBarPopupWindow(layout)
        for (i in index - 1 downTo 0) {
            val target = stack[i]
            // The screen the back button goes to anyway shows too, so the list reads as the way back.
            val item = ActionBarMenuSubItem(context, i == index - 1, i == 0, resourcesProvider)
            item.setText(titleOf(target))
            item.setOnClickListener {
                window.dismiss()
                goBackTo(fragment, target)
            }
            layout.addView(item)
        }
        window.showAsDropDown(backButton)
        return window
    }

    /** The name a screen goes by in the menu: a chat's title, else its action bar's. */
    private fun titleOf(fragment: BaseFragment): CharSequence =
        (fragment as? ChatActivity)?.getChatTitle() ?: fragment.actionBar?.getTitle() ?: fragment.javaClass.simpleName

    /** Closes the screens between [target] and [from], then [from] itself. */
    private fun goBackTo(from: BaseFragment, target: BaseFragment) {
        val layout = from.parentLayout ?: return
        val stack = layout.fragmentStack
        // Copied with toList because subList is a view of the stack, and the removals below would
        // change it. Example: going from D to A in the stack A, B, C, D removes B and C, then
        // finishes D.
        val between = stack.subList(stack.indexOf(target) + 1, stack.indexOf(from)).toList()
        for (fragment in between) layout.removeFragmentFromStack(fragment)
        from.finishFragment()
    }
}
