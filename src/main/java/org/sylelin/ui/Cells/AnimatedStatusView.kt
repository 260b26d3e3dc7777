package org.sylelin.ui.Cells

import android.content.Context
import android.view.View

/**
 * Where the chat list's title plays the change of the user's emoji status: it stays empty, as this
 * build sets no emoji status.
 */
class AnimatedStatusView(context: Context) : View(context)
