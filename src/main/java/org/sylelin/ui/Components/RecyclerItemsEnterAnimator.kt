package org.sylelin.ui.Components

import androidx.recyclerview.widget.RecyclerView

/** Fades in the rows a list gained after a load. */
class RecyclerItemsEnterAnimator(private val listView: RecyclerView, private val alwaysCheckItemsAlpha: Boolean)
