/*
 * Shows a three-stop slider, captions for its two ends and a holder for a chat preview. Each drag
 * report is rounded to a stop index; when that differs from the value stored in ChatsConfig, the
 * index is saved and the preview is discarded and rebuilt, so the new cell is created after the
 * setting has changed.
 */
package org.sylelin.ui.cells.settings

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SeekBarView

/**
 * Chats → Large stickers. A three-step slider above a live chat preview that
 * re-applies the step on the spot, so the size change is visible the moment the
 * user drags the bar.
 *
 * step = (progress * 2 + 0.5).toInt().
 */
class StickerSizePreviewCell(context: Context) : LinearLayout(context) {

    /**
     * Holder whose only child is the current preview; rebuildPreview swaps that child.
     */
    private val previewHolder = FrameLayout(context)

    init {
        orientation = VERTICAL

        val seekBar = SeekBarView(context)
        seekBar.setSeparatorsCount(2) // 3 steps
        seekBar.setReportChanges(true)
        // Stored index 0..2 maps to progress 0, 0.5 or 1.
        seekBar.setProgress(ChatsConfig.stickerSizeIndex() / 2f)
        seekBar.setDelegate(object : SeekBarView.SeekBarViewDelegate {
            override fun onSeekBarDrag(stop: Boolean, progress: Float) {
                // Nearest-stop rounding: progress 0.74 gives 1.98 and index 1, while 0.76 gives
                // 2.02 and index 2.
                val index = (progress * 2f + 0.5f).toInt().coerceIn(0, 2)
                // Drag reports arrive continuously, so the preview is recreated only when the stop
                // actually changes.
                if (index != ChatsConfig.stickerSizeIndex()) {
                    ChatsConfig.setStickerSizeIndex(index)
                    rebuildPreview()
                }
            }

            override fun getStepsCount(): Int = 2

            override fun getContentDescription(): CharSequence =
                LocaleController.getString(R.string.HeliP2CStickerSize)
        })
        addView(seekBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 38, Gravity.CENTER_VERTICAL, 14, 6, 14, 0))

        addView(captions(context), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 21f, 0f, 21f, 0f))

        addView(previewHolder, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        rebuildPreview()
    }

    /**
     * Only two labels, weighted equally and aligned start and end, so they sit under the outer
     * stops; the middle stop has no caption.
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
        row.addView(label(LocaleController.getString(R.string.HeliP2CStickerSizeSmall)), LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
        row.addView(label(LocaleController.getString(R.string.HeliP2CStickerSizeLarge), Gravity.END), LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
        return row
    }

    // Rebuilt on every step change so the preview (style 5) picks up the new
    // sticker size.
    private fun rebuildPreview() {
        // Removing the old preview first keeps exactly one preview in the holder.
        previewHolder.removeAllViews()
        previewHolder.addView(MessagesPreviewCell(context, 5), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
    }
}
