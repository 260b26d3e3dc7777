package org.sylelin.badges

import android.graphics.drawable.Drawable
import android.util.LruCache

/**
 * RAM-LRU Drawable бейджей. Вес записи — оценка ARGB-памяти (w * h * 4),
 * либо 1, если у Drawable нет собственного размера.
 */
class SylelinBadgesControllerDrawablesClosure internal constructor() :
    LruCache<String, Drawable>(2 * 1024 * 1024) {

    override fun sizeOf(key: String, value: Drawable): Int {
        val w = value.intrinsicWidth
        val h = value.intrinsicHeight
        // The limit is in the same units as this weight: 2 MB of ARGB pixels.
        return if (w > 0 && h > 0) (w * h) shl 2 else 1
    }
}
