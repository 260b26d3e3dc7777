// Stand-in for me.vkryl.core.reference.ReferenceList (vkryl android-utils, not served): a list of weakly held items.
package me.vkryl.core.reference

import java.lang.ref.WeakReference

/** Items held weakly; iteration skips the ones already collected. */
class ReferenceList<T : Any> : Iterable<T> {
    private val items = ArrayList<WeakReference<T>>()

    fun add(item: T): Boolean {
        if (items.any { it.get() === item }) return false
        items.add(WeakReference(item))
        return true
    }

    fun remove(item: T): Boolean = items.removeAll { it.get() === item || it.get() == null }

    fun clear() = items.clear()

    fun isEmpty(): Boolean = items.none { it.get() != null }

    override fun iterator(): Iterator<T> {
        items.removeAll { it.get() == null }
        return items.mapNotNull { it.get() }.iterator()
    }
}
