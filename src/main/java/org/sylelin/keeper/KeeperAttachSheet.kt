/*
 * Shows a bottom sheet that edits one account's attachment settings: a bit mask of media kinds
 * plus two megabyte caps. The stored values are copied into fields when the sheet is built, and
 * the checkbox and slider listeners change only those fields. Save writes them back through
 * KeeperConfig, calls onSaved and then dismisses, while Cancel dismisses with nothing written.
 * formatMb turns a megabyte count into the text shown beside each slider.
 */
package org.sylelin.keeper

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import java.util.Locale
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.CheckBoxCell
import org.sylelin.ui.Components.LayoutHelper

class KeeperAttachSheet(
    context: Context,
    private val account: Int,
    private val onSaved: () -> Unit,
) : BottomSheet(context, false, false, null) {

    // what to download + the data budget, edited live and applied on Save.
    private var scope = KeeperConfig.attachScope(account)
    /**
     * Kept exactly as loaded; sliderRow clamps only what its bar shows, so a stored value outside
     * 1..128 stays unchanged here until the bar is moved.
     */
    private var cellMb = KeeperConfig.attachCellCapMb(account)
    private var wifiMb = KeeperConfig.attachWifiCapMb(account)

    init {
        val pad = AndroidUtilities.dp(16f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, AndroidUtilities.dp(8f), pad, AndroidUtilities.dp(8f))

        val title = TextView(context)
        title.text = LocaleController.getString(R.string.KeeperAttachSettings)
        title.textSize = 15f
        title.typeface = AndroidUtilities.bold()
        title.setTextColor(Theme.getColor(Theme.key_dialogTextBlue))
        title.gravity = Gravity.CENTER_VERTICAL
        title.setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f))
        title.setMaxLines(1)
        title.ellipsize = android.text.TextUtils.TruncateAt.END
        root.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48))

        // Each checkbox owns one bit of scope, and a click flips it with xor: scope 5 (photos and
        // video) becomes 7 when Voice is tapped.
        val scopeBits = intArrayOf(1, 2, 4, 8, 16)
        val scopeLabels = intArrayOf(
            R.string.KeeperAttachPhotos, R.string.KeeperAttachVoice, R.string.KeeperAttachVideo,
            R.string.KeeperAttachGifs, R.string.KeeperAttachFiles,
        )
        for (i in scopeBits.indices) {
            val bit = scopeBits[i]
            val cell = CheckBoxCell(context, 3, 0, false, null)
            // The checked state comes from the loaded mask, and the divider flag is off only for
            // the last row.
            cell.setText(LocaleController.getString(scopeLabels[i]), null, (scope and bit) != 0, i < scopeBits.size - 1)
            cell.setOnClickListener {
                scope = scope xor bit
                cell.setChecked((scope and bit) != 0, true)
            }
            root.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))
        }

        // The lambda only updates the field, so a drag changes nothing stored until Save runs.
        root.addView(sliderRow(context, R.string.KeeperAttachCellCap, 1, 128, cellMb) { cellMb = it },
            LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        root.addView(sliderRow(context, R.string.KeeperAttachWifiCap, 1, 256, wifiMb) { wifiMb = it },
            LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        val cancel = sheetButton(context, R.string.Cancel) { dismiss() }
        val save = sheetButton(context, R.string.Save) {
            // Both writes finish before onSaved is called and before the sheet closes.
            KeeperConfig.setAttachScope(account, scope)
            KeeperConfig.setAttachCapsMb(account, cellMb, wifiMb)
            onSaved()
            dismiss()
        }
        // Width 0 with weight 1 makes Cancel and Save split the row evenly.
        buttons.addView(cancel, LayoutHelper.createLinear(0, 48, 1f))
        buttons.addView(save, LayoutHelper.createLinear(0, 48, 1f))
        root.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48))

        setCustomView(root)
    }

    // Label with the current value, plus a linear SeekBar from min to maxSteps MB.
    private fun sliderRow(context: Context, labelRes: Int, min: Int, maxSteps: Int, currentMb: Int, onPick: (Int) -> Unit): View {
        val col = LinearLayout(context)
        col.orientation = LinearLayout.VERTICAL

        val head = LinearLayout(context)
        head.orientation = LinearLayout.HORIZONTAL
        val label = TextView(context)
        label.text = LocaleController.getString(labelRes)
        label.textSize = 15f
        label.setTextColor(Theme.getColor(Theme.key_dialogTextBlack))
        label.setMaxLines(1)
        label.ellipsize = android.text.TextUtils.TruncateAt.END
        head.addView(label, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))

        val value = TextView(context)
        value.textSize = 15f
        value.setTextColor(Theme.getColor(Theme.key_dialogTextBlue))
        value.gravity = Gravity.END
        head.addView(value, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        col.addView(head, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        val bar = SeekBar(context)
        // The bar runs from 0 to maxSteps - min, and adding min maps progress back to MB: for the
        // 1..128 row, progress 0 means 1 MB and 127 means 128 MB.
        bar.max = maxSteps - min
        // An out-of-range value is clamped for display only, so a stored 500 shows as 128 on the
        // first bar.
        bar.progress = currentMb.coerceIn(min, maxSteps) - min

        fun render() {
            val mb = bar.progress + min
            value.text = LocaleController.formatString(R.string.KeeperAttachCap, formatMb(context, mb))
        }
        // Fills the value text before any drag. The listener is attached afterwards, so setting
        // the initial progress does not call onPick.
        render()
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                render()
                onPick(progress + min)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        col.addView(bar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        return col
    }

    private fun sheetButton(context: Context, textRes: Int, click: () -> Unit): TextView {
        val view = TextView(context)
        view.text = LocaleController.getString(textRes)
        view.textSize = 14f
        view.typeface = AndroidUtilities.bold()
        view.setTextColor(Theme.getColor(Theme.key_dialogTextBlue))
        view.gravity = Gravity.CENTER
        view.setOnClickListener { click() }
        return view
    }

    companion object {
        // Sizes under 1024 MB show in MB, larger ones in GB.
        fun formatMb(context: Context, mb: Int): String {
            // 1000 gives "1000 MB", 2048 gives "2 GB" on the whole-gigabyte path, and 1536 falls
            // through to "1.5 GB"; Locale.US keeps the dot as the decimal mark.
            if (mb < 1024) return "$mb MB"
            val gb = mb / 1024.0
            if (mb % 1024 == 0) return "${mb / 1024} GB"
            return String.format(Locale.US, "%.1f GB", gb)
        }
    }
}
