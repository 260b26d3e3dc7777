/*
 * Shows one name in a 56dp row and keeps the result's dialog id for callers. setData replaces
 * both. setChecked switches the background between the pinned overlay and white, the same keys the
 * chat-list row uses for selection. Colours go through the resources provider at construction and
 * on each check change.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A row of search results (a user or chat by name); selectable like a chat-list row. */
class ProfileSearchCell(context: Context, private val resourcesProvider: Theme.ResourcesProvider? = null) : FrameLayout(context) {

    private val nameView = TextView(context)
    private var checked = false

    /** The dialog of the row. */
    @JvmField var dialogId = 0L

    init {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        nameView.gravity = Gravity.CENTER_VERTICAL
        nameView.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        // The row's height comes from the name view's fixed 56dp height.
        addView(nameView, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56f)))
        updateColors()
    }

    fun setData(dialogId: Long, name: CharSequence?) {
        this.dialogId = dialogId
        nameView.text = name
    }

    fun setChecked(checked: Boolean, animated: Boolean) {
        this.checked = checked
        updateColors()
    }

    private fun updateColors() {
        nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        setBackgroundColor(Theme.getColor(if (checked) Theme.key_chats_pinnedOverlay else Theme.key_windowBackgroundWhite, resourcesProvider))
    }
}
