/*
 * Provides a focusable PopupWindow that closes on touches outside it, plus a ScrollView layout
 * that stacks menu rows in a vertical column on a rounded, themed, raised background. The layout
 * sends addView to an inner LinearLayout, so callers add rows directly. Its count, index and
 * removal methods therefore see only those rows. startAnimation has an empty body, and
 * dismiss(animated) closes the window at once either way.
 */
package org.sylelin.ui.ActionBar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import org.sylelin.messenger.AndroidUtilities

/** A popup menu window; its content is usually an [ActionBarPopupWindowLayout]. */
open class ActionBarPopupWindow @JvmOverloads constructor(
    contentView: View? = null,
    width: Int = LinearLayout.LayoutParams.WRAP_CONTENT,
    height: Int = LinearLayout.LayoutParams.WRAP_CONTENT,
) : PopupWindow(contentView, width, height) {

    /**
     * A background drawable is set so touches outside can close the window; it is transparent so
     * only the layout's rounded background shows.
     */
    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Shows the menu at once. */
    fun startAnimation() {}

    fun dismiss(animated: Boolean) = dismiss()

    /** With false the window opens and closes without the system's window animation. */
    fun setAnimationEnabled(enabled: Boolean) {
        // -1 keeps the default window animation and 0 turns it off.
        animationStyle = if (enabled) -1 else 0
    }

    /** The column of rows of a popup menu, on a rounded background. */
    open class ActionBarPopupWindowLayout @JvmOverloads constructor(
        context: Context,
        protected val resourcesProvider: Theme.ResourcesProvider? = null,
    ) : ScrollView(context) {

        /**
         * A ScrollView takes a single child, so every row is held in this column.
         */
        private val linearLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        init {
            background = Theme.createRoundRectDrawable(AndroidUtilities.dp(6f),
                Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground, resourcesProvider))
            elevation = AndroidUtilities.dp(4f).toFloat()
            // super.addView is needed here, since the overridden addView would try to put the
            // column inside itself.
            super.addView(linearLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }

        override fun addView(child: View?) { linearLayout.addView(child) }

        /**
         * Width is forced to MATCH_PARENT so each row spans the column; only the height from
         * params is kept, or WRAP_CONTENT when params is null.
         */
        override fun addView(child: View?, params: android.view.ViewGroup.LayoutParams?) {
            linearLayout.addView(child, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                params?.height ?: LinearLayout.LayoutParams.WRAP_CONTENT))
        }

        fun getItemsCount(): Int = linearLayout.childCount

        /**
         * Gives null for an index outside the rows, as ViewGroup.getChildAt does.
         */
        fun getItemAt(index: Int): View? = linearLayout.getChildAt(index)

        fun removeInnerViews() = linearLayout.removeAllViews()

        fun setBackgroundColor(color: Int, animated: Boolean) {
            // The background is rebuilt at once with the new color and the same 6dp radius.
            background = Theme.createRoundRectDrawable(AndroidUtilities.dp(6f), color)
        }
    }
}
