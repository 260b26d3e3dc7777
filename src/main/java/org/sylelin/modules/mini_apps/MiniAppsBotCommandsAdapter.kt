/*
 * Lets the module supply bot info, the backing RecyclerView adapter and a command count.
 */
package org.sylelin.modules.mini_apps

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView

/** Adapter of the bot commands list. */
interface MiniAppsBotCommandsAdapter {
    fun setBotInfo(value: LongSparseArray<*>?)
    val recyclerAdapter: RecyclerView.Adapter<*>
    fun botCommandCount(): Int
}
