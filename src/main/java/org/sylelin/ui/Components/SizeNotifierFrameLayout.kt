/*
 * A root frame that paints an optional full-size background drawable beneath its children. After
 * every layout it measures how far the frame reaches below the window's visible area, stores that
 * in keyboardHeight and posts it to the delegate.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.FrameLayout

/**
 * A screen's root frame that draws the screen's background picture (unless told to skip it) and
 * tracks the keyboard: [keyboardHeight] is how much of the frame the window does not show, and the
 * [SizeNotifierFrameLayoutDelegate] hears when it changes.
 */
open class SizeNotifierFrameLayout(context: Context) : FrameLayout(context) {

    /** Hears the keyboard height after each layout. */
    fun interface SizeNotifierFrameLayoutDelegate {
        fun onSizeChanged(keyboardHeight: Int, isWidthGreater: Boolean)
    }

    @JvmField var keyboardHeight = 0
    private var delegate: SizeNotifierFrameLayoutDelegate? = null
    private var backgroundImage: Drawable? = null
    private var skipBackgroundDrawing = false
    private val visibleRect = Rect()

    init {
        // FrameLayout skips onDraw by default; clearing this flag lets the background image be
        // drawn.
        setWillNotDraw(false)
    }

    fun setDelegate(delegate: SizeNotifierFrameLayoutDelegate?) {
        this.delegate = delegate
    }

    fun setBackgroundImage(drawable: Drawable?) {
        backgroundImage = drawable
        invalidate()
    }

    fun getBackgroundImage(): Drawable? = backgroundImage

    /** While true the background picture is not drawn (a transition draws it instead). */
    fun setSkipBackgroundDrawing(skip: Boolean) {
        if (skipBackgroundDrawing == skip) return
        skipBackgroundDrawing = skip
        invalidate()
    }

    /** The part of this frame the window hides at the bottom: the keyboard, when it is open. */
    fun measureKeyboardHeight(): Int {
        val root = rootView ?: return 0
        getWindowVisibleDisplayFrame(visibleRect)
        if (visibleRect.isEmpty) return 0
        val loc = IntArray(2)
        getLocationInWindow(loc)
        // The frame's bottom in window coordinates minus the visible bottom. A 2000px frame at y 0
        // with the visible area ending at 1200 gives 800. Negative results clamp to 0, and a root
        // view with no height yet gives 0.
        keyboardHeight = (loc[1] + height - visibleRect.bottom).coerceAtLeast(0).takeIf { root.height > 0 } ?: 0
        return keyboardHeight
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val d = delegate ?: return
        val h = measureKeyboardHeight()
        // Posted rather than called directly, so the delegate runs after this layout pass has
        // finished. The width-versus-height check is evaluated when the posted code runs.
        post { d.onSizeChanged(h, width > height) }
    }

    override fun onDraw(canvas: Canvas) {
        val bg = backgroundImage
        if (bg != null && !skipBackgroundDrawing) {
            bg.setBounds(0, 0, width, height)
            bg.draw(canvas)
        }
        super.onDraw(canvas)
    }
}
