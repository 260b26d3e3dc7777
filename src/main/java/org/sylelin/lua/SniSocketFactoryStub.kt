package org.sylelin.lua

/** Заглушка без действия. */
object SniSocketFactoryStub {
    /**
     * This does nothing. It only exposes a static entry point.
     */
    @JvmStatic
    fun noop() {}
}
