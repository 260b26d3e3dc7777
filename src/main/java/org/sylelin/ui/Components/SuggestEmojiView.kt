package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout
import org.sylelin.ui.ActionBar.Theme

/**
 * The strip above the input bar that suggests emoji for the word being typed.
 */
class SuggestEmojiView(
    context: Context,
    private val enterView: ChatActivityEnterView?,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : FrameLayout(context)
