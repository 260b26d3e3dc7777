// Stand-in for me.vkryl.android.util.ClickHelper (vkryl android-utils, not served): click and long press on a region of a view.
package me.vkryl.android.util

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/** Turns a view's touch events into clicks and long presses at points that [delegate] accepts. */
class ClickHelper(private val delegate: Delegate) {
    /** Decides where a click may start and hears it. */
    interface Delegate {
        fun needClickAt(view: View, x: Float, y: Float): Boolean
        fun onClickAt(view: View, x: Float, y: Float)
        fun onClickTouchDown(view: View, x: Float, y: Float) {}
        fun onClickTouchMove(view: View, x: Float, y: Float) {}
        fun onClickTouchUp(view: View, x: Float, y: Float) {}
        fun needLongPress(x: Float, y: Float): Boolean = false
        fun onLongPressRequestedAt(view: View, x: Float, y: Float): Boolean = false
    }

    private var tracking = false
    private var longPressed = false
    private var downX = 0f
    private var downY = 0f
    private var longPress: Runnable? = null

    fun onTouchEvent(view: View, event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tracking = delegate.needClickAt(view, x, y)
                longPressed = false
                if (tracking) {
                    downX = x; downY = y
                    delegate.onClickTouchDown(view, x, y)
                    if (delegate.needLongPress(x, y)) {
                        val r = Runnable {
                            if (tracking && delegate.onLongPressRequestedAt(view, downX, downY)) {
                                longPressed = true
                                tracking = false
                                delegate.onClickTouchUp(view, downX, downY)
                            }
                        }
                        longPress = r
                        view.postDelayed(r, ViewConfiguration.getLongPressTimeout().toLong())
                    }
                }
                return tracking
            }
            MotionEvent.ACTION_MOVE -> if (tracking) {
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) cancelLongPress(view)
                delegate.onClickTouchMove(view, x, y)
                return true
            }
            MotionEvent.ACTION_UP -> if (tracking) {
                tracking = false
                cancelLongPress(view)
                // The click is heard before the touch ends, while the delegate still knows what was pressed.
                if (!longPressed) delegate.onClickAt(view, x, y)
                delegate.onClickTouchUp(view, x, y)
                return true
            }
            MotionEvent.ACTION_CANCEL -> if (tracking) {
                tracking = false
                cancelLongPress(view)
                delegate.onClickTouchUp(view, x, y)
                return true
            }
        }
        return longPressed
    }

    private fun cancelLongPress(view: View) {
        longPress?.let { view.removeCallbacks(it) }
        longPress = null
    }
}
