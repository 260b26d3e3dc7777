package org.sylelin.messenger

import android.text.Layout
import android.text.Spannable
import android.text.StaticLayout
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.max
import kotlin.math.sqrt
import org.sylelin.tgnet.TLObject
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.TableLayout
import org.sylelin.ui.Components.URLSpanMono
import org.sylelin.ui.Components.spoilers.SpoilerEffect

/**
 * Holds the text blocks of one message. Each Text block reports its position and handles its own
 * touches, spoilers, links, buttons and animated emoji.
 */
class RichMessageLayout(@JvmField val messageObject: MessageObject?) {
    private var cell: ChatMessageCell? = null
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    @JvmField var view: View? = null

    @JvmField val textBlocks = arrayListOf<TextSelectionHelper.TextLayoutBlock>()

    class Text(
        @JvmField val root: RichMessageLayout,
        @JvmField val layout: StaticLayout,
        @JvmField val spoilers: MutableList<SpoilerEffect>,
    ) : TextSelectionHelper.TextLayoutBlock, TableLayout.CellText {
        @JvmField var blockX = 0
        @JvmField var blockY = 0
        @JvmField var x = 0
        @JvmField var y = 0
        @JvmField var row = 0

        // The reported position is the block offset plus the block-relative position. setX and
        // setY change only the block-relative part.
        override fun getX() = blockX + x
        override fun getY() = blockY + y
        override fun getRow() = row
        override fun setX(value: Int) {
            x = value
        }

        override fun setY(value: Int) {
            y = value
        }

        override fun setRow(value: Int) {
            row = value
        }
        override fun getLayout(): Layout? = layout
        fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Each down clears every pressed target first, so state left over from a
                    // gesture that ended without an up or cancel cannot leak into this one.
                    pressedSpoiler = null
                    pressedLink = null
                    pressedEmoji = null
                    pressedButtonSpan = null
                    // Only x is shifted by drawLeft(), into the space used by spoiler bounds,
                    // button hit tests and the layout. y is used as is.
                    val x = event.x.toInt() + drawLeft()
                    val y = event.y.toInt()
                    // Spoilers are tested before buttons and links, so a link under an unrevealed
                    // spoiler cannot be pressed.
                    for (spoiler in spoilers) {
                        if (spoiler.bounds.contains(x, y)) {
                            pressedSpoiler = spoiler
                            return true
                        }
                    }
                    val buttons = getButtonSpans()
                    if (buttons != null) {
                        for (button in buttons) {
                            if (buttonContains(button, x.toFloat(), y.toFloat())) {
                                // A disabled button still consumes the down, so nothing beneath it
                                // gets pressed. It is not marked pressed, so the matching up does
                                // nothing.
                                if (button.isDisabled) return true
                                pressedButtonSpan = button
                                longPressFired = false
                                button.setPressed(true)
                                view?.invalidate()
                                scheduleLongPress()
                                return true
                            }
                        }
                    }
                    val text = layout.text
                    // getLineForVertical clamps out-of-range y to the first or last line, so
                    // touches above or below the text are rejected here.
                    if (text is Spannable && y >= 0 && y < layout.height) {
                        val line = layout.getLineForVertical(y)
                        val lineLeft = layout.getLineLeft(line)
                        val lineRight = lineLeft + layout.getLineWidth(line)
                        // getOffsetForHorizontal snaps to the nearest offset. Without this bound,
                        // a tap in the blank area past a line's end would hit that line's last
                        // span.
                        if (x.toFloat() >= lineLeft && x.toFloat() <= lineRight) {
                            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                            // A collapsed range also returns spans that start or end exactly at
                            // offset. Only the first one found is used.
                            val links = text.getSpans(offset, offset, ClickableSpan::class.java)
                            if (!links.isNullOrEmpty()) {
                                val link = links[0]
                                pressedLink = link
                                linkStart = text.getSpanStart(link)
                                linkEnd = text.getSpanEnd(link)
                                longPressFired = false
                                val linkDrawable = LinkSpanDrawable(link, root.resourcesProvider, x.toFloat(), y.toFloat(), false)
                                val path = linkDrawable.obtainNewPath()
                                path.setCurrentLayout(layout, linkStart, 0f)
                                layout.getSelectionPath(linkStart, linkEnd, path)
                                pressedLinkDrawable = linkDrawable
                                // The collector is created once and reused. Up and cancel clear
                                // its highlights.
                                val collector = linkCollector ?: LinkSpanDrawable.LinkCollector(view).also { linkCollector = it }
                                collector.addLink(linkDrawable)
                                view?.invalidate()
                                scheduleLongPress()
                                return true
                            }
                            // Monospace style spans are pressable like links
                            val mono = text.getSpans(offset, offset, StyleSpan::class.java)
                                .firstOrNull { TLObject.hasFlag(it.flags, 256) }
                            if (mono != null) {
                                // Extend the pressed range over adjacent monospace spans
                                var monoStart = text.getSpanStart(mono)
                                var monoEnd = text.getSpanEnd(mono)
                                while (monoStart > 0) {
                                    val prev = text.getSpans(monoStart - 1, monoStart - 1, StyleSpan::class.java)
                                        .firstOrNull { TLObject.hasFlag(it.flags, 256) }
                                    val start = prev?.let { text.getSpanStart(it) } ?: break
                                    if (start >= monoStart) break
                                    monoStart = start
                                }
                                while (monoEnd < text.length) {
                                    val next = text.getSpans(monoEnd, monoEnd, StyleSpan::class.java)
                                        .firstOrNull { TLObject.hasFlag(it.flags, 256) }
                                    val end = next?.let { text.getSpanEnd(it) } ?: break
                                    if (end <= monoEnd) break
                                    monoEnd = end
                                }
                                pressedLink = mono
                                linkStart = monoStart
                                linkEnd = monoEnd
                                longPressFired = false
                                val linkDrawable = LinkSpanDrawable(mono, root.resourcesProvider, x.toFloat(), y.toFloat(), true)
                                val path = linkDrawable.obtainNewPath()
                                path.setCurrentLayout(layout, monoStart, 0f)
                                layout.getSelectionPath(monoStart, monoEnd, path)
                                pressedLinkDrawable = linkDrawable
                                val monoCollector = linkCollector ?: LinkSpanDrawable.LinkCollector(view).also { linkCollector = it }
                                monoCollector.addLink(linkDrawable)
                                view?.invalidate()
                                scheduleLongPress()
                                return true
                            }
                            val emojis = text.getSpans(offset, offset, AnimatedEmojiSpan::class.java)
                            if (!emojis.isNullOrEmpty()) {
                                pressedEmoji = emojis[0]
                                return true
                            }
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Release a pressed button when the finger leaves it
                    val pressedButton = pressedButtonSpan
                    if (pressedButton != null) {
                        val x = event.x.toInt() + drawLeft()
                        val y = event.y.toInt()
                        if (!buttonContains(pressedButton, x.toFloat(), y.toFloat())) {
                            cancelLongPress()
                            pressedButton.setPressed(false)
                            pressedButtonSpan = null
                            longPressFired = false
                        }
                        // Returning true keeps the gesture here while a button is held, even after
                        // it has been released for leaving.
                        return true
                    }
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val button = pressedButtonSpan
                    if (button != null) {
                        cancelLongPress()
                        pressedButtonSpan = null
                        button.setPressed(false)
                        // A long press that already fired was delivered as the action, so the up
                        // must not also click.
                        if (!longPressFired) {
                            view?.playSoundEffect(SoundEffectConstants.CLICK)
                            button.didPress(root.getCell(), root.getDelegate(), false)
                        }
                        longPressFired = false
                        return true
                    }
                    // Spoilers are revealed on up, with the ripple centred where the finger
                    // lifted.
                    if (pressedSpoiler != null) {
                        revealSpoilers(event.x.toInt() + drawLeft(), event.y.toInt())
                        pressedSpoiler = null
                        return true
                    }
                    val link = pressedLink
                    if (link != null) {
                        cancelLongPress()
                        if (!longPressFired) {
                            dispatchLinkClick(link, false)
                        }
                        linkCollector?.clear()
                        pressedLink = null
                        pressedLinkDrawable = null
                        longPressFired = false
                        return true
                    }
                    val emoji = pressedEmoji
                    if (emoji != null) {
                        pressedEmoji = null
                        val currentCell = root.getCell()
                        val currentDelegate = root.getDelegate()
                        // Without both a cell and a delegate the tap is still consumed, but it
                        // does nothing.
                        if (currentCell != null && currentDelegate != null) {
                            view?.playSoundEffect(SoundEffectConstants.CLICK)
                            currentDelegate.didPressAnimatedEmoji(currentCell, emoji)
                        }
                        return true
                    }
                }
                // Cancel clears every pressed target without clicking or revealing anything.
                MotionEvent.ACTION_CANCEL -> {
                    pressedSpoiler = null
                    pressedEmoji = null
                    if (pressedButtonSpan != null) {
                        cancelLongPress()
                        pressedButtonSpan?.setPressed(false)
                        pressedButtonSpan = null
                        longPressFired = false
                    }
                    if (pressedLink != null) {
                        cancelLongPress()
                        linkCollector?.clear()
                        pressedLink = null
                        pressedLinkDrawable = null
                        longPressFired = false
                    }
                }
            }
            // Touches that hit nothing return false, so the parent can handle them.
            return false
        }

