package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** The panel right above the input bar (the reply, edit or forward preview it holds). */
class ChatActivityEnterTopView(context: Context) : FrameLayout(context)
