package org.sylelin.ui.Components

import android.content.Context
import android.view.View

/** The fade drawn under the chat list's top bar where the list scrolls beneath it. */
class DialogsActivityTopBubblesFadeView(context: Context) : View(context)
