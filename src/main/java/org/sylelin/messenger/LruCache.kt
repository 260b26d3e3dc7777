/*
 * A thread-safe bounded cache in which a LinkedHashMap in access order keeps the least recently
 * read or written key first, and put trims from that end.
 */
package org.sylelin.messenger

/** A string-keyed cache holding at most [maxSize] entries; the least recently used goes first. */
open class LruCache<T>(private val maxSize: Int) {
    /**
     * With accessOrder true, get moves a key to the end, so the iterator's first entry is the
     * eldest.
     */
    private val map = LinkedHashMap<String, T>(16, 0.75f, true)

    @Synchronized
    fun get(key: String): T? = map[key]

    @Synchronized
    fun put(key: String, value: T): T? {
        val previous = map.put(key, value)
        // Only put trims, handing each dropped entry to entryRemoved; with maxSize 0 every new
        // entry is dropped at once.
        while (map.size > maxSize) {
            val eldest = map.entries.iterator().next()
            map.remove(eldest.key)
            entryRemoved(false, eldest.key, eldest.value, null)
        }
        return previous
    }

    @Synchronized
    fun remove(key: String): T? = map.remove(key)

    @Synchronized
    fun evictAll() = map.clear()

    @Synchronized
    fun size(): Int = map.size

    protected open fun entryRemoved(evicted: Boolean, key: String, oldValue: T, newValue: T?) {}
}
