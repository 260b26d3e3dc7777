/*
 * Builds an 8-column grid of square emoji cells from a list of custom-emoji document ids. A tap
 * passes the cell's id to the listener given to onEmojiSelected. A long press hands the cell to
 * interactionComponent, and lifting or cancelling the touch tells it to release. ImageViewEmoji
 * scales its drawing by bigReactionSelectedProgress, and SelectAnimatedEmojiDialogWindow wraps the
 * picker as a focusable popup.
 */
package org.sylelin.ui

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.PopupWindow
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.emoji.select.EmojiDialogInteractionComponent

/**
 * The custom-emoji picker (emoji status, reactions): a grid of [ImageViewEmoji], one per document id
 * given to [setEmojiIds]; a tap hands the id to [onEmojiSelected]. [SelectAnimatedEmojiDialogWindow]
 * shows it as a popup.
 */
open class SelectAnimatedEmojiDialog @JvmOverloads constructor(
    context: Context,
    private val currentAccount: Int = 0,
    resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /** One emoji cell; [bigReactionSelectedProgress] grows it while it is held for a big reaction. */
    class ImageViewEmoji(context: Context) : ImageView(context) {
        @JvmField var documentId = 0L
        @JvmField var bigReactionSelectedProgress = 0f

        override fun onDraw(canvas: Canvas) {
            // Progress 0 draws at normal size and 1 at 1.3 times, scaled about the cell's centre;
            // for example, 0.5 gives 1.15.
            val s = 1f + 0.3f * bigReactionSelectedProgress
            // save and restore keep the scale from affecting anything drawn after this cell.
            canvas.save()
            canvas.scale(s, s, width / 2f, height / 2f)
            super.onDraw(canvas)
            canvas.restore()
        }
    }

    /** The picker as a popup window. */
    open class SelectAnimatedEmojiDialogWindow(content: View) :
        PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    @JvmField val emojiGridView = GridLayout(context).apply { columnCount = 8 }
    @JvmField var selectedReactionView: ImageViewEmoji? = null
    /** Holding an emoji grows it for a big reaction; letting go shrinks it back. */
    @JvmField val interactionComponent = EmojiDialogInteractionComponent(this)
    /**
     * Null until onEmojiSelected is called; taps before that do nothing.
     */
    private var onSelected: ((Long) -> Unit)? = null

    init {
        setBackgroundColor(Theme.getColor(Theme.key_dialogBackground, resourcesProvider))
        addView(emojiGridView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun onEmojiSelected(listener: ((Long) -> Unit)?) {
        onSelected = listener
    }

    fun setEmojiIds(ids: List<Long>) {
        // Each call replaces the whole grid. An empty list leaves it empty, and a repeated id gets
        // its own cell each time.
        emojiGridView.removeAllViews()
        // Every cell is 40 dp square.
        val size = AndroidUtilities.dp(40f)
        for (id in ids) {
            emojiGridView.addView(ImageViewEmoji(context).apply {
                documentId = id
                setImageDrawable(AnimatedEmojiDrawable(currentAccount, 0, id))
                setOnClickListener { onSelected?.invoke(id) }
                // The component's answer decides whether the long press counts as consumed.
                setOnLongClickListener { interactionComponent.onLongClick(this) }
                setOnTouchListener { _, e ->
                    if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
                        interactionComponent.onLongClickRelease()
                    }
                    // Returning false lets the same events still reach the click and long-click
                    // handlers; the listener only watches for the end of a touch.
                    false
                }
            }, ViewGroup.LayoutParams(size, size))
        }
    }
}
