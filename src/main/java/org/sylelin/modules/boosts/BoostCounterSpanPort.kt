/*
 * Declares the layout flags and width of a boost counter span.
 */
package org.sylelin.modules.boosts

interface BoostCounterSpanPort {
    var isRtl: Boolean
    var margin: Boolean
    val width: Int
}
