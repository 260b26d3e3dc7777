package org.sylelin.themes

/** Раскладка снапшота темы. */
object ThemeSnapshotLayout {

    /** Индекс контекста пузыря: out(1 бит) | group(2 бита) | hasTail(1 бит) | compact(1 бит). */
    @JvmStatic
    fun bubbleIndex(outgoing: Boolean, group: Int, hasTail: Boolean, compact: Boolean): Int {
        // Out-of-range groups fall back to index 0. Valid indices are 0..31, matching the 32-slot
        // style cache, e.g. outgoing, group 2, tail, not compact gives 16+8+2 = 26.
        if (group !in 0..3) return 0
        return ((if (outgoing) 1 else 0) shl 4) or
            (group shl 2) or
            ((if (hasTail) 1 else 0) shl 1) or
            (if (compact) 1 else 0)
    }
}
