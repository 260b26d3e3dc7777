/*
 * Null-tolerant emptiness checks for lists and sparse arrays, plus a non-null guard. Each check
 * treats a null receiver as empty, so callers need no separate null test.
 */
package org.sylelin.messenger.storage

import android.util.SparseIntArray
import androidx.collection.LongSparseArray
import org.sylelin.messenger.support.LongSparseIntArray

fun LongSparseIntArray?.isEmptyLongSparseInt(): Boolean {
    return this == null || size() == 0
}

fun List<*>?.isEmptyList(): Boolean {
    return this == null || this.isEmpty()
}

fun SparseIntArray?.isEmptySparseInt(): Boolean {
    return this == null || size() == 0
}

fun LongSparseArray<*>?.isEmptyLongSparse(): Boolean {
    return this == null || size() == 0
}

/**
 * Returns the value unchanged when it is non-null, and throws IllegalArgumentException for null.
 */
fun nn(value: Any?): Any? {
    if (value != null) {
        return value
    }
    throw IllegalArgumentException("null argument")
}
