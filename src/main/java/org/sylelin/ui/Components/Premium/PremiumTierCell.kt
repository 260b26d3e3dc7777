/*
 * Draws one selectable subscription row. bind fills in the month count and price from a
 * SubscriptionTier and sets whether a divider runs along the bottom, and setChecked toggles the
 * radio mark. Both invalidate, so onDraw repaints the radio circle on the left and the optional
 * divider. The row's height is fixed at 58dp whatever the parent asks.
 */
package org.sylelin.ui.Components.Premium

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.PremiumPreviewFragment

/** One subscription period on the premium screen: its length and price, and a mark when chosen. */
class PremiumTierCell(context: Context) : FrameLayout(context) {
    @JvmField val titleView = TextView(context)
    @JvmField val priceView = TextView(context)
    @JvmField var tier: PremiumPreviewFragment.SubscriptionTier? = null
    private var checked = false
    private var divider = false
    private val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)

    init {
        titleView.textSize = 16f
        // Colours are read once here, from the default theme with no resources provider, and
        // stored in the views.
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        priceView.textSize = 15f
        priceView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        // The 52dp start margin leaves room for the radio circle drawn at x 28dp; the divider also
        // starts at 52dp, so it lines up under the title.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.START or Gravity.CENTER_VERTICAL, 52f, 0f, 0f, 0f))
        addView(priceView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 20f, 0f))
        // FrameLayout skips onDraw unless this flag is cleared, and the radio and divider are
        // drawn only there.
        setWillNotDraw(false)
    }

    fun bind(tier: PremiumPreviewFragment.SubscriptionTier, divider: Boolean) {
        this.tier = tier
        this.divider = divider
        titleView.text = LocaleController.formatString(R.string.PremiumTierMonths, tier.months)
        priceView.text = tier.formattedPrice
        invalidate()
    }

    fun setChecked(value: Boolean) {
        checked = value
        invalidate()
    }

    fun isChecked(): Boolean = checked

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec, while the height is forced to exactly 58dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        val r = AndroidUtilities.dp(9).toFloat()
        val cx = AndroidUtilities.dp(28).toFloat()
        paint.color = Theme.getColor(if (checked) Theme.key_radioBackgroundChecked else Theme.key_windowBackgroundWhiteGrayText)
        paint.style = android.graphics.Paint.Style.STROKE
        paint.strokeWidth = AndroidUtilities.dp(2).toFloat()
        // The ring has a 9dp radius, is centred at x 28dp and uses a 2dp stroke. When checked, a
        // filled dot of half that radius (4.5dp) is added in the ring's colour.
        canvas.drawCircle(cx, height / 2f, r, paint)
        if (checked) {
            paint.style = android.graphics.Paint.Style.FILL
            canvas.drawCircle(cx, height / 2f, r / 2f, paint)
        }
        if (divider) {
            paint.color = Theme.getColor(Theme.key_windowBackgroundGray)
            paint.strokeWidth = 1f
            // A 1px line on the cell's last pixel row, running from 52dp to the right edge.
            canvas.drawLine(AndroidUtilities.dp(52).toFloat(), height - 1f, width.toFloat(), height - 1f, paint)
        }
    }

}
