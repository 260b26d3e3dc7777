/*
 * Turns a held button into a press-and-slide menu. Touch-down schedules onLongPress after the
 * system long-press timeout, and the subclass opens a menu and registers it with setSubmenu. On
 * lift, the finger's screen point is matched against the menu's rows, and a row it hits is
 * clicked. The pending long press is dropped on lift or cancel, so a short tap never fires it.
 */
package org.sylelin.ui

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.ActionBarPopupWindow

/**
 * A touch listener for a button whose long press opens a menu ([onLongPress] sets it with
 * [setSubmenu]): the finger may then slide onto a row of the menu and lift there to pick it.
 */
abstract class LongPressListenerWithMovingGesture : View.OnTouchListener {

    private var view: View? = null
    private var submenu: ActionBarPopupWindow? = null
    /**
     * One Runnable instance, so cancelRunOnUIThread removes exactly the callback that ACTION_DOWN
     * posted.
     */
    private val longPress = Runnable { onLongPress() }

    /** The button was held long enough. */
    abstract fun onLongPress()

    /** The menu the long press opened (null: none any more). */
    fun setSubmenu(window: ActionBarPopupWindow?) {
        submenu = window
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        view = v
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> AndroidUtilities.runOnUIThread(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            MotionEvent.ACTION_UP -> {
                AndroidUtilities.cancelRunOnUIThread(longPress)
                val row = rowUnder(event)
                if (row != null) {
                    row.performClick()
                    return true
                }
                // While a menu is set, a lift that misses every row is still consumed.
                return submenu != null
            }
            MotionEvent.ACTION_CANCEL -> AndroidUtilities.cancelRunOnUIThread(longPress)
        }
        return false
    }

    /** The menu's row under the finger, or null. */
    private fun rowUnder(event: MotionEvent): View? {
        val layout = submenu?.contentView as? ActionBarPopupWindow.ActionBarPopupWindowLayout ?: return null
        val at = IntArray(2)
        view?.getLocationOnScreen(at) ?: return null
        // The finger in screen coordinates is the touched view's screen origin plus the event's
        // view-local point: a view at (100, 500) touched at (20, 30) gives (120, 530).
        val x = (at[0] + event.x).toInt()
        val y = (at[1] + event.y).toInt()
        val rect = Rect()
        val origin = IntArray(2)
        layout.rootView.getLocationOnScreen(origin)
        for (i in 0 until layout.getItemsCount()) {
            val row = layout.getItemAt(i) ?: continue
            if (!row.getGlobalVisibleRect(rect)) continue
            // getGlobalVisibleRect is relative to the popup's root view, so adding that root's
            // screen origin puts the row in the same screen coordinates as the finger.
            rect.offset(origin[0], origin[1])
            if (rect.contains(x, y)) return row
        }
        return null
    }
}