        private var pressedSpoiler: SpoilerEffect? = null
        private var pressedLink: CharacterStyle? = null
        private var pressedEmoji: AnimatedEmojiSpan? = null
        private var pressedLinkDrawable: LinkSpanDrawable<*>? = null
        private var linkStart = 0
        private var linkEnd = 0
        @JvmField var linkCollector: LinkSpanDrawable.LinkCollector? = null
        @JvmField var view: View? = null

        // Long press state for button spans and links
        private var pressedButtonSpan: RichButtonSpan? = null
        private var longPressFired = false
        private var longPressRunnable: Runnable? = null
        // Any pending runnable is cancelled first, so at most one long press is ever scheduled. It
        // fires after the system long-press timeout.
        private fun scheduleLongPress() {
            cancelLongPress()
            val runnable = Runnable {
                // The reference is dropped once the runnable runs, so a later cancel does not
                // target a spent runnable.
                longPressRunnable = null
                val button = pressedButtonSpan
                // A down sets either a button or a link, never both. The button branch is checked
                // first.
                if (button != null) {
                    longPressFired = true
                    view?.let {
                        // Haptic failures are ignored so the long-press action still runs.
                        try {
                            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        } catch (_: Exception) {}
                    }
                    button.didPress(root.getCell(), root.getDelegate(), true)
                } else {
                    val link = pressedLink
                    if (link != null) {
                        longPressFired = true
                        view?.let {
                            try {
                                it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                            } catch (_: Exception) {}
                        }
                        // The highlight is cleared now, but pressedLink stays set until up or
                        // cancel. That way the up sees longPressFired and skips the click.
                        dispatchLinkClick(link, true)
                        linkCollector?.clear()
                        pressedLinkDrawable = null
                    }
                }
            }
            longPressRunnable = runnable
            AndroidUtilities.runOnUIThread(runnable, ViewConfiguration.getLongPressTimeout().toLong())
        }

