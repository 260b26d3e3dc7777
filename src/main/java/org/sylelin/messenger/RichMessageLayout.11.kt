package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.ButtonBounce
import org.sylelin.ui.Components.CheckBoxBase
import org.sylelin.ui.Components.Premium.PremiumFeatureBottomSheet
import org.sylelin.ui.MultiLayoutTypingAnimator

open class RichMessageLayout {
    private var cell: ChatMessageCell? = null
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    var height = 0
    val numTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    var padLeft = 0
    var padRight = 0
    var typingAnimator: MultiLayoutTypingAnimator? = null
    var view: View? = null
    var maxWidth = 0
    private var fontSize = 0

    class FoundLink {
        var end: Int = 0
        var layout: StaticLayout? = null
        var originalWidth: Int = 0
        var start: Int = 0
        var x: Float = 0.0f
        var y: Float = 0.0f
    }

    abstract class RichBlock(root0: RichMessageLayout, padding0: Rect, maxWidth0: Int): MultiLayoutTypingAnimator.Block {
        private var checkbox: CheckBoxBase? = null
        private var checkboxBounce: ButtonBounce? = null
        private val checkboxHit: RectF = RectF()
        private var checkboxItem: TLObject? = null
        private var checkboxPressed: Boolean = false
        private var checkboxY: Float = 0.0f
        var currH: Int = 0
        var currVisible: Boolean = false
        var currY: Float = 0.0f
        var layoutRow: Int = 0
        var layoutX: Int = 0
        var layoutY: Int = 0
        var listCheckbox: Boolean = false
        private var listMarkerWidth: Int = 0
        var listOrdered: Boolean = false
        val maxWidth: Int
        private var numLayout: StaticLayout? = null
        private var numLayoutLeft: Int = 0
        private var numLayoutRight: Int = 0
        private var numLayoutY: Float = 0.0f
        val padding: Rect
        var prevH: Int = 0
        var prevVisible: Boolean = false
        var prevY: Float = 0.0f
        val root: RichMessageLayout
        var typingAnimator: MultiLayoutTypingAnimator? = null
        var view: View? = null

        fun getAccessibilityElementStateDescription(virtualViewId: Int): CharSequence? {
            if (isAccessibilityElementCheckbox(virtualViewId)) {
                return LocaleController.getString(if (getCheckboxChecked()) R.string.AccDescrChecked else R.string.AccDescrNotChecked)
            }
            // When a checkbox exists it takes virtual id 0, so block ids are shifted down by one
            // before delegating.
            return getBlockAccessibilityElementStateDescription(virtualViewId - getCheckboxAccessibilityElementCount())
        }

        fun getAccessibilityElementBounds(virtualViewId: Int, outBounds: Rect) {
            if (checkbox != null && virtualViewId == 0) {
                val left: Int = this.padding.left
                val top: Float = this.currY
                outBounds.set(left, top.toInt(), maxWidth + left, (top + getHeight()).toInt())
            } else {
                getBlockAccessibilityElementBounds(virtualViewId - getCheckboxAccessibilityElementCount(), outBounds)
            }
            // Bounds are clamped horizontally to [-padLeft, root min width + padRight], and right
            // is never below left. For example, with padLeft 10, min width 200 and padRight 12, a
            // rect from 250 to 300 becomes 212 to 212, which is zero width.
            val minLeft: Int = -this.root.padLeft
            val maxRight: Int = this.root.getMinWidth() + this.root.padRight
            outBounds.left = Math.min(maxRight, Math.max(outBounds.left, minLeft))
            outBounds.right = Math.max(outBounds.left, Math.min(outBounds.right, maxRight))
        }

        protected open fun getBlockAccessibilityElementBounds(virtualViewId: Int, outBounds: Rect) {
            val left: Int = this.padding.left
            val top: Float = this.currY
            outBounds.set(left, top.toInt(), maxWidth + left, (top + getHeight()).toInt())
        }

        fun onAccessibilityElementClick(virtualViewId: Int, view: View): Boolean {
            if (checkbox != null && virtualViewId == 0) {
                if (!canToggleCheckbox()) {
                    return false
                }
                toggleCheckbox()
                return true
            }
            return onBlockAccessibilityElementClick(virtualViewId - getCheckboxAccessibilityElementCount(), view)
        }

