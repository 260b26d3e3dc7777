/*
 * Builds one horizontal menu row with three children from left to right: a thin themed line that
 * takes the spare width, a small grey caption with 8 of margin on each side, and a 24 by 24 close
 * icon whose click runs the caller's callback.
 */
package org.sylelin.menuextras

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/**
 * A divider row for the menu: a thin line, a caption and an inline X
 * that invokes the removal callback.
 */
object MenuDividerViews {

    fun dividerRow(context: Context, onRemove: () -> Unit): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val pad = AndroidUtilities.dp(17f)
            setPadding(pad, AndroidUtilities.dp(6f), pad, AndroidUtilities.dp(6f))

            // Width 0 with weight 1 makes this line absorb all the width that the caption and icon
            // leave, so it stretches across the row at a height of 1.
            addView(View(context).apply {
                setBackgroundColor(Theme.getColor(Theme.key_divider))
            }, LayoutHelper.createLinear(0, 1, 1f))

            addView(TextView(context).apply {
                textSize = 13f
                setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
                text = LocaleController.getString(R.string.HeliMenuDivider)
            }, LayoutHelper.createLinear(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0f, 8f, 0f, 8f,
            ))

            addView(ImageView(context).apply {
                setImageResource(R.drawable.msg_close)
                // MULTIPLY tints the close glyph with the theme's grey icon color instead of its
                // drawable color.
                colorFilter = PorterDuffColorFilter(
                    Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon),
                    PorterDuff.Mode.MULTIPLY,
                )
                contentDescription = LocaleController.getString(R.string.HeliMenuDividerRemove)
                // The row only forwards the click, so any change to the saved menu order must
                // happen inside onRemove.
                setOnClickListener { onRemove() }
            }, LayoutHelper.createLinear(24, 24))
        }
}
