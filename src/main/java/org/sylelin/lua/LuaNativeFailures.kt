package org.sylelin.lua

/** Бросает [IllegalStateException] с сообщением, собранным из частей. */
object LuaNativeFailures {
    @JvmStatic
    fun fail(prefix: String, middle: Any?, suffix: Any?) {
        // A null middle or suffix is appended as the text "null".
        throw IllegalStateException(StringBuilder(prefix).append(middle).append(suffix).toString())
    }
}
