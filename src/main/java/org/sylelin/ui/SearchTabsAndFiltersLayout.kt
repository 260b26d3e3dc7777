package org.sylelin.ui

import android.content.Context
import android.widget.FrameLayout

/** The chat list search's tabs (chats, media, links ...) and its filter chips. */
class SearchTabsAndFiltersLayout(context: Context) : FrameLayout(context)
