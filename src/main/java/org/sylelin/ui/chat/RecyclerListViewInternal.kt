/*
 * Abstract RecyclerListView that hands its context and ThemeDelegate unchanged to the base
 * constructor.
 */
package org.sylelin.ui.chat

import android.content.Context
import org.sylelin.ui.Components.RecyclerListView

abstract class RecyclerListViewInternal(
    context: Context,
    delegate: ThemeDelegate
) : RecyclerListView(context, delegate)
