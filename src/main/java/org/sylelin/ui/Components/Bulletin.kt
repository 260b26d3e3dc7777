/*
 * A bulletin is a themed horizontal row added at the bottom of a container FrameLayout: an icon, a
 * text that fills the width and an optional bold button. Only one is visible at a time across the
 * app. show hides the previous one, records itself in the shared visible field, tells the
 * container's delegate and schedules hide after its duration in milliseconds. hide cancels that
 * schedule, detaches the row, clears the visible field if it still points here and runs the hide
 * listener. Screens register one Delegate per container to hear of shows and hides and to lift
 * bulletins above their bottom views.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * A short message shown at the bottom of a screen for a few seconds: an icon and a text, with an
 * optional button. Made by [BulletinFactory]; [show] puts it on screen.
 */
open class Bulletin internal constructor(
    private val container: FrameLayout?,
    context: Context,
    icon: Drawable?,
    text: CharSequence?,
    buttonText: CharSequence?,
    buttonAction: Runnable?,
    resourcesProvider: Theme.ResourcesProvider?,
) {
    /** Lets a screen keep bulletins clear of its own bottom views. */
    interface Delegate {
        /**
         * Pixels to keep free; show adds the bottom offset for tag 0 to the row's bottom margin.
         */
        fun getBottomOffset(tag: Int): Int = 0
        fun getTopOffset(tag: Int): Int = 0
        /** The bulletins' stack over the bottom edge grew or shrank to [offset]. */
        fun onBottomOffsetChange(offset: Float) {}
        fun onShow(bulletin: Bulletin) {}
        fun onHide(bulletin: Bulletin) {}
    }

    @JvmField val layout: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor(Theme.key_undo_background, resourcesProvider))
        setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(10f), AndroidUtilities.dp(12f), AndroidUtilities.dp(10f))
        if (icon != null) {
            addView(ImageView(context).apply { setImageDrawable(icon) }, LinearLayout.LayoutParams(AndroidUtilities.dp(28f), AndroidUtilities.dp(28f)).apply {
                rightMargin = AndroidUtilities.dp(12f)
            })
        }
        addView(TextView(context).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(Theme.getColor(Theme.key_undo_infoColor, resourcesProvider))
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        if (buttonText != null) {
            addView(TextView(context).apply {
                this.text = buttonText
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setTextColor(Theme.getColor(Theme.key_undo_cancelColor, resourcesProvider))
                setPadding(AndroidUtilities.dp(8f), 0, 0, 0)
                setOnClickListener {
                    // The action runs before the bulletin is hidden.
                    buttonAction?.run()
                    hide()
                }
            })
        }
    }
    private var duration = DURATION_SHORT
    private val hideRunnable = Runnable { hide() }

    fun setDuration(value: Int): Bulletin = apply { duration = value }

    private var onHideListener: Runnable? = null

    /** Runs [listener] once the bulletin has left the screen. */
    fun setOnHideListener(listener: Runnable?): Bulletin = apply { onHideListener = listener }

    /** Puts the bulletin on screen (over the one shown before, above its screen's bottom views) and hides it after its duration. */
    open fun show(): Bulletin {
        // Without a container, nothing is shown and no hide is scheduled.
        val parent = container ?: return this
        visible?.hide()
        visible = this
        delegates[parent]?.onShow(this)
        parent.addView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            // The bottom margin is 8 dp plus the delegate's bottom offset for tag 0; a container
            // without a delegate gets 8 dp only.
            setMargins(AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f), AndroidUtilities.dp(8f) + (delegates[parent]?.getBottomOffset(0) ?: 0))
        })
        // The hide timer is posted on the row itself, so hide can cancel it with removeCallbacks.
        layout.postDelayed(hideRunnable, duration.toLong())
        return this
    }

    open fun hide() {
        layout.removeCallbacks(hideRunnable)
        // A bulletin never shown, or already hidden, has no parent. hide then only clears the
        // timer and the visible field, skipping the delegate and the listener, so a second call
        // does not run the listener again.
        val parent = layout.parent as? FrameLayout
        parent?.let { delegates[it]?.onHide(this); it.removeView(layout) }
        if (visible === this) visible = null
        if (parent != null) onHideListener?.run()
    }

    fun isShowing(): Boolean = layout.parent != null

    companion object {
        /**
         * Durations in milliseconds, for setDuration.
         */
        const val DURATION_SHORT = 1500
        const val DURATION_LONG = 2750
        const val DURATION_PROLONG = 5000

        /**
         * The one bulletin on screen across all containers, or null.
         */
        private var visible: Bulletin? = null

        @JvmStatic fun getVisibleBulletin(): Bulletin? = visible

        @JvmStatic fun hideVisible() { visible?.hide() }

        /** The screens' delegates, by the layout their bulletins show in. */
        private val delegates = HashMap<FrameLayout, Delegate>()

        /** Lets [delegate] hear of the bulletins shown in [container]. */
        @JvmStatic fun addDelegate(container: FrameLayout, delegate: Delegate) { delegates[container] = delegate }

        /**
         * A container stays in the map, strongly held, until this is called for it.
         */
        @JvmStatic fun removeDelegate(container: FrameLayout) { delegates.remove(container) }
    }
}
