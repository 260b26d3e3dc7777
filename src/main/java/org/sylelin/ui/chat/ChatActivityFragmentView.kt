/*
 * Lays out the chat screen so that a visible emoji panel child gets a fixed strip at the bottom,
 * and all other children share the height above it. After each layout it works out the keyboard
 * height from the window's visible frame. When that height changes, or the host has a pending
 * request, it asks the host once to recompute which messages are visible. It paints the host's
 * wallpaper under its children unless skipBackgroundDrawing is set.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import org.sylelin.ui.Components.EmojiView

/**
 * The chat screen's content view: the wallpaper behind the message list, the top panels and the
 * input bar. It measures how much of it the soft keyboard covers ([keyboardHeight]) and reads the
 * chat through its [host].
 */
class ChatActivityFragmentView(context: Context, private val host: ChatActivityFragmentViewHost) : FrameLayout(context) {

    /** Set while another view draws the wallpaper (a transition), so this one skips it. */
    var skipBackgroundDrawing = false
        set(value) {
            field = value
            // Redraws so the wallpaper appears or disappears at once when the flag flips.
            invalidate()
        }

    /** Height of the soft keyboard over this view, 0 when it is hidden. */
    var keyboardHeight = 0
        private set

    /**
     * Reused on every layout to receive the window's visible frame, so no Rect is allocated per
     * pass.
     */
    private val visible = Rect()

    init {
        // A ViewGroup does not call onDraw by default, so without this the wallpaper would never
        // be painted.
        setWillNotDraw(false)
    }

    /** The input bar's emoji, sticker and GIF panel while it shows, and the height it asks for. */
    private fun bottomPanel(): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it is EmojiView && it.visibility != GONE && it.layoutParams.height > 0 }

    /** The panel takes the bottom of the view; the list, the input bar and the rest stand above it. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val panel = bottomPanel()
        if (panel == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The panel's requested height is clamped to the available height. A 400 px request in a
        // 300 px spec gets 300, which leaves 0 for the rest.
        val panelHeight = minOf(panel.layoutParams.height, height)
        // With 1000 px available and a 300 px panel, every child, the panel included, is measured
        // against exactly 700 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - panelHeight, MeasureSpec.EXACTLY))
        // The panel is measured again at its own strip size, because super sized it against the
        // reduced spec.
        panel.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY))
        // Super reported the reduced height, so the full height is restored for this view.
        setMeasuredDimension(measuredWidth, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val panel = bottomPanel()
        val panelHeight = panel?.measuredHeight ?: 0
        // Children are placed in the area that ends where the panel begins. Super also places the
        // panel there, which the next line overrides.
        super.onLayout(changed, left, top, right, bottom - panelHeight)
        // These coordinates are relative to this view, so the panel fills its bottom strip, for
        // example y 700 to 1000.
        panel?.layout(0, bottom - top - panelHeight, right - left, bottom - top)
        getWindowVisibleDisplayFrame(visible)
        val screenHeight = rootView.height
        val oldKeyboardHeight = keyboardHeight
        // With a 2000 px root and a visible bottom at 1200, this gives 800. A bottom of 0, or one
        // at or below the root height, counts as no keyboard.
        keyboardHeight = if (screenHeight > 0 && visible.bottom in 1 until screenHeight) screenHeight - visible.bottom else 0
        // The keyboard moved the list: other messages are on screen now.
        if (keyboardHeight != oldKeyboardHeight) host.invalidateMessagesVisiblePart = true
        if (host.invalidateMessagesVisiblePart) {
            // The flag is cleared before the update runs, so each request triggers the update only
            // once.
            host.invalidateMessagesVisiblePart = false
            host.updateMessagesVisiblePart(false)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (!skipBackgroundDrawing) {
            host.themeDelegateWallpaperDrawable()?.let {
                it.setBounds(0, 0, width, height)
                it.draw(canvas)
            }
        }
        super.onDraw(canvas)
    }
}
