/*
 * Shows a three-stop slider above captions and a sample dialog row whose avatar tile takes its
 * corner radius from AppearanceConfig. Each drag report is rounded to a stop index, saved to
 * AppearanceConfig when it differs, and then applyRadius reads the radius back and reshapes the
 * tile's background. The drawable and the tile view are fields because the row builder and
 * applyRadius both use them.
 */
package org.sylelin.ui.cells.settings

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.appearance.AppearanceConfig
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SeekBarView

/**
 * Live "dialog list" preview for the avatar corner style: a slider plus one avatar
 * tile that morphs between a square, rounded, and circle representation while you
 * drag the bar.
 *
 * Three positions (Square, Rounded, Circle), mapped from the slider's 0..1 progress.
 */
class AvatarCornersPreviewCell(context: Context) : LinearLayout(context) {

    /**
     * One GradientDrawable serves as the tile background for the cell's lifetime; applyRadius
     * changes its cornerRadius in place rather than replacing it, so the tile must keep this exact
     * drawable.
     */
    private val avatarBg = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Theme.getColor(Theme.key_avatar_backgroundBlue))
    }

    /**
     * Kept as a field so dialogRow can place it and applyRadius can invalidate it after the radius
     * changes.
     */
    private val avatarView = FrameLayout(context).apply { background = avatarBg }

    init {
        orientation = VERTICAL

        val seekBar = SeekBarView(context)
        seekBar.setSeparatorsCount(2) // 3 steps
        seekBar.setReportChanges(true)
        // Stored index 0, 1 or 2 maps to progress 0, 0.5 or 1, the inverse of the rounding in
        // onSeekBarDrag.
        seekBar.setProgress(AppearanceConfig.avatarCornersIndex() / 2f)
        seekBar.setDelegate(object : SeekBarView.SeekBarViewDelegate {
            override fun onSeekBarDrag(stop: Boolean, progress: Float) {
                // Rounds to the nearest stop: progress 0.2 gives 0.9 and index 0, 0.3 gives 1.1
                // and index 1, 0.8 gives 2.1 and index 2; the clamp keeps any stray value within
                // the three stops.
                val index = (progress * 2f + 0.5f).toInt().coerceIn(0, 2)
                // The setting is written only when the stop changes, but the radius is reapplied
                // on every drag report.
                if (index != AppearanceConfig.avatarCornersIndex()) {
                    AppearanceConfig.setAvatarCorners(index)
                }
                applyRadius()
            }

            override fun getStepsCount(): Int = 2

            override fun getContentDescription(): CharSequence =
                LocaleController.getString(R.string.HeliP2BAvatarHeader)
        })
        addView(seekBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 38, Gravity.CENTER_VERTICAL, 14, 6, 14, 0))

        // captions mapped under the three stops
        addView(captions(context), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 21f, 0f, 21f, 0f))

        addView(dialogRow(context), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        // Runs once at construction so the tile matches the stored setting before any drag.
        applyRadius()
    }

    /**
     * Three labels share the width equally by weight and are aligned start, centre and end so each
     * sits under its slider stop.
     */
    private fun captions(context: Context): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL

        fun label(text: String, align: Int? = null) = TextView(context).apply {
            setText(text)
            if (align != null) gravity = align
            textSize = 12f
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        }
        row.addView(label(LocaleController.getString(R.string.HeliP2BAvatarSquare)), LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
        row.addView(label(LocaleController.getString(R.string.HeliP2BAvatarRounded), Gravity.CENTER), LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
        row.addView(label(LocaleController.getString(R.string.HeliP2BAvatarCircle), Gravity.END), LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
        return row
    }

    private fun dialogRow(context: Context): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(21), dp(10), dp(21), dp(10))

        row.addView(avatarView, LayoutHelper.createLinear(52, 52))

        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.addView(TextView(context).apply {
            setText(LocaleController.getString(R.string.HeliP2BAvatarPreviewName))
            textSize = 16f
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        })
        texts.addView(TextView(context).apply {
            setText(LocaleController.getString(R.string.HeliP2BAvatarPreviewMsg))
            textSize = 14f
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        })
        row.addView(texts, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 12f, 0f, 0f, 0f))
        return row
    }

    private fun applyRadius() {
        // The radius is requested for 52, the same size the tile gets in dialogRow, and set on the
        // shared drawable; invalidate makes the tile redraw with the new corners.
        avatarBg.cornerRadius = AppearanceConfig.dialogAvatarRadiusPx(52).toFloat()
        avatarView.invalidate()
    }

    private fun dp(value: Int) = AndroidUtilities.dp(value.toFloat())
}
