/*
 * Keeps an ordered stack of fragments and shows only the top one, with its action bar above its
 * view in a vertical page. Pushing, inserting and removing go through setParentLayout and
 * onFragmentCreate/onFragmentDestroy. Every change to the top of the stack calls showLastFragment.
 * The resumed flag follows the activity, so a newly shown top fragment is resumed only while the
 * layout is.
 */
package org.sylelin.ui.ActionBar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * The navigation layout: holds the fragment stack and shows the top fragment, its action bar above
 * its view.
 */
open class ActionBarLayout(context: Context) : FrameLayout(context), INavigationLayout {

    /**
     * The last element is the visible fragment.
     */
    private val stack = ArrayList<BaseFragment>()
    /**
     * Set by onResume/onPause; showLastFragment resumes the new top fragment only while this is
     * true.
     */
    private var resumed = false
    private val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override val parentActivity: Activity?
        get() {
            // Unwraps ContextWrapper layers until an Activity is found, and returns null if there
            // is none.
            var c: Context? = context
            while (c is android.content.ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }

    override val fragmentStack: List<BaseFragment> get() = stack

    override val lastFragment: BaseFragment? get() = stack.lastOrNull()

    override fun getView(): View = this

    /** Puts [fragments] in as the whole stack and shows the last one. */
    fun init(fragments: List<BaseFragment>) {
        // This adds no views; the single showLastFragment call below shows the top fragment once
        // all are added.
        fragments.forEach { addFragmentToStack(it) }
        showLastFragment()
    }

    override fun presentFragment(fragment: BaseFragment, removeLast: Boolean, forceWithoutAnimation: Boolean, check: Boolean, preview: Boolean): Boolean {
        // Refuses without an activity, or when the fragment is already stacked, so a fragment
        // appears only once.
        if (parentActivity == null || stack.contains(fragment)) return false
        fragment.setParentLayout(this)
        // A fragment whose onFragmentCreate fails is detached again and not pushed.
        if (!fragment.onFragmentCreate()) {
            fragment.setParentLayout(null)
            return false
        }
        val previous = lastFragment
        // The old top is paused before the new one is shown.
        previous?.onPause()
        stack.add(fragment)
        showLastFragment()
        // Removed only after the new top is showing; previous is no longer last, so its removal
        // does not reshow anything.
        if (removeLast && previous != null) removeFragmentFromStack(previous)
        return true
    }

    override fun addFragmentToStack(fragment: BaseFragment, position: Int): Boolean {
        if (stack.contains(fragment)) return false
        fragment.setParentLayout(this)
        if (!fragment.onFragmentCreate()) {
            fragment.setParentLayout(null)
            return false
        }
        when {
            // Negative positions count from the end: with 3 fragments, -2 inserts at index 2
            // (before the last) and -5 is clamped to 0. -1, or an index past the end, appends.
            position == -1 || position >= stack.size -> stack.add(fragment)
            position < 0 -> stack.add(maxOf(0, stack.size + position + 1), fragment)
            else -> stack.add(position, fragment)
        }
        return true
    }

    override fun removeFragmentFromStack(fragment: BaseFragment) {
        // Checked before removal: only the top fragment is paused and then replaced on screen by
        // the new top.
        val wasLast = lastFragment === fragment
        if (!stack.remove(fragment)) return
        if (wasLast) fragment.onPause()
        fragment.onFragmentDestroy()
        fragment.setParentLayout(null)
        if (wasLast) showLastFragment()
    }

    override fun removeAllFragments() {
        // Removes from the top down, so each fragment below becomes top, and is shown, in turn.
        while (stack.isNotEmpty()) removeFragmentFromStack(stack.last())
    }

    override fun closeLastFragment(animated: Boolean) {
        val last = lastFragment ?: return
        // Closing the only fragment finishes the activity instead of emptying the stack.
        if (stack.size <= 1) {
            parentActivity?.finish()
            return
        }
        removeFragmentFromStack(last)
    }

    override fun onBackPressed(): Boolean {
        val last = lastFragment ?: return false
        // A fragment that returns false has handled back itself, so the press is consumed.
        if (!last.onBackPressed(true)) return true
        // With one fragment left, returning false lets the activity handle back.
        if (stack.size <= 1) return false
        closeLastFragment(true)
        return true
    }

    override fun rebuildFragments(flags: Int) {
        // Detaches and drops every cached view, so each fragment builds a new one when next shown.
        stack.forEach { f ->
            (f.fragmentView?.parent as? ViewGroup)?.removeView(f.fragmentView)
            f.fragmentView = null
        }
        showLastFragment()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        parentActivity?.startActivityForResult(intent, requestCode)
    }

    override fun onResume() {
        resumed = true
        lastFragment?.onResume()
    }

    override fun onPause() {
        resumed = false
        lastFragment?.onPause()
    }

    /** Builds the top fragment's view if needed and puts it, under its action bar, on screen. */
    private fun showLastFragment() {
        // The page is cleared first, so with an empty stack or no activity nothing is left on
        // screen.
        page.removeAllViews()
        val fragment = lastFragment ?: return
        val activity = parentActivity ?: return
        // Reuses the cached view, building and caching it only when it is absent.
        val view = fragment.fragmentView ?: fragment.createView(activity)?.also { fragment.fragmentView = it }
        val bar = fragment.actionBar
        (bar?.parent as? ViewGroup)?.removeView(bar)
        // The bar is taken out of any previous parent, then added only if it asks to be in the
        // container.
        if (bar != null && bar.addToContainer) {
            page.addView(bar, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
            // A height of 0 with weight 1 gives the view all the height left under the bar.
            page.addView(view, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        // The fragment is resumed only while the layout is resumed; onBecomeFullyVisible is called
        // every time.
        if (resumed) fragment.onResume()
        fragment.onBecomeFullyVisible()
    }
}
