/*
 * Draws a plain grey band whose height in dp is fixed at construction, 12 by default, whatever
 * height the parent asks for.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** The grey gap between two groups of rows. */
open class ShadowSectionCell @JvmOverloads constructor(
    context: Context,
    private val size: Int = 12,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : View(context) {

    /**
     * Keeps the 12dp default while still taking a resources provider.
     */
    constructor(context: Context, resourcesProvider: Theme.ResourcesProvider?) : this(context, 12, resourcesProvider)

    init {
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(size.toFloat()), MeasureSpec.EXACTLY))
    }
}
