/*
 * Ten fixed gradient pairs for settings icon tiles. Each entry's top and bottom are packed ARGB
 * ints, and Java code reads them directly as fields through @JvmField.
 */
package org.sylelin.ui.Components

/** The two-colour backgrounds of settings icon tiles: [top] fades into [bottom]. */
enum class IconBackgroundColors(@JvmField val top: Int, @JvmField val bottom: Int) {
    /**
     * Hex literals above 0x7fffffff are Long in Kotlin, so toInt() keeps the same 32 bits as a
     * negative Int.
     */
    RED(0xfff25c54.toInt(), 0xffe0403a.toInt()),
    ORANGE(0xffffa34d.toInt(), 0xfff08a24.toInt()),
    ORANGE_DEEP(0xffff7a45.toInt(), 0xffe85d26.toInt()),
    GREEN(0xff5ccb6b.toInt(), 0xff3fb150.toInt()),
    CYAN(0xff40c4d8.toInt(), 0xff22a9bf.toInt()),
    BLUE_LIGHT(0xff5cb8ff.toInt(), 0xff3d9cf0.toInt()),
    BLUE(0xff4a90f0.toInt(), 0xff2f74d6.toInt()),
    BLUE_DEEP(0xff5c6cf0.toInt(), 0xff4150d6.toInt()),
    PURPLE(0xffa66cf0.toInt(), 0xff8a4fd6.toInt()),
    GRAY(0xff9aa4ae.toInt(), 0xff7d8791.toInt()),
}
