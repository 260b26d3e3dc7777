package org.sylelin.ui

import android.view.View
import android.view.ViewGroup

/**
 * A view over the chat list in [parent] in which a message just sent is drawn on its way from the
 * input bar into the list.
 */
class MessageEnterTransitionContainer(
    private val parent: ViewGroup,
    private val currentAccount: Int,
) : View(parent.context)
