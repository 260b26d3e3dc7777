package org.sylelin.camera

/**
 * Round-note frame-rate policy: turns a mode and a target rate into an AE target fps range.
 *
 * Mode 1 lets the rate drop to 30 fps (or to the target, if that is lower); any other mode
 * pins the range to the target.
 */
object RoundFps {

    /**
     * For example, mode 1 with fps 60 gives 30 to 60, and mode 1 with fps 24 gives 24 to 24.
     */
    fun range(mode: Int, fps: Int): Pair<Int, Int> =
        if (mode == 1) minOf(fps, 30) to fps else fps to fps
}
