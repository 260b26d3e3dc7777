// Stand-in for me.vkryl.core.BitwiseUtils (vkryl android-utils, not served): flag helpers on Int and Long.
package me.vkryl.core

object BitwiseUtils {
    @JvmStatic fun hasFlag(flags: Int, flag: Int): Boolean = (flags and flag) != 0
    @JvmStatic fun hasFlag(flags: Long, flag: Long): Boolean = (flags and flag) != 0L
    @JvmStatic fun setFlag(flags: Int, flag: Int, enabled: Boolean): Int = if (enabled) flags or flag else flags and flag.inv()
    @JvmStatic fun setFlag(flags: Long, flag: Long, enabled: Boolean): Long = if (enabled) flags or flag else flags and flag.inv()
}
