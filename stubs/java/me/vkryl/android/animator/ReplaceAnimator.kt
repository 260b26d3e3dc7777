// Stand-in for me.vkryl.android.animator.ReplaceAnimator (vkryl android-utils, not served): the current item of a cross-fade.
package me.vkryl.android.animator

/** Holds the item shown now; replacing it tells [callback] so the caller can redraw. */
class ReplaceAnimator<T>(private val callback: Callback<T>) {
    /** Told when the shown item changes. */
    fun interface Callback<T> {
        fun onItemChanged(animator: ReplaceAnimator<T>)
    }

    var item: T? = null
        private set

    /**
     * `animated` is ignored here and the item is swapped at once, unlike the library's
     * ReplaceAnimator, which cross-fades when animated.
     */
    fun replace(newItem: T?, animated: Boolean) {
        if (item == newItem) return
        item = newItem
        callback.onItemChanged(this)
    }

    fun clear(animated: Boolean) = replace(null, animated)
}
