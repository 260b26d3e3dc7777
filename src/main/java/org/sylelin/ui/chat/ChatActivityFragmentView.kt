package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.widget.FrameLayout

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
            invalidate()
        }

    /** Height of the soft keyboard over this view, 0 when it is hidden. */
    var keyboardHeight = 0
        private set

    private val visible = Rect()

    init {
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        getWindowVisibleDisplayFrame(visible)
        val screenHeight = rootView.height
        val oldKeyboardHeight = keyboardHeight
        keyboardHeight = if (screenHeight > 0 && visible.bottom in 1 until screenHeight) screenHeight - visible.bottom else 0
        // The keyboard moved the list: other messages are on screen now.
        if (keyboardHeight != oldKeyboardHeight) host.invalidateMessagesVisiblePart = true
        if (host.invalidateMessagesVisiblePart) {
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
