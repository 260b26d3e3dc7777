package org.sylelin.badges

import android.graphics.drawable.Drawable
import android.util.LruCache

/**
 * RAM-LRU Drawable бейджей. Вес записи — оценка ARGB-памяти (w * h * 4),
 * либо 1, если у Drawable нет собственного размера.
 */
class SylelinBadgesControllerDrawablesClosure internal constructor() :
    LruCache<String, Drawable>(24) {

    override fun sizeOf(key: String, value: Drawable): Int {
        val w = value.intrinsicWidth
        val h = value.intrinsicHeight
        // The limit of 24 is in the same units as this weight. Any drawable with a size of 3x3 or
        // more exceeds it and is not kept; only sizeless drawables (weight 1) fit, up to 24 of
        // them.
        return if (w > 0 && h > 0) (w * h) shl 2 else 1
    }
}
