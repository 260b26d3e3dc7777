/*
 * Root frame layout whose one hook invalidates it, so the next frame redraws the content and the
 * blur taken from it.
 */
package org.sylelin.ui.dialogs

import android.content.Context
import android.widget.FrameLayout

/**
 * The chat list's root view: the pages, and over them the search and the panels. The blur behind the
 * panels is taken from what it draws, so a move of its content ([updateBlurContent]) redraws it.
 */
class DialogsContentView(context: Context) : FrameLayout(context) {

    /** The pages moved: what the panels blur is drawn again. */
    fun updateBlurContent() {
        invalidate()
    }
}
