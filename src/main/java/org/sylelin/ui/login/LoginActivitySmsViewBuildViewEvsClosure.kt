/*
 * A ViewSwitcher whose measurement passes the parent's width spec through unchanged but drops the
 * parent's height spec.
 */
package org.sylelin.ui.login

import android.content.Context
import android.view.View
import android.widget.ViewSwitcher

import org.sylelin.messenger.AndroidUtilities

class LoginActivitySmsViewBuildViewEvsClosure(context: Context) : ViewSwitcher(context) {
    /**
     * With AT_MOST, children may measure shorter than the cap, and any exact height from the
     * parent is ignored.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Высота не больше 100dp
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100f), View.MeasureSpec.AT_MOST))
    }
}