        private fun getCheckboxAccessibilityElementCount(): Int {
            if (checkbox == null) {
                return 0
            }
            return 1
        }

        init {
            this.root = root0
            this.padding = padding0
            this.maxWidth = maxWidth0
        }

        open fun snapshot() {
            this.prevY = this.currY
            this.prevH = this.currH
            this.prevVisible = this.currVisible
        }

        open fun setNum(num: String) {
            this.root.numTextPaint.setTextSize((AndroidUtilities.dp(SharedConfig.fontSize)).toFloat())
            val blockLayout: Layout? = getLayout()
            val source: CharSequence? = if (blockLayout != null) blockLayout.getText() else null
            var num1: CharSequence = num
            // When a style span on the first character has flag 16 set, the marker is rebuilt as
            // bold. An empty num or unspanned text keeps the plain string.
            if (!TextUtils.isEmpty(num) && source is Spanned) {
                val spanned: Spanned = source as Spanned
                if (spanned.length > 0) {
                    val styles: Array<StyleSpan> = spanned.getSpans(0, 1, StyleSpan::class.java)
                    val boldFirstChar: Boolean = styles.any {
                        TLObject.hasFlag(it.flags, 16)
                    }
                    if (boldFirstChar) {
                        val spannable: SpannableString = SpannableString(num)
                        spannable.setSpan(android.text.style.StyleSpan(Typeface.BOLD), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        num1 = spannable
                    }
                }
            }
            // With no shared marker width set, the fallback is the leading padding (right in RTL)
            // or dp(fontSize + 4), whichever is larger.
            var maxMarkerWidth: Int = this.listMarkerWidth
            if (maxMarkerWidth <= 0) {
                val minLeftWidth: Int = if (this.root.isRtl()) this.padding.right else this.padding.left
                maxMarkerWidth = Math.max(minLeftWidth, AndroidUtilities.dp(this.root.fontSize + 4))
            }
            // Alignment pushes the marker toward the text side: opposite (right) in LTR and normal
            // in RTL.
            this.numLayout = StaticLayout(num1, this.root.numTextPaint, maxMarkerWidth, if (this.root.isRtl()) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false)
            // numLayoutLeft starts at dp(fontSize + 4) and can only shrink, so it never exceeds
            // that value. It records the leftmost ink of any marker line, which draw subtracts so
            // the marker text starts at a fixed offset.
            this.numLayoutLeft = AndroidUtilities.dp(this.root.fontSize + 4)
            this.numLayoutRight = 0
            val linesCount: Int = this.numLayout!!.getLineCount()
            for (i in 0..<linesCount) {
                this.numLayoutLeft = Math.min(this.numLayoutLeft, this.numLayout!!.getLineLeft(i).toInt())
                this.numLayoutRight = Math.max(this.numLayoutRight, this.numLayout!!.getLineRight(i).toInt())
            }
            updateListMarkerY()
        }

        open fun setListMarkerWidth(width: Int) {
            this.listMarkerWidth = width
        }

        protected fun updateListMarkerY() {
            val markerLayout: StaticLayout? = this.numLayout
            val blockLayout: Layout? = getLayout()
            if (markerLayout != null) {
                if (blockLayout != null && blockLayout.getLineCount() > 0 && markerLayout.getLineCount() > 0) {
                    // This aligns the marker's first baseline with the block's first text
                    // baseline. For example, padding top 4, text baseline 30 and marker baseline
                    // 26 give y = 8.
                    this.numLayoutY = (getContentPaddingTop() + blockLayout.getLineBaseline(0) - markerLayout.getLineBaseline(0)).toFloat()
                } else {
                    // With no text lines, the marker is centered within the smaller of dp(fontSize
                    // + 14) and the content height.
                    val contentHeight: Int = Math.min(AndroidUtilities.dp(this.root.fontSize + 14), getHeight() - this.padding.top - this.padding.bottom)
                    this.numLayoutY = (contentHeight - markerLayout.getHeight()).toFloat() / 2.0f
                }
            }
            if (checkbox != null) {
                if (blockLayout != null && blockLayout.getLineCount() > 0) {
                    // The 20dp checkbox is placed so that 70% of it (14dp) sits above the first
                    // baseline.
                    this.checkboxY = getContentPaddingTop() + blockLayout.getLineBaseline(0) - AndroidUtilities.dp(20).toFloat() * 0.7f
                } else {
                    val contentHeight2: Int = Math.min(AndroidUtilities.dp(this.root.fontSize + 14), getHeight() - this.padding.top - this.padding.bottom)
                    this.checkboxY = (contentHeight2 - AndroidUtilities.dp(20)).toFloat() / 2.0f
                }
            }
        }

        open fun setCheckbox(isSelected: Boolean, item: TLObject?) {
            this.checkboxItem = item
            var currentCheckbox: CheckBoxBase? = this.checkbox
            if (currentCheckbox == null) {
                // The widget is created once and reused. Later calls only update the item and the
                // checked state.
                currentCheckbox = CheckBoxBase(null, 20, this.root.resourcesProvider)
                currentCheckbox.setColor(Theme.key_telegram_color, Theme.key_dialogCheckboxSquareDisabled, Theme.key_checkboxCheck)
                currentCheckbox.setBackgroundType(10)
                currentCheckbox.setDrawUnchecked(true)
                currentCheckbox.setCustomRadius(AndroidUtilities.dp(5))
                this.checkbox = currentCheckbox
            }
            // Set without animation because this is a bind, not a user action. The vertical
            // position is recomputed because a checkbox now exists.
            currentCheckbox.setChecked(isSelected, false)
            updateListMarkerY()
        }

        open fun draw(canvas: Canvas) {
            // Int.MIN_VALUE is the sentinel that selects plain onDraw over onDrawFaded.
            draw(canvas, 2147483648.toInt(), 0.0f)
        }

        open fun draw(canvas: Canvas, clippingLineIndex: Int, xOffset: Float) {
            canvas.save()
            canvas.translate(this.padding.left.toFloat(), this.padding.top.toFloat())
            val rtl: Boolean = this.root.isRtl()
            val cellWidth: Int = this.root.getMinWidth() + this.root.padRight - AndroidUtilities.dp(14)
            val contentWidth: Float = (cellWidth - this.padding.right - this.padding.left).toFloat()
            val futureMarkerLayout: StaticLayout? = this.numLayout
            val currentCheckbox: CheckBoxBase? = this.checkbox
            if (futureMarkerLayout != null) {
                this.root.numTextPaint.setTextSize((AndroidUtilities.dp(SharedConfig.fontSize)).toFloat())
                this.root.numTextPaint.setColor(this.root.getThemedColor(if (this.root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn))
                canvas.save()
                if (this.listOrdered || this.listCheckbox) {
                    if (rtl) {
                        // In RTL the marker sits past the content's right edge, and 26dp further
                        // when a checkbox occupies that side.
                        canvas.translate((AndroidUtilities.dp(6) + contentWidth - this.numLayoutLeft + (if (currentCheckbox != null) AndroidUtilities.dp(26) else 0)).toFloat(), this.numLayoutY)
                        futureMarkerLayout.draw(canvas)
                    } else {
                        // In LTR the marker is placed listMarkerWidth to the left of the content,
                        // shifted by its own left ink offset.
                        canvas.translate((AndroidUtilities.dp(6) - this.listMarkerWidth - this.numLayoutLeft).toFloat(), this.numLayoutY)
                        futureMarkerLayout.draw(canvas)
                    }
                } else {
                    // Unordered list: a bullet dot instead of the marker text
                    val dotSize: Float = AndroidUtilities.dpf2(4.3f)
                    // The dot center sits 5.66dp plus half the dot inside an 18dp gutter beyond
                    // the content edge.
                    val cx: Float = if (rtl) (contentWidth + AndroidUtilities.dp(18).toFloat() - AndroidUtilities.dpf2(5.66f) - dotSize / 2.0f) else (AndroidUtilities.dpf2(5.66f) + dotSize / 2.0f - AndroidUtilities.dp(18).toFloat())
                    // The dot center is raised 0.35 font size above the marker's first baseline,
                    // so it sits near the middle of the text.
                    canvas.drawCircle(cx, this.numLayoutY + futureMarkerLayout.getLineBaseline(0) - AndroidUtilities.dp(SharedConfig.fontSize) * 0.35f, dotSize / 2.0f, this.root.numTextPaint)
                }
                canvas.restore()
            }
            if (currentCheckbox != null) {
                val checkboxX: Int = if (rtl) (contentWidth + AndroidUtilities.dp(6)).toInt() else -AndroidUtilities.dp(26)
                // The hit area is the 20dp box grown by 6dp on each side, a 32dp square. It is
                // only set while drawing, so touches before the first draw never hit the checkbox.
                checkboxHit.set((checkboxX - AndroidUtilities.dp(6)).toFloat(), this.checkboxY - AndroidUtilities.dp(6), (checkboxX + AndroidUtilities.dp(20) + AndroidUtilities.dp(6)).toFloat(), this.checkboxY + AndroidUtilities.dp(20) + AndroidUtilities.dp(6))
                val currentView: View? = this.root.view
                // The parent view is assigned lazily on draw when the checkbox has none yet.
                if (currentView != null && currentCheckbox.getParentView() == null) {
                    currentCheckbox.setParentView(currentView)
                }
                val scale: Float = if (this.checkboxBounce != null) this.checkboxBounce!!.getScale(0.1f) else 1.0f
                canvas.save()
                // The bounce scale is applied around the checkbox center, which is 10dp into the
                // 20dp box.
                canvas.scale(scale, scale, (checkboxX + AndroidUtilities.dp(10)).toFloat(), this.checkboxY + AndroidUtilities.dp(10))
                currentCheckbox.setBounds(checkboxX, this.checkboxY.toInt(), AndroidUtilities.dp(20), AndroidUtilities.dp(20))
                currentCheckbox.draw(canvas)
                canvas.restore()
            }
            // Int.MIN_VALUE means there is no faded line to draw
            if (clippingLineIndex == 2147483648.toInt()) {
                this.onDraw(canvas)
            } else {
                this.onDrawFaded(canvas, clippingLineIndex, xOffset)
            }
            canvas.restore()
        }

        open fun touchEvent(event: MotionEvent): Boolean {
            // Coordinates are shifted into block space for hit tests and onTouchEvent. The finally
            // block undoes the shift on every return path, so the caller gets the event back
            // unchanged.
            event.offsetLocation((-this.padding.left).toFloat(), (-this.padding.top).toFloat())
            try {
                if (this.checkbox != null) {
                    val action: Int = event.getActionMasked()
                    val inside: Boolean = this.checkboxHit.contains(event.getX(), event.getY())
                    // Actions are the MotionEvent masked codes: 0 is DOWN, 1 is UP, 2 is MOVE and
                    // 3 is CANCEL. A DOWN is claimed only inside the hit area and only when
                    // toggling is permitted; otherwise it falls through to onTouchEvent.
                    if (action == 0) {
                        if (inside && canToggleCheckbox()) {
                            this.checkboxPressed = true
                            val currentView: View? = this.root.view
                            var bounce: ButtonBounce? = this.checkboxBounce
                            if (bounce == null && currentView != null) {
                                this.checkboxBounce = ButtonBounce(currentView)
                                bounce = this.checkboxBounce
                            }
                            if (bounce != null) {
                                bounce.setPressed(true)
                            }
                            invalidateCell()
                            return true
                        }
                    } else if (this.checkboxPressed) {
                        if (action == 1 || action == 3) {
                            // Only an UP still inside the hit area toggles. CANCEL just releases
                            // the pressed state.
                            val shouldToggle: Boolean = action == 1 && inside
                            this.checkboxPressed = false
                            if (this.checkboxBounce != null) {
                                this.checkboxBounce!!.setPressed(false)
                            }
                            if (shouldToggle) {
                                toggleCheckbox()
                            }
                            invalidateCell()
                            return true
                        } else if (action == 2) {
                            // Dragging out clears the press, so the later UP cannot toggle. The
                            // event is still consumed, and after that checkboxPressed is false, so
                            // further events reach onTouchEvent.
                            if (!inside) {
                                this.checkboxPressed = false
                                if (this.checkboxBounce != null) {
                                    this.checkboxBounce!!.setPressed(false)
                                }
                            }
                            return true
                        }
                    }
                }
                return onTouchEvent(event)
            } finally {
                event.offsetLocation(this.padding.left.toFloat(), this.padding.top.toFloat())
            }
        }

        private fun invalidateCell() {
            if (this.root.view != null) {
                this.root.view!!.invalidate()
            }
        }

        private fun getCheckboxChecked(): Boolean {
            val currentItem: TLObject? = this.checkboxItem
            // For list items, the item's own checked flag is the source of truth. Otherwise the
            // widget's state is used.
            if (currentItem is TL_iv.PageListItem) {
                return (currentItem as TL_iv.PageListItem).checked
            } else if (currentItem is TL_iv.PageListOrderedItem) {
                return (currentItem as TL_iv.PageListOrderedItem).checked
            }
            return this.checkbox != null && this.checkbox!!.isChecked()
        }

        private fun setCheckboxChecked(isChecked: Boolean) {
            val currentItem: TLObject? = this.checkboxItem
            // Other item types are left untouched.
            if (currentItem is TL_iv.PageListItem) {
                (currentItem as TL_iv.PageListItem).checked = isChecked
            } else if (currentItem is TL_iv.PageListOrderedItem) {
                (currentItem as TL_iv.PageListOrderedItem).checked = isChecked
            }
        }

        private fun canToggleCheckbox(): Boolean {
            val currentCell: ChatMessageCell? = this.root.cell
            val currentDelegate: ChatMessageCell.ChatMessageCellDelegate? = this.root.delegate
            return checkbox != null && this.checkboxItem != null && currentCell != null && currentDelegate != null && currentDelegate.canToggleRichMessageCheckbox(currentCell)
        }

        private fun toggleCheckbox() {
            // The toggle permission is checked again here, so programmatic and accessibility
            // callers go through the same gate as touches.
            if (!canToggleCheckbox() || this.checkbox == null) {
                return
            }
            val currentCell: ChatMessageCell? = this.root.cell
            if (currentCell == null) {
                return
            }
            val currentDelegate: ChatMessageCell.ChatMessageCellDelegate = this.root.delegate ?: return
            // When rich editing is not allowed, a premium sheet is shown instead and neither the
            // item nor the widget changes.
            if (!MessagesController.getInstance(this.root.currentAccount).richEditorAllowed()) {
                PremiumFeatureBottomSheet(currentCell.getContext(), 43, true, this.root.resourcesProvider).show()
                return
            }
            val oldValue: Boolean = getCheckboxChecked()
            val newValue: Boolean = !oldValue
            setCheckboxChecked(newValue)
            if (this.root.view != null) {
                this.checkbox!!.setParentView(this.root.view)
            }
            this.checkbox!!.setChecked(newValue, true)
            invalidateCell()
            if (this.root.view != null) {
                this.root.view!!.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            }
            // Restores the previous checked state
            val callback: Runnable = Runnable {
                val restoredValue: Boolean = oldValue
                setCheckboxChecked(restoredValue)
                if (this.root.view != null) {
                    checkbox!!.setParentView(this.root.view)
                }
                checkbox!!.setChecked(restoredValue, true)
                invalidateCell()
            }
            // The flip is applied before the delegate is told, so the UI updates at once. The
            // callback restores the value captured at tap time, not the current one. The delegate
            // decides whether to run it.
            currentDelegate.didToggleRichMessageCheckbox(currentCell, newValue, callback)
        }

        open fun isPressingLink(): Boolean {
            val textBlocks = this.getText()
            if (textBlocks == null) {
                return false
            }
            for (block in textBlocks) {
                if (block is RichMessageLayout.Text && block.isPressingLink()) {
                    return true
                }
            }
            return false
        }

        open fun findLink(span: CharacterStyle, streamId: Int, found: FoundLink): Boolean {
            val textBlocks = this.getText()
            if (textBlocks == null) {
                return false
            }
            for (block in textBlocks) {
                if (block is RichMessageLayout.Text && block.fillFoundLink(span, found)) {
                    // The x offset cancels the text block's left inset. The y offset is the
                    // caller's stream offset plus top padding.
                    found.x = (this.padding.left - block.left).toFloat()
                    found.y = (streamId + this.padding.top).toFloat()
                    return true
                }
            }
            return false
        }

        protected open fun requestDisallowParentIntercept(needsDisallow: Boolean) {
            if (this.view != null) {
                var parent: ViewParent? = this.view!!.getParent()
                // Every ancestor gets the flag, not just the direct parent.
                while (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(needsDisallow)
                    parent = parent.getParent()
                }
            }
        }

        open fun getMinWidth(): Int {
            return this.padding.left + maxWidth + this.padding.right
        }

        open fun getLastLineWidth(): Int {
            return getMinWidth()
        }

        open fun forcesTimeToNewLine(): Boolean {
            // With the default last-line width equal to the min width, this returns true unless a
            // subclass reports a shorter last line.
            return this.getLastLineWidth() >= this.getMinWidth()
        }

        protected open fun onDrawFaded(canvas: Canvas, clippingLineIndex: Int, xOffset: Float) {
            onDraw(canvas)
        }

        open fun drawOverlay(canvas: Canvas, overrideColorFilter: ColorFilter?): Boolean {
            val textBlocks = this.getText()
            if (textBlocks == null) {
                return false
            }
            var hasContent: Boolean = false
            for (block in textBlocks) {
                if (block is RichMessageLayout.Text) {
                    val layout = block
                    val animatedEmojiStack = layout.animatedEmojiStack
                    if (animatedEmojiStack != null && !animatedEmojiStack.holders.isEmpty()) {
                        canvas.save()
                        // Emoji are drawn relative to this block's current y, since each text's y
                        // is in stream coordinates.
                        canvas.translate(layout.x.toFloat(), layout.y - this.currY)
                        AnimatedEmojiSpan.drawAnimatedEmojis(canvas, layout.layout, animatedEmojiStack, 0.0f, layout.spoilers, 0.0f, 0.0f, 0.0f, 1.0f, overrideColorFilter)
                        canvas.restore()
                        hasContent = true
                    }
                }
            }
            return hasContent
        }

        open fun placeTexts(x: Int, y: Int, row: Int) {
            this.layoutX = x
            this.layoutY = y
            this.layoutRow = row
            val textBlocks = this.getText()
            if (textBlocks != null) {
                for (block in textBlocks) {
                    if (block is RichMessageLayout.Text) {
                        // The same left inset is subtracted so the text lines up with the block's
                        // padding.
                        block.setX(x - block.left)
                        block.setY(y)
                        block.setRow(row)
                    }
                }
            }
        }

        open fun collectAnimatorBlocks(blocks: MutableList<Any?>) {
            blocks.add(this)
        }

        open fun drawWithTyping(canvas: Canvas) {
            val animator: MultiLayoutTypingAnimator? = this.typingAnimator
            // Animator state applies only when this block is registered in a running animator.
            // Otherwise the block draws normally.
            if (animator != null && animator.isRunning() && animator.indexOf(this) >= 0) {
                if (!animator.needDraw(this)) {
                    return
                }
                if (animator.isFadeBlock(this)) {
                    draw(canvas, animator.getFadeLineIndex(this), animator.getFadeXPosition(this))
                    return
                }
                val alpha: Float = animator.getBlockAlpha(this)
                if (alpha <= 0.0f) {
                    return
                }
                if (alpha < 1.0f) {
                    // The alpha layer covers the padded width and full height. For example, alpha
                    // 0.5 gives 127.
                    val saveCount: Int = canvas.saveLayerAlpha(0.0f, 0.0f, (this.padding.left + maxWidth + this.padding.right).toFloat(), this.getHeight().toFloat(), (alpha * 255.0f).toInt())
                    draw(canvas)
                    canvas.restoreToCount(saveCount)
                    return
                }
            }
            draw(canvas)
        }

        open fun attach(view: View?) {
            // Re-attaching to the same view is a no-op, so detach and attach callbacks are never
            // doubled.
            if (this.view == view) {
                return
            }
            val checkboxToAttach: CheckBoxBase? = this.checkbox
            // The old view is detached before the new one is taken, so the checkbox is never
            // attached twice.
            if (this.view != null) {
                this.onDetachedFromWindow()
                if (checkboxToAttach != null) {
                    checkboxToAttach.onDetachedFromWindow()
                }
                this.view = null
            }
            this.view = view
            if (checkboxToAttach != null) {
                checkboxToAttach.setParentView(this.view)
                checkboxToAttach.onAttachedToWindow()
            }
            this.onAttachedToWindow()
        }
    }

}
