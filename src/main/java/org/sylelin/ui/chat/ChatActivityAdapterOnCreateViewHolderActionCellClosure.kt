package org.sylelin.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.view.accessibility.AccessibilityNodeInfo
import org.sylelin.ui.Cells.ChatActionCell

/**
 * A [ChatActionCell] whose accessibility node is always reported as visible to the user.
 */
@SuppressLint("ViewConstructor")
class ChatActivityAdapterOnCreateViewHolderActionCellClosure(context: Context, delegate: ThemeDelegate) : ChatActionCell(context, true, delegate) {
    /**
     * Accessibility services may skip nodes not marked visible; forcing it keeps service message
     * text readable by screen readers.
     */
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Expose the action text as a visible accessibility element.
        info.isVisibleToUser = true
    }
}
