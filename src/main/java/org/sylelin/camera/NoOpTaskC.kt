/*
 * run() has an empty body, so calling it has no effect.
 */
package org.sylelin.camera

internal object NoOpTaskC {
    fun run() {}
}
