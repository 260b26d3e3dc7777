package org.sylelin.messenger.fileload

import org.sylelin.messenger.FileLoadOperation

/** Book-keeping of the ranges a load still misses. */
internal object LoadRanges {

    /**
     * Cuts the received part [start, end) out of [ranges] (the ranges not received or not checked
     * yet): a range it covers goes, one it overlaps shrinks, one it falls inside splits in two.
     */
    @JvmStatic
    fun addPart(ranges: ArrayList<FileLoadOperation.Range>, start: Long, end: Long) {
        if (end <= start) return
        var i = 0
        while (i < ranges.size) {
            val range = ranges[i]
            when {
                end <= range.start || start >= range.end -> i++
                start <= range.start && end >= range.end -> ranges.removeAt(i)
                start <= range.start -> { range.start = end; i++ }
                end >= range.end -> { range.end = start; i++ }
                else -> {
                    ranges.add(i + 1, FileLoadOperation.Range.create(end, range.end))
                    range.end = start
                    i += 2
                }
            }
        }
    }
}
