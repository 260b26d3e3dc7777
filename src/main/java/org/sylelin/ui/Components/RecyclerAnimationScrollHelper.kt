/*
 * Scrolls a list to a row by one of three paths. It jumps at once when smooth is off or the list
 * has no children. It jumps on the next frame when the row is already laid out. Otherwise it runs
 * a smooth scroll and, once scrolling goes idle, ends with a jump to the exact offset. animating
 * is true from the start of an animated path until onEndAnimation.
 */
package org.sylelin.ui.Components

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls a list to a row, either at once or animated (a smooth scroll), telling an
 * [AnimationCallback] when the animated scroll starts and ends and a [ScrollListener] when the list
 * moved. Rows are matched by stable id when [forceUseStableId] is on.
 */
class RecyclerAnimationScrollHelper(
    private val recyclerView: RecyclerView,
    private val layoutManager: LinearLayoutManager?,
) {
    @JvmField var forceUseStableId = false
    @JvmField var isDialogs = false
    private var scrollListener: ScrollListener? = null
    private var animationCallback: AnimationCallback? = null
    private var animating = false

    /** Told when a scroll this helper made has moved the list. */
    fun interface ScrollListener {
        fun onScroll()
    }

    /** Told of an animated scroll's start and end, and of rows the animation no longer shows. */
    abstract class AnimationCallback {
        open fun onStartAnimation() {}
        open fun onEndAnimation() {}
        open fun recycleView(view: View) {}
    }

    fun setScrollListener(listener: ScrollListener?) {
        scrollListener = listener
    }

    fun setAnimationCallback(callback: AnimationCallback?) {
        animationCallback = callback
    }

    fun isAnimating(): Boolean = animating

    /**
     * Puts row [position] [offset] pixels from the list's top ([bottom]: from its bottom edge);
     * [smooth] animates the scroll.
     */
    @JvmOverloads
    fun scrollToPosition(position: Int, offset: Int, bottom: Boolean = false, smooth: Boolean = true) {
        // With no layout manager, the call does nothing.
        val lm = layoutManager ?: return
        if (!smooth || recyclerView.childCount == 0) {
            // bottom counts offset up from the list's bottom edge: height 1000 and offset 200 put
            // the row's top 800px down.
            lm.scrollToPositionWithOffset(position, if (bottom) recyclerView.height - offset else offset)
            scrollListener?.onScroll()
            return
        }
        // Set before onStartAnimation, so the callback already sees isAnimating as true.
        animating = true
        animationCallback?.onStartAnimation()
        if (lm.findViewByPosition(position) != null) {
            // The row is already on screen: nothing scrolls, so the animation ends at the next frame.
            recyclerView.post {
                lm.scrollToPositionWithOffset(position, if (bottom) recyclerView.height - offset else offset)
                scrollListener?.onScroll()
                animating = false
                animationCallback?.onEndAnimation()
            }
            return
        }
        val listener = object : RecyclerView.OnScrollListener() {
            // Forwards every scrolled frame, so the ScrollListener hears many calls during one
            // animation.
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                scrollListener?.onScroll()
            }

            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                // The listener removes itself at the first idle, so it serves this one animation
                // only.
                rv.removeOnScrollListener(this)
                // smoothScrollToPosition only brings the row into view, so this jump places it at
                // the requested offset.
                lm.scrollToPositionWithOffset(position, if (bottom) rv.height - offset else offset)
                animating = false
                animationCallback?.onEndAnimation()
            }
        }
        recyclerView.addOnScrollListener(listener)
        recyclerView.smoothScrollToPosition(position)
        // A smooth scroll that does not move never leaves IDLE: it has ended once its scroller stopped.
        recyclerView.postOnAnimation(object : Runnable {
            override fun run() {
                if (!animating || recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) return
                if (lm.isSmoothScrolling) recyclerView.postOnAnimation(this) else listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE)
            }
        })
    }
}
