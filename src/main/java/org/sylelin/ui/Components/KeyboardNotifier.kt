/*
 * Checks every global layout of the view's tree and calls the listener only when the keyboard
 * state flips.
 */
package org.sylelin.ui.Components

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells whether the soft keyboard is up over [view]'s window (the visible frame lost more than a
 * quarter of the window's height); while [ignore]d it reports nothing.
 */
class KeyboardNotifier(private val view: View, private val listener: ((Boolean) -> Unit)? = null) {
    private var ignoring = false
    /**
     * The last reported state; it stays false until a layout first shows a keyboard.
     */
    @JvmField var keyboardVisible = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (ignoring) return@OnGlobalLayoutListener
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        // Example: with a root 2000 px tall and a visible frame of 1200 px, 800 > 500, so the
        // keyboard counts as up.
        val visible = view.rootView.height - frame.height() > view.rootView.height / 4
        if (visible != keyboardVisible) {
            keyboardVisible = visible
            listener?.invoke(visible)
        }
    }

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun ignore(value: Boolean) {
        ignoring = value
    }
}
