package org.sylelin.ui.Components

/**
 * The torn paper edge of an unsupported block. The callers keep only a cache slot of its
 * [Params] type.
 */
object TornEdge {
    /** Geometry of one torn edge. */
    class Params
}
