/*
 * Keeps the action bar redrawing while layout transitions run inside the action-mode menu. A
 * pre-draw listener on the menu's view tree invalidates the action bar on every frame. It is
 * attached when the first of any overlapping transitions starts and detached once the count of
 * running transitions drops back to zero.
 */
package org.sylelin.ui.chat

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu

class ChatActionBarZoneCreateActionModeClosure(
    private val actionMode: ActionBarMenu,
    private val actionBar: ActionBar,
) : LayoutTransition.TransitionListener {
    /**
     * Number of transitions in flight, so overlapping transitions share a single listener instead
     * of adding duplicates.
     */
    private var counter = 0
    private var onPreDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
        if (counter == 0 && onPreDrawListener == null) {
            onPreDrawListener = ViewTreeObserver.OnPreDrawListener {
                actionBar.invalidate()
                // Returning true lets the pending frame proceed with drawing.
                true
            }
            actionMode.viewTreeObserver.addOnPreDrawListener(onPreDrawListener)
        }
        counter++
    }

    override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
        // Removal waits for zero, so an earlier-ending transition does not stop redraws that
        // another still needs.
        counter--
        if (counter == 0 && onPreDrawListener != null) {
            actionMode.viewTreeObserver.removeOnPreDrawListener(onPreDrawListener)
            onPreDrawListener = null
        }
    }
}