        private fun cancelLongPress() {
            longPressRunnable?.let { AndroidUtilities.cancelRunOnUIThread(it) }
            longPressRunnable = null
        }

        private fun dispatchLinkClick(link: CharacterStyle?, isLongPress: Boolean) {
            link ?: return
            // Anchor links ("#...") are handled by the layout itself
            if (!isLongPress && link is URLSpan) {
                val url = link.url
                if (url != null && url.startsWith("#")) {
                    val consumed = root.handleAnchorClick(url)
                    if (consumed) {
                        view?.playSoundEffect(SoundEffectConstants.CLICK)
                        return
                    }
                }
            }
            // Monospace spans are passed on as URLSpanMono
            val target = when {
                link is StyleSpan && TLObject.hasFlag(link.flags, 256) ->
                    URLSpanMono(layout.text, linkStart, linkEnd, (if (root.isOut) 1 else 0).toByte())
                else -> link
            }
            val delegate = root.getDelegate()
            val chatCell = root.getCell()
            if (delegate != null && chatCell != null) {
                if (!isLongPress) {
                    view?.playSoundEffect(SoundEffectConstants.CLICK)
                }
                delegate.didPressUrl(chatCell, target, isLongPress)
            } else if (!isLongPress) {
                val currentView = view
                if (currentView != null && link is ClickableSpan) {
                    currentView.playSoundEffect(SoundEffectConstants.CLICK)
                    link.onClick(currentView)
                }
            }
        }

