/*
 * A single-method conversion from a nullable input to a result, usable as a lambda.
 */
package org.sylelin.messenger

/** Makes a [T] from an [F]. */
fun interface GenericProvider<F, T> {
    fun provide(obj: F?): T
}
