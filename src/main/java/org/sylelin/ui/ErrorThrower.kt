package org.sylelin.ui

// Throws an IllegalStateException whose message is the tag followed by the number.
object ErrorThrower {
    @JvmStatic
    fun failWith(tag: String, fileId: Int) {
        // error() throws IllegalStateException, so this never returns normally.
        error("$tag$fileId")
    }
}
