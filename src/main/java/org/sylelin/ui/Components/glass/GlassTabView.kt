/*
 * Builds a selectable tab: a centred 12 dp label over a plate with 12 dp corners. setSelected
 * recolours the plate and text from the theme. Only when it animates a selection with tabAnimation
 * set to BOUNCE does it scale the view from 0.9 to 1 over 150 ms. The constructor is private, so
 * instances come only from createAttachTab.
 */
package org.sylelin.ui.Components.glass

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A tab of a tab bar: a label on a rounded plate that fills in while the tab is selected. */
class GlassTabView private constructor(context: Context, private val resourcesProvider: Theme.ResourcesProvider?) : FrameLayout(context) {

    /** How the tab's icon moves when it gets selected. */
    enum class TabAnimation { NONE, BOUNCE }

    @JvmField val textView = TextView(context)
    private val plate = GradientDrawable()
    private var tabAnimation: TabAnimation? = null
    private var selectedTab = false

    init {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        textView.gravity = Gravity.CENTER
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        plate.cornerRadius = AndroidUtilities.dp(12f).toFloat()
        background = plate
        // The unselected colours are applied at construction, so a new tab never shows an
        // uncoloured plate.
        setSelected(false, false)
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    fun setTabAnimation(animation: TabAnimation?) {
        tabAnimation = animation
    }

    fun setSelected(selected: Boolean, animated: Boolean) {
        selectedTab = selected
        // Colours are read on each call, so calling setSelected again reapplies the current theme.
        plate.setColor(Theme.getColor(if (selected) Theme.key_featuredStickers_addButton else Theme.key_windowBackgroundGray, resourcesProvider))
        textView.setTextColor(Theme.getColor(if (selected) Theme.key_featuredStickers_buttonText else Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        // Deselecting, or a tab with no animation set, changes only the colours.
        if (animated && selected && tabAnimation == TabAnimation.BOUNCE) {
            scaleX = 0.9f
            scaleY = 0.9f
            animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }
    }

    /**
     * This returns the stored flag, which is separate from View.isSelected; setSelected(Boolean,
     * Boolean) doesn't touch that one.
     */
    fun isSelectedTab(): Boolean = selectedTab

    companion object {
        @JvmStatic
        fun createAttachTab(context: Context, resourcesProvider: Theme.ResourcesProvider?): GlassTabView =
            GlassTabView(context, resourcesProvider).also { it.minimumHeight = AndroidUtilities.dp(48f) }
    }
}
