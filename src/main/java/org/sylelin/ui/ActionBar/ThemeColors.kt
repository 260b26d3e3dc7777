/*
 * Looks up a colour key name as Theme's static int field named key_ plus that name, through
 * reflection.
 */
package org.sylelin.ui.ActionBar

/** Colour keys by name: "windowBackgroundWhite" is [Theme.key_windowBackgroundWhite]. */
object ThemeColors {
    private val cache = HashMap<String, Int>()

    /** The key named [name], or -1 when Theme has none of that name. */
    @JvmStatic
    fun stringKeyToInt(name: String): Int = synchronized(cache) {
        // Misses are cached as -1 too, so an unknown name costs one reflective lookup, not one per
        // call.
        cache.getOrPut(name) {
            try {
                Theme::class.java.getField("key_$name").getInt(null)
            } catch (_: NoSuchFieldException) {
                -1
            }
        }
    }
}
