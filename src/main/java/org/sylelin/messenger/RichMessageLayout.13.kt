package org.sylelin.messenger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import me.vkryl.android.util.ClickHelper
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.AndroidUtilities.dpf2
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.LoadingDrawable
import org.sylelin.ui.LinkManager
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

open class RichMessageLayout {
    @JvmField var view: View? = null
    @JvmField var maxWidth = 0
    @JvmField var minWidth = 0
    private var fontSize = 0
    @JvmField var padLeft = 0
    @JvmField var padRight = 0
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    private var cell: ChatMessageCell? = null

    open class RichButton {
        private val layout: RichMessageLayout
        @JvmField val pageButton: TL_keyboard.PageButton?
        @JvmField val type: TL_keyboard.InlineButtonType?
        @JvmField val invalidateRunnable: Runnable?
        @JvmField var pressAnimator: ValueAnimator? = null
        @JvmField var loadingDrawable: LoadingDrawable? = null
        private val loadingRect = RectF()
        private var loading = false

        private val inline: Boolean
        @JvmField var x = 0

        @JvmField val text: Text
        @JvmField var width = 0
        @JvmField var textColor = 0

        private fun drawLoading(canvas: Canvas) {
            val button: TL_keyboard.PageButton? = pageButton
            val cell: ChatMessageCell? = layout.cell
            val hasProgress =
                button != null && cell != null && cell.drawButtonProgress(button)

            setLoading(hasProgress)

            val loadingDrawable = this.loadingDrawable ?: return
            // Drawing goes on while the drawable fades out after loading ends, and each frame asks
            // for a redraw so the animation keeps running.
            if (hasProgress || loadingDrawable.isDisappearing()) {
                val strokePaint = loadingDrawable.strokePaint
                val sw = strokePaint.getStrokeWidth()
                loadingRect[0f, 0f, width.toFloat()] = getHeight().toFloat()
                // The rect is inset by half the stroke so the whole stroke stays inside the button
                // bounds. A radius of half the height minus that inset gives a pill outline.
                loadingRect.inset(sw / 2f, sw / 2f)

                loadingDrawable.setRadii(getHeight() / 2f - sw / 2f)
                loadingDrawable.setBounds(loadingRect)
                loadingDrawable.setColors(
                    Theme.multAlpha(textColor, .07f),
                    Theme.multAlpha(textColor, .175f),
                    Theme.multAlpha(textColor, .175f),
                    Theme.multAlpha(textColor, .42f)
                )
                loadingDrawable.setAlpha(0xFF)
                loadingDrawable.draw(canvas)
                if (invalidateRunnable != null) invalidateRunnable.run()
            }
        }

        open fun setLoading(loading: Boolean) {
            if (loading != this.loading) {
                this.loading = loading
                val button = loadingDrawable

                if (loading) {
                    if (button == null) {
                        loadingDrawable = LoadingDrawable().also { it: LoadingDrawable ->
                            it.setAppearByGradient(true)
                            it.strokePaint.setStrokeWidth(dpf2(1.25f))
                        }
                    } else {
                        // A drawable that is already there is reused and restarted, not created
                        // again.
                        button.reset()
                        button.resetDisappear()
                    }
                } else if (button != null) {
                    button.disappear()
                }

                if (invalidateRunnable != null) invalidateRunnable.run()
            }
        }

        @JvmField var pressT: Float = 0f
        @JvmField var pressed: Boolean = false

