/*
 * Moves and hides a group of the host's chat views as one page. Setting its translationX shifts
 * each of them by the same amount. Detaching hides those that were visible and remembers them, and
 * reattaching shows them again. Both visibility passes run with the host's restoring flag set to
 * true and cleared afterwards.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.view.MotionEvent
import android.view.View

import java.util.ArrayList

class FirstViewPage(
    context: Context,
    private val host: FirstViewPageHost,
) : View(context) {
    /**
     * Rebuilt from the host on each use so it holds the host's current views, with null entries
     * removed.
     */
    private val views = ArrayList<View?>()
    private val viewsToMakeVisible = ArrayList<View>()

    private fun updateViews() {
        views.clear()
        views.add(host.topChatPanelView)
        views.add(host.chatListView)
        views.add(host.chatActivityFadeView)
        views.add(host.messagesSearchListContainer)
        views.add(host.mentionContainer)
        views.add(host.floatingDateView)
        views.add(host.chatActivityEnterView)
        views.add(host.sideControlsButtonsLayout)
        views.add(host.chatInputViewsContainer)
        views.add(host.topicsTabs)
        views.removeAll(setOf(null as View?))
    }

    override fun setTranslationX(translationX: Float) {
        super.setTranslationX(translationX)
        updateViews()
        for (view in views) {
            view?.translationX = translationX
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        host.setRestoringFirstViewPageVisibility(true)
        for (v in viewsToMakeVisible) {
            v.visibility = View.VISIBLE
        }
        // Cleared so that each detach records a fresh set.
        viewsToMakeVisible.clear()
        host.setRestoringFirstViewPageVisibility(false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        updateViews()
        host.setRestoringFirstViewPageVisibility(true)
        for (v in views) {
            // Only views that are VISIBLE are recorded, so views already INVISIBLE or GONE stay
            // that way after reattach.
            if (v != null && v.visibility == View.VISIBLE) {
                v.visibility = View.GONE
                viewsToMakeVisible.add(v)
            }
        }
        host.setRestoringFirstViewPageVisibility(false)
    }

    /**
     * Returns false without calling super, so this view never handles a touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
