/*
 * Keeps the last WindowInsetsCompat a screen received and turns it into pixel sizes. setInsets
 * replaces the value and runs the optional callback only when the new value differs. The getters
 * read the navigation bars' bottom, the status bars' top and the keyboard height, and each gives 0
 * before any insets arrive.
 */
package org.sylelin.ui.Components.inset

import androidx.core.view.WindowInsetsCompat

/**
 * The window insets a screen last got (system bars and keyboard); [setInsets] stores new ones and
 * calls [onChanged] when they differ, so the screen lays its bars and input out again.
 */
class WindowInsetsStateHolder @JvmOverloads constructor(private val onChanged: Runnable? = null) {
    private var insets: WindowInsetsCompat? = null

    fun getInsets(): WindowInsetsCompat? = insets

    fun setInsets(insets: WindowInsetsCompat?) {
        if (this.insets == insets) return
        this.insets = insets
        onChanged?.run()
    }

    fun getCurrentNavigationBarInset(): Int =
        insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0

    fun getCurrentStatusBarInset(): Int =
        insets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0

    /** The keyboard's height over the navigation bar, 0 when it is closed. */
    fun getCurrentImeHeight(): Int {
        val i = insets ?: return 0
        // Subtracting the navigation bar leaves only the keyboard. Example: an ime bottom of 900
        // over a 48 px bar gives 852; a closed keyboard (ime bottom 0) gives -48, which is raised
        // to 0.
        return (i.getInsets(WindowInsetsCompat.Type.ime()).bottom - getCurrentNavigationBarInset()).coerceAtLeast(0)
    }
}