        private fun revealSpoilers(x: Int, y: Int) {
            val pressed = pressedSpoiler ?: return
            // The radius is the layout diagonal, so a ripple from any point covers the whole
            // block. Example: 300x400 gives 500.
            val rad = sqrt(layout.width.toFloat() * layout.width + layout.height.toFloat() * layout.height)
            // The view is captured now, so the callback uses the view attached at press time. If
            // it is null, the reveal is never recorded.
            val currentView = view
            val currentRoot = root
            // Only the pressed spoiler's ripple end triggers the reveal. It marks the whole
            // message revealed and clears the spoilers of every Text block, not just this one.
            pressed.setOnRippleEndCallback {
                currentView?.post {
                    currentRoot.messageObject?.isSpoilersRevealed = true
                    currentRoot.textBlocks.filterIsInstance<Text>().forEach { it.spoilers.clear() }
                    currentView.invalidate()
                }
            }
            spoilers.forEach { it.startRipple(x, y, rad) }
            currentView?.playSoundEffect(SoundEffectConstants.CLICK)
        }

        @JvmField var left = 0
        @JvmField var right = 0
        @JvmField var lastLineRight = 0

        fun getHeight() = layout.height
        // Both widths are clamped to zero when the right edge lies left of left.
        fun getMinWidth(): Int = max(0, right - left)
        fun getLastLineWidth(): Int = max(0, lastLineRight - left)

        @JvmField var doNotInvalidateEmojiInParent = false
        @JvmField var animatedEmojiStack: AnimatedEmojiSpan.EmojiGroupedSpans? = null

        fun onAttachedToWindow() {
            // Cache type 0 is used here. The parent is invalidated only if the root allows it and
            // this block has not opted out.
            animatedEmojiStack = AnimatedEmojiSpan.update(
                0,
                view,
                root.invalidateAnimatedEmojiInParent && !doNotInvalidateEmojiInParent,
                animatedEmojiStack,
                layout
            )
            linkCollector?.setParent(view)
            getButtonSpans()?.forEach { it.attach(view) }
        }

        fun onDetachedFromWindow() {
            AnimatedEmojiSpan.release(view, animatedEmojiStack)
            animatedEmojiStack = null
            linkCollector?.setParent(null)
            getButtonSpans()?.forEach { it.detach(view) }
        }

        fun refreshAnimatedEmoji(cacheType: Int) {
            // This is a no-op while detached. The stack is released and rebuilt with no previous
            // stack, so no old entries carry over.
            val currentView = view ?: return
            // Rebuild the emoji stack from scratch for the current view
            AnimatedEmojiSpan.release(currentView, animatedEmojiStack)
            animatedEmojiStack = null
            animatedEmojiStack = AnimatedEmojiSpan.update(
                cacheType,
                currentView,
                root.invalidateAnimatedEmojiInParent && !doNotInvalidateEmojiInParent,
                null,
                layout
            )
        }

        override fun attach(parent: View) {
            // Re-attaching to the same parent is a no-op. Switching parents detaches from the old
            // one first, so emoji and button spans are released there.
            if (parent === view) return
            if (view != null) {
                detach(view!!)
            }
            view = parent
            onAttachedToWindow()
        }

        override fun detach(parent: View) {
            // A detach from a parent this block is not attached to is ignored.
            if (view !== parent) {
                return
            }
            view = null
            onDetachedFromWindow()
        }
    }

}