        open fun setPressed(value: Boolean) {
            if (pressed != value) {
                pressed = value
                if (invalidateRunnable != null) invalidateRunnable.run()

                if (!value) {
                    // Nothing to animate back if the press never advanced.
                    if (pressT == 0f) return

                    val (a: Float, b: Float) = kotlin.floatArrayOf(pressT, 0f)
                    val pressAnimator: ValueAnimator? = ValueAnimator.ofFloat(a, b)
                    this.pressAnimator = pressAnimator
                    pressAnimator!!.addUpdateListener { anim: ValueAnimator? ->
                        pressT = anim!!.getAnimatedValue() as Float
                        if (invalidateRunnable != null) invalidateRunnable.run()
                    }

                    pressAnimator.addListener(object : AnimatorListenerAdapter() {
                        public override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            this@RichButton.pressAnimator = null
                        }
                    })

                    // The overshoot makes the button spring slightly past its rest size on
                    // release.
                    pressAnimator.setInterpolator(OvershootInterpolator(if (inline) 3.5f else 2f))
                    pressAnimator.setDuration(if (inline) 420L else 350L)
                    pressAnimator.start()
                } else {
                    // Listeners are removed before cancel so the release animation stops writing
                    // pressT while the pressed getter advances it.
                    if (this.pressAnimator != null) {
                        this.pressAnimator!!.removeAllListeners()
                        this.pressAnimator!!.cancel()
                        this.pressAnimator = null
                    }
                }
            }
        }

        open val pressScale: Float
            get() {
                // The press animates while drawing. Each read moves pressT toward 1 by min(40,
                // 1000 / refresh rate) / 100, for example about 0.167 at 60 Hz, or about 6 frames.
                if (pressed && pressT != 1f) {
                    pressT = Utilities.clamp(
                        pressT + min(
                            40f,
                            1000f / AndroidUtilities.screenRefreshRate
                        ) / 100f, 1f, 0f
                    )
                    if (invalidateRunnable != null) invalidateRunnable.run()
                }

                val scale = if (inline) .09f else .04f
                // At pressT 0 the scale is 1, and at pressT 1 it is 0.91 for inline buttons and
                // 0.96 otherwise.
                return 1f - scale + scale * (1f - pressT)
            }

        open operator fun contains(x: Float): Boolean {
            return x >= this.x && x <= this.x + width
        }

        open fun attach(view: View?) {
            if (view != null) {
                text.attach(view)
            }
        }

        open fun detach(view: View?) {
            if (view != null) {
                text.detach(view)
            }
        }

