/*
 * Builds a ChatMessageCell for the given context, account and resources provider, with false and
 * null fixed for its remaining two constructor arguments.
 */
package org.sylelin.ui.Components.sharedmedia

import android.content.Context
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell

/**
 * Message cell that never reports a pressed state.
 */
class PollAdapterOnCreateViewHolderCellClosure internal constructor(context: Context, currentAccount: Int, resourcesProvider: Theme.ResourcesProvider?) :
    ChatMessageCell(context, currentAccount, false, null, resourcesProvider) {
    override fun isPressed(): Boolean = false
}
