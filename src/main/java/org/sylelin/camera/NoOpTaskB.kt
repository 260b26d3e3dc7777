/*
 * run() has an empty body, so calling it has no effect.
 */
package org.sylelin.camera

internal object NoOpTaskB {
    fun run() {}
}