        companion object {
            private fun getButtonIcon(type: TL_keyboard.InlineButtonType?): Int {
                if (type is TL_keyboard.TL_inlineButtonTypeCopy) return R.drawable.mini_inline_copy_16
                else if (type is TL_keyboard.TL_inlineButtonTypeUrlAuth) return R.drawable.mini_inline_arrow_16
                else if (type is TL_keyboard.TL_inlineButtonTypeUrl) return if (LinkManager.isWebAppLink(type.url)) R.drawable.bot_webview else R.drawable.mini_inline_arrow_16
                else if (type is TL_keyboard.TL_inlineButtonTypeWebView) return R.drawable.bot_webview
                else if (type is TL_keyboard.TL_inlineButtonTypeSwitchInline) return R.drawable.mini_inline_switch_16
                else if (type is TL_keyboard.TL_inlineButtonTypeBuy) return R.drawable.bot_card
                else if (type is TL_keyboard.TL_inlineButtonTypeUserProfile) return R.drawable.mini_inline_profile_16
                else return 0
            }
        }
    }

    open class RichButtonRowBlock(
        root: RichMessageLayout, padding: Rect,
        itemIndex: Int,
        row: TL_iv.pageBlockButtonRow
    ) : RichBlock(root, padding, itemIndex) {

        private val align =
            if (row.`align_left`) Align.LEFT else if (row.`align_center`) Align.CENTER else if (row.`align_right`) Align.RIGHT else Align.FILL

        private val buttons =
            row.buttons.map { k ->
                RichButton(
                    root,
                    itemIndex,
                    k,
                    Runnable { invalidate() })
            }.toTypedArray()
        private var layoutWidth = -1

        private var pressedButton: RichButton? = null
        private var touchButton: RichButton? = null

        private val clickHelper = ClickHelper(object : ClickHelper.Delegate {
            override fun needClickAt(view: View, x: Float, y: Float): Boolean {
                val button = getButtonAt(x, y)
                // Disabled buttons do not start tracking, so they never show a press or get a
                // click.
                touchButton = if (button == null || button.isDisabled) null else button
                return touchButton != null
            }

            override fun onClickTouchDown(view: View, x: Float, y: Float) {
                setPressedButton(touchButton)
            }

            override fun onClickTouchMove(view: View, x: Float, y: Float) {
                // The press is cleared while the finger is off the button where it went down and
                // comes back when it returns.
                setPressedButton(if (getButtonAt(x, y) === touchButton) touchButton else null)
            }

            override fun onClickTouchUp(view: View, x: Float, y: Float) {
                setPressedButton(null)
                touchButton = null
            }

            override fun onClickAt(view: View, x: Float, y: Float) {
                val button = touchButton
                if (button != null) {
                    onButtonClick(button)
                }
            }

            override fun onLongPressRequestedAt(view: View, x: Float, y: Float): Boolean {
                val button = touchButton
                // A long press fires only if the finger is still over the button where the touch
                // started.
                if (button != null && getButtonAt(x, y) === button) {
                    onButtonLongClick(button)
                    return true
                }
                return false
            }

            override fun needLongPress(x: Float, y: Float): Boolean {
                return true
            }
        })

        init {
            // The first layout uses the intrinsic width; draw and hit testing relayout to the root
            // width once it is known.
            layout(intrinsicWidth)
        }

        override fun draw(canvas: Canvas) {
            updateLayout()

            for (
                button in buttons
            ) {
                canvas.save()
                // The button is centered vertically, and the offset is rounded to a whole pixel so
                // it stays crisp.
                canvas.translate(button.x.toFloat(), (((getHeight() - button.getHeight()) / 2f).roundToInt()).toFloat())
                button.draw(canvas)
                canvas.restore()
            }
        }

        private val intrinsicWidth: Int
            get() {
                var width = 0
                val k = buttons.size
                if (k == 0) return width

                val xGap = dp(7)

                for (button in buttons) width += button.getPreferredWidth()
                width += xGap * (k - 1)

                return min(maxWidth, width)
            }

        private fun updateLayout() {
            var width: Int = root.getMinWidth() +
                    root.padLeft + root.padRight - (root.padLeft shl 1)
            val padding = this.padding

            width = max(0, width - padding.left - padding.right)
            // The layout is cached by width, so it is recomputed only when the available width
            // changes.
            if (layoutWidth == width) return

            layout(width)
        }

        private fun layout(width: Int) {
            layoutWidth = width

            val k = buttons.size
            if (k == 0) return

            val xGap = dp(7)
            var gaps = xGap * (k - 1)

            val contentWidth = max(0, width - gaps)

            var intrinsicContentWidth = 0
            for (button in buttons) {
                button.width = button.getPreferredWidth()
                intrinsicContentWidth += button.width
            }

            if (intrinsicContentWidth > contentWidth) {
                squeeze(contentWidth, intrinsicContentWidth)
            } else if (align == Align.FILL) {
                stretch(contentWidth)
            }

            // gaps already holds the total gap width, so after this loop it holds the full row
            // width, which the alignment offset uses.
            for (button in buttons)
                gaps += button.width

            val startX = when (align) {
                Align.RIGHT -> width - gaps
                // Integer division, so an odd spare pixel goes to the right side.
                Align.CENTER -> ((width - gaps) / 2)
                else -> 0
            }

            var x = startX
            for (button in buttons) {
                button.x = x
                x += button.width + xGap
            }
        }

        // Buttons wider than an even share keep their width; the rest split what is left evenly
        private fun stretch(contentWidth: Int) {
            var leftWidth = contentWidth
            val stretched = BooleanArray(buttons.size)
            var countToStretchLeft: Int = buttons.size

            var change = false
            do {
                change = false
                if (countToStretchLeft <= 0) break

                val leftPerButton = leftWidth / countToStretchLeft
                for (i in buttons.indices) {
                    if (stretched[i]) continue

                    val buttonIntrinsic = buttons[i].width
                    if (buttonIntrinsic > leftPerButton) {
                        stretched[i] = true
                        leftWidth -= buttonIntrinsic
                        // Each round drops buttons whose width exceeds the even share of what is
                        // left, which lowers the share for the rest, so it repeats until nothing
                        // changes. Example: 300 across widths 200, 40, 40 gives share 100, the 200
                        // is kept, then 100 is split as 50 and 50.
                        --countToStretchLeft
                        change = true
                    }
                }
            } while (change)

            if (countToStretchLeft > 0) {
                val leftPerButton = leftWidth / countToStretchLeft
                // The leftover pixels from integer division go one each to the first unstretched
                // buttons. Example: 101 over 2 gives 51 and 50.
                var remainder = leftWidth - leftPerButton * countToStretchLeft

                for (i in buttons.indices) {
                    if (stretched[i]) continue
                    val button = buttons[i]
                    button.width = leftPerButton + (if (remainder > 0) 1 else 0)
                    --remainder
                }
            }
        }

        // Shrinks buttons towards their minimum widths, in proportion to how much each can give
        private fun squeeze(contentWidth: Int, intrinsicContentWidth: Int) {
            var availableGain = 0

            for (button in buttons)
                availableGain += button.width - button.getMinWidth()

            // If no button can shrink, all are set to their minimum widths, even if the row is
            // then wider than contentWidth.
            if (availableGain <= 0) {
                for (button in buttons)
                    button.width = button.getMinWidth()
                return
            }

            val scaleXBy = min(intrinsicContentWidth - contentWidth, availableGain)

            var total = 0
            for (i in buttons.indices) {
                val button = buttons[i]
                val gain = button.width - button.getMinWidth()
                val dx: Int
                // The last button takes whatever the rounded-down shares missed, so the row
                // shrinks by exactly scaleXBy; min with gain keeps every button at or above its
                // minimum width.
                dx = if (i == buttons.size - 1) {
                    scaleXBy - total
                } else {
                    (scaleXBy.toLong() * gain / availableGain).toInt()
                }

                val delta = min(dx, gain)
                button.width -= delta
                total += delta
            }
        }

        override fun getHeight(): Int {
            val k = buttons.size
            // An empty row still takes the height of one button, based on the font size.
            val buttonHeight = if (k == 0) dp(root.fontSize + 18) else buttons[0].getHeight()
            return padding.top + buttonHeight + dp(4.333f) + padding.bottom
        }

        override fun getMinWidth(): Int {
            return padding.left + intrinsicWidth + padding.right
        }

        private fun getButtonAt(x: Float, y: Float): RichButton? {
            updateLayout()

            val buttonHeight = if (buttons.size == 0) dp(root.fontSize + 18) else buttons[0].getHeight()

            // The hit band is the button height centered vertically, matching the offset used in
            // draw.
            val buttonTop = (getHeight() - buttonHeight) / 2f
            if (y < buttonTop || y > buttonTop + buttonHeight) return null

            for (i in buttons.indices) {
                val button = buttons[i]
                if (button.contains(x)) return button
            }

            return null
        }

        private fun invalidate() {
            val view = this.view
            view?.invalidate()
        }

        private fun setPressedButton(pressedButton: RichButton?) {
            val current = this.pressedButton
            if (current !== pressedButton) {
                current?.setPressed(false)
                this.pressedButton = pressedButton
                pressedButton?.setPressed(true)
            }
        }

        /**
         * The click does nothing if the delegate, cell or page button is missing.
         */
        private fun onButtonClick(button: RichButton) {
            val delegate = root.delegate ?: return
            val cell = root.cell ?: return
            val pageButton = button.pageButton ?: return
            delegate.didPressBotButton(cell, pageButton)
        }

        private fun onButtonLongClick(button: RichButton) {
            val delegate = root.delegate ?: return
            val cell = root.cell ?: return
            val pageButton = button.pageButton ?: return
            delegate.didLongPressBotButton(cell, pageButton)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val view = this.view ?: return false
            return clickHelper.onTouchEvent(view, event)
        }

        /**
         * While a button is being tracked, the touch is held by this row.
         */
        override val isHorizontallyDragging: Boolean
            get() = touchButton != null

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            for (button in buttons) {
                button.attach(view)
            }
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            for (button in buttons) {
                button.detach(view)
            }
        }

        private enum class Align {
            LEFT, RIGHT, CENTER, FILL
        }

        companion object
    }
}
