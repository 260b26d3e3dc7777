@file:JvmName("ChatUpdatePipeline1Kt")

package org.sylelin.ui.chat.update

import kotlin.ranges.IntRange

/**
 * Integer window math for ghost virtualization.
 * Returns the retained range, or null when first > last and the window is
 * not open at both ends. An open start begins the range at 1; an open end
 * extends it to Int.MAX_VALUE.
 */
fun heliGhostWindow(first: Int, last: Int, openStart: Boolean, openEnd: Boolean): IntRange? {
    // When first > last, the result is null unless both ends are open, because then neither bound
    // is used. For example, (5, 3, false, true) gives null, while (5, 3, true, true) gives
    // 1..MAX_VALUE.
    if (first > last && (!openStart || !openEnd)) return null
    // An open start is clamped to 1, not 0, so a range with an open start never includes 0.
    val s = if (openStart) 1 else first
    // With first=4, last=9 and only openEnd set, the result is 4..Int.MAX_VALUE.
    val e = if (openEnd) Integer.MAX_VALUE else last
    return s..e
}
