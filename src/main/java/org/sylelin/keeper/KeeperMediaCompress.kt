/*
 * Maps a compression type to a maximum photo side: 2 gives 0, 1 gives 1280, and any other type
 * gives 1600.
 */
package org.sylelin.keeper

object KeeperMediaCompress {

    @JvmStatic
    fun photoMaxSide(type: Int): Int = when (type) {
        2 -> 0
        1 -> 1280
        else -> 1600
    }
}
