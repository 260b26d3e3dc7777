package org.sylelin.ui.Components

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** Animates the chat list's rows as dialogs move, arrive and leave. */
class DialogsItemAnimator(private val listView: RecyclerView?) : DefaultItemAnimator()
