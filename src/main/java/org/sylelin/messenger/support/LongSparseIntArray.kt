/*
 * Keeps parallel key and value arrays whose first size entries are sorted by key and found by
 * binary search. Each insert or removal shifts the tail of both arrays. Slots past size are
 * ignored, which is why clear only resets the count.
 */
package org.sylelin.messenger.support

/** A map from long keys to int values, kept sorted by key. */
class LongSparseIntArray @JvmOverloads constructor(initialCapacity: Int = 10) : Cloneable {
    private var keys = LongArray(initialCapacity)
    private var values = IntArray(initialCapacity)
    private var size = 0

    /**
     * Both arrays are copied, so the clone and the original change independently. Capacity 0 works
     * because put grows to at least 4.
     */
    public override fun clone(): LongSparseIntArray {
        val clone = LongSparseIntArray(0)
        clone.keys = keys.copyOf()
        clone.values = values.copyOf()
        clone.size = size
        return clone
    }

    @JvmOverloads
    fun get(key: Long, valueIfKeyNotFound: Int = 0): Int {
        val i = indexOfKey(key)
        return if (i < 0) valueIfKeyNotFound else values[i]
    }

    fun delete(key: Long) {
        val i = indexOfKey(key)
        if (i >= 0) removeAt(i)
    }

    fun removeAt(index: Int) {
        System.arraycopy(keys, index + 1, keys, index, size - (index + 1))
        System.arraycopy(values, index + 1, values, index, size - (index + 1))
        size--
    }

    fun put(key: Long, value: Int) {
        var i = indexOfKey(key)
        if (i >= 0) {
            values[i] = value
            return
        }
        // A miss returns the complement of the insertion point: with keys [3, 9], key 5 gives -2,
        // and its inversion 1 is where 5 goes once 9 moves right.
        i = i.inv()
        if (size >= keys.size) {
            // Doubling keeps growth amortised, and the floor of 4 covers an empty array.
            val n = Math.max(4, size * 2)
            keys = keys.copyOf(n)
            values = values.copyOf(n)
        }
        System.arraycopy(keys, i, keys, i + 1, size - i)
        System.arraycopy(values, i, values, i + 1, size - i)
        keys[i] = key
        values[i] = value
        size++
    }

    fun size(): Int = size

    fun keyAt(index: Int): Long = keys[index]

    fun valueAt(index: Int): Int = values[index]

    /** The index of [key], or the bitwise complement of where it would go. */
    fun indexOfKey(key: Long): Int = java.util.Arrays.binarySearch(keys, 0, size, key)

    fun indexOfValue(value: Int): Int {
        // A linear scan that returns the first match in key order.
        for (i in 0 until size) if (values[i] == value) return i
        return -1
    }

    fun clear() {
        size = 0
    }
}
