package org.sylelin.ui.cells.settings

import android.content.Context
import org.sylelin.ui.Cells.ThemePreviewMessagesCell

/**
 * Standalone live chat preview with the given bubble style: a stock
 * [ThemePreviewMessagesCell] with its shadow turned off.
 */
class MessagesPreviewCell(context: Context, bubbleStyle: Int) :
    ThemePreviewMessagesCell(context, null, bubbleStyle) {

    init {
        // No shadow on this preview, which sits inside other settings cells.
        drawShadow = false
    }
}
