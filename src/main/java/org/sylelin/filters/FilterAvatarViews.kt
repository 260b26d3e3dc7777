/*
 * Builds one list row for a message filter: a coloured circle, the pattern with an on/off label
 * beneath it, and a switch that mirrors the filter's enabled flag. Taps and long presses on the
 * row go to the caller's callbacks, and the switch never takes input itself. The row reflects the
 * filter as passed in and does not update afterwards, so a changed filter needs a new row. A
 * disabled filter's circle and texts are drawn at half opacity.
 */
package org.sylelin.filters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.Switch

object FilterAvatarViews {

    /**
     * Fixed set of fill colours for the circle; which entry a filter gets depends only on its id.
     */
    private val PALETTE = intArrayOf(
        -1013934, -1021558, -7439361, -11557889,
        -12596850, -15283
    )

    fun row(
        context: Context,
        filter: FiltersConfig.MessageFilter,
        onClick: () -> Unit,
        onLongClick: () -> Unit
    ): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val p = AndroidUtilities.dp(13f)
            setPadding(p, AndroidUtilities.dp(8f), p, AndroidUtilities.dp(8f))
        }

        val avatar = ImageView(context).apply {
            val d = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // mod rather than % keeps the index in range for negative ids: -7.mod(6) is 5,
                // while -7 % 6 is -1 and would throw; id 8 picks entry 2.
                setColor(PALETTE[filter.id.mod(PALETTE.size)])
            }
            setImageDrawable(d)
        }
        row.addView(avatar, LayoutHelper.createLinear(40, 40, 0f, 0f, 12f, 0f))

        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val titleText = TextView(context).apply {
            textSize = 16f
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // An empty pattern shows an ellipsis, so the title line never renders blank.
            text = filter.pattern.ifEmpty { "…" }
        }
        texts.addView(titleText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val subText = TextView(context).apply {
            textSize = 13f
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
            maxLines = 1
            text = context.getString(if (filter.enabled) R.string.HeliFiltersStateOn else R.string.HeliFiltersStateOff)
        }
        texts.addView(subText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Zero width with weight 1 lets the text column take all leftover space, which pushes the
        // switch to the right edge.
        row.addView(texts, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val sw = Switch(context, null).apply {
            setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite)
            setChecked(filter.enabled, false)
            // With click and focus off, taps fall through to the row, so onClick is the only
            // toggle path and the switch only displays state.
            isClickable = false
            isFocusable = false
        }
        row.addView(sw, LayoutHelper.createLinear(37, 20))

        row.setOnClickListener { onClick() }
        // Returning true consumes the long press, so a normal click is not also delivered after
        // it.
        row.setOnLongClickListener { onLongClick(); true }

        // Only the avatar and texts are dimmed; the switch keeps full opacity and shows the off
        // state itself.
        val alpha = if (filter.enabled) 1f else 0.5f
        titleText.alpha = alpha; subText.alpha = alpha; avatar.alpha = alpha
        return row
    }
}
