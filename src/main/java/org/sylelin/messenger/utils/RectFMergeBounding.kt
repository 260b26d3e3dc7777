/*
 * Repeatedly unions intersecting pairs among copies of the input until no pair intersects, then
 * writes the result into out.
 */
package org.sylelin.messenger.utils

import android.graphics.RectF

/** Merging of overlapping rectangles into their bounding boxes. */
object RectFMergeBounding {
    /**
     * Merges the first [count] rectangles of [rects] that overlap (directly or through others) into
     * their bounding boxes, written to the front of [out] (reusing its entries). Returns how many.
     */
    @JvmStatic
    fun mergeOverlapping(rects: List<RectF>, count: Int, out: MutableList<RectF>): Int {
        val merged = ArrayList<RectF>()
        // Works on copies, so rects is never changed.
        for (i in 0 until Math.min(count, rects.size)) merged.add(RectF(rects[i]))
        var changed = true
        while (changed) {
            changed = false
            loop@ for (a in merged.indices) {
                for (b in a + 1 until merged.size) {
                    // The scan restarts after each union because the grown box may now reach
                    // rectangles already passed, and removeAt shifted the indexes. E.g.
                    // A(0,0,2,2), B(5,0,7,2) and C(1,0,6,2): A takes C to become (0,0,6,2), and
                    // the next pass joins B into (0,0,7,2). RectF.intersects needs a real overlap,
                    // so boxes that only share an edge stay apart.
                    if (RectF.intersects(merged[a], merged[b])) {
                        merged[a].union(merged[b])
                        merged.removeAt(b)
                        changed = true
                        break@loop
                    }
                }
            }
        }
        for (i in merged.indices) {
            // Entries of out past the returned count are left as they were.
            if (i < out.size) out[i].set(merged[i]) else out.add(RectF(merged[i]))
        }
        return merged.size
    }
}
