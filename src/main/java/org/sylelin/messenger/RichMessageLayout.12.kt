package org.sylelin.messenger

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import org.sylelin.messenger.utils.DrawableUtils
import org.sylelin.messenger.utils.tlutils.TLKeyboardHelper
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.CheckBoxBase
import org.sylelin.ui.Components.ForegroundColorSpanThemable
import org.sylelin.ui.Components.LoadingDrawable
import org.sylelin.ui.Components.URLSpanNoUnderline
import org.sylelin.ui.GradientClip
import org.sylelin.ui.MultiLayoutTypingAnimator

open class RichMessageLayout {

	@JvmField var view: View? = null
	@JvmField val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
	@JvmField val clip = GradientClip()
	@JvmField var maxWidth = 0
	private var fontSize = 0

	abstract class RichBlock : MultiLayoutTypingAnimator.Block {
		private var checkbox: CheckBoxBase? = null
		@JvmField var view: View? = null

		/**
		 * This does nothing unless the given view is the one this block is attached to.
		 */
		open fun detach(view: View?) {
			val attachedView = this.view
			if (attachedView != null && attachedView === view) {
				onDetachedFromWindow()
				checkbox?.onDetachedFromWindow()
				this.view = null
			}
		}

		open fun appendAccessibilityText(builder: SpannableStringBuilder) {}

		open val backgroundScale: Float
			get() = 1f

		protected open val blockAccessibilityElementCount: Int
			get() = 0

		protected open fun getBlockAccessibilityElementStateDescription(i: Int): CharSequence? = null

		protected open fun getBlockAccessibilityElementText(i: Int): CharSequence? = null

		protected open val contentPaddingTop: Int
			get() = 0

		open val height: Int
			get() = 0

		override fun getLayout(): Layout? = null

		override fun getParentView(): View? = null

		open val text: Array<TextSelectionHelper.TextLayoutBlock>?
			get() = null

		protected open fun isBlockAccessibilityElementText(i: Int): Boolean = false

		open val isHorizontallyDragging: Boolean
			get() = false

		protected open fun onAttachedToWindow() {}

		protected open fun onBlockAccessibilityElementClick(i: Int, view: View?): Boolean = false

		protected open fun onDetachedFromWindow() {}

		protected open fun onDraw(canvas: Canvas) {}

		protected open fun onTouchEvent(event: MotionEvent): Boolean = false

		companion object {
			/**
			 * A single non-empty text wins. Otherwise non-empty texts are joined, and a newline is
			 * added only when the builder doesn't already end with one.
			 */
			fun appendText(builder: SpannableStringBuilder, text: Text?, texts: Array<Text?>?) {
				if (text != null && !TextUtils.isEmpty(text.layout.text)) {
					builder.append(withReplacements(text.layout.text))
					return
				}
				if (texts != null) {
					for (item in texts) {
						if (item == null || TextUtils.isEmpty(item.layout.text)) {
							continue
						}
						if (builder.length > 0 && builder[builder.length - 1] != '\n') {
							builder.append('\n')
						}
						builder.append(withReplacements(item.layout.text))
					}
				}
			}

			fun withReplacements(sequence: CharSequence): CharSequence {
				// Plain sequences carry no copy replacements and are returned as they are.
				if (sequence !is Spanned) {
					return sequence
				}
				val spanned: Spanned = sequence
				val replacements = spanned.getSpans(0, spanned.length, TextSelectionHelper.ReplaceCopyTextSpannable::class.java)
				if (replacements == null || replacements.isEmpty()) {
					return sequence
				}
				val out = SpannableStringBuilder(sequence)
				// Replace from the last span backwards so the offsets of earlier spans stay valid
				replacements.sortWith { a, b -> spanned.getSpanStart(b) - spanned.getSpanStart(a) }
				for (replacement in replacements) {
					val start = spanned.getSpanStart(replacement)
					val end = spanned.getSpanEnd(replacement)
					// Spans whose range doesn't fit the copy are skipped.
					if (start < 0 || end < 0 || start > end || end > out.length) {
						continue
					}
					// A null replacement removes the span's text from the copy.
					val replacementText: CharSequence = replacement.replacement ?: ""
					out.replace(start, end, replacementText)
				}
				return out
			}
		}
	}

	open class RichButton {
		@JvmField var backgroundColor = 0
		@JvmField var backgroundPressedColor = 0
		private var lastLinkColorFilterColor = 0
		private var linkColorFilter: ColorFilter? = null
		private var loading = false
		@JvmField var loadingDrawable: LoadingDrawable? = null
		private var needSaveLayer = false
		@JvmField var pressAnimator: ValueAnimator? = null
		@JvmField var pressT = 0f
		@JvmField var pressed = false
		@JvmField var textColor = 0
		private var textColorFilter: ColorFilter? = null
		@JvmField var textColorKey = 0
		@JvmField var x = 0
		private val layout: RichMessageLayout
		@JvmField val pageButton: TL_keyboard.PageButton?
		@JvmField val type: TL_keyboard.InlineButtonType?
		@JvmField val style: TL_keyboard.RichButtonStyle?
		@JvmField val isDisabled: Boolean
		private val emojiFirst: Boolean
		private val emojiLast: Boolean
		internal val link: Boolean
		private val inline: Boolean
		@JvmField val invalidateRunnable: Runnable?
		private val maxWidth: Int
		private val out: Boolean
		@JvmField val backgroundPaint: Paint
		private val loadingRect: RectF
		private val textFadeRect: RectF
		private val styleKeys: Theme.IvButtonColors
		private val colorSpan: ForegroundColorSpanThemable
		@JvmField val text: Text
		private var iconDrawable: Drawable? = null
		@JvmField var width: Int

		constructor(
			layout: RichMessageLayout,
			maxWidth: Int,
			pageButton: TL_keyboard.PageButton,
			invalidateRunnable: Runnable?
		) : this(
			layout,
			maxWidth,
			layout.formatText(pageButton.text, RichMessageLayout.setBlockFlags(16, 13)),
			pageButton,
			pageButton.type,
			pageButton.style,
			TLKeyboardHelper.isType(pageButton, TL_keyboard.TL_inlineButtonTypeDisabled::class.java),
			true,
			false,
			false,
			false,
			false,
			null,
			invalidateRunnable
		)

		constructor(
			layout: RichMessageLayout,
			maxWidth: Int,
			text: CharSequence?,
			pageButton: TL_keyboard.PageButton?,
			type: TL_keyboard.InlineButtonType?,
			style: TL_keyboard.RichButtonStyle?,
			isDisabled: Boolean,
			hasIcon: Boolean,
			emojiFirst: Boolean,
			emojiLast: Boolean,
			link: Boolean,
			inline: Boolean,
			out: Boolean?,
			invalidateRunnable: Runnable?
		) {
			this.layout = layout
			this.pageButton = pageButton
			this.type = type
			this.style = style
			this.isDisabled = isDisabled
			this.emojiFirst = emojiFirst
			this.emojiLast = emojiLast
			this.link = link
			this.inline = inline
			this.invalidateRunnable = invalidateRunnable
			// At least 1, so widths and text layouts are never zero.
			this.maxWidth = Math.max(1, maxWidth)
			// When no side is given, the layout's own side is used.
			this.out = if (out != null) out else layout.isOut()
			backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
			loadingRect = RectF()
			textFadeRect = RectF()

			var buttonColors = Theme.IvButtonColors.of(style)
			if (buttonColors == null) {
				buttonColors = Theme.IvButtonColors.DEFAULT
			}
			// DEFAULT inline buttons switch to the in-text color set.
			styleKeys = if (buttonColors == Theme.IvButtonColors.DEFAULT && inline) Theme.IvButtonColors.DEFAULT_IN_TEXT else buttonColors
			colorSpan = ForegroundColorSpanThemable(styleKeys.getTextKey(this.out))
			colorSpan.setAlpha(if (isDisabled) 0.5f else 1f)
			val name = SpannableStringBuilder(text)
			if (link == true) {
				// The link span carries an empty URL and replaces the color span, so the text
				// takes the link color.
				name.setSpan(URLSpanNoUnderline(""), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			} else {
				name.setSpan(colorSpan, 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
			// Newlines are replaced, which keeps the button text on one line.
			AndroidUtilities.replaceNewLines(name)
			// The measured width is rounded up and padded by 2dp. For example, 40.3px becomes 41px
			// plus dp(2).
			val textWidth = Math.max(
				1,
				Math.ceil((Layout.getDesiredWidth(name, layout.textPaint)).toDouble()).toInt() + AndroidUtilities.dp(2)
			)
			this.text = Text(layout, name, textWidth, Layout.Alignment.ALIGN_CENTER)
			this.text.setDrawAtOrigin(true)
			this.text.doNotInvalidateEmojiInParent = true
			val icon = if (hasIcon == true) getButtonIcon(type) else 0
			if (icon != 0) {
				iconDrawable = ApplicationLoader.applicationContext.getResources().getDrawable(icon).mutate()
			}
			width = preferredWidth
			updateColors()
		}

		open fun updateColors() {
			val resourcesProvider = layout.resourcesProvider
			val dark: Boolean = if (resourcesProvider != null) resourcesProvider.isDark() else Theme.isCurrentThemeDark()
			var gradient = false
			// A gradient counts only for outgoing messages in a dark theme with at least one
			// non-zero gradient color.
			if (out && dark == true) {
				val gradient1 = layout.getThemedColor(Theme.key_chat_outBubbleGradient1)
				val gradient2 = layout.getThemedColor(Theme.key_chat_outBubbleGradient2)
				val gradient3 = layout.getThemedColor(Theme.key_chat_outBubbleGradient3)
				gradient = gradient1 != 0 || gradient2 != 0 || gradient3 != 0
			}
			var styleKeys = styleKeys
			// On a gradient bubble every style except PRIMARY falls back to DEFAULT keys.
			if (gradient == true && styleKeys != Theme.IvButtonColors.PRIMARY) {
				styleKeys = Theme.IvButtonColors.DEFAULT
			}
			val backgroundKey = styleKeys.getBackgroundKey(out)
			val backgroundPressedKey = styleKeys.getBackgroundPressedKey(out)
			val textKey = styleKeys.getTextKey(out)
			val textColor = layout.getThemedColor(textKey)
			// A PRIMARY button on a gradient bubble uses the text color as its fill, and draw()
			// cuts the text out of it.
			needSaveLayer = gradient == true && styleKeys == Theme.IvButtonColors.PRIMARY
			if (needSaveLayer) {
				backgroundColor = layout.getThemedColor(textKey)
				backgroundPressedColor = backgroundColor
			} else if (Theme.hasThemeKey(backgroundKey) == false && styleKeys != Theme.IvButtonColors.PRIMARY) {
				backgroundColor = Theme.multAlpha(
					layout.getThemedColor(textKey),
					if (styleKeys == Theme.IvButtonColors.DEFAULT) 0.08f else 0.10f
				)
				backgroundPressedColor = Theme.multAlpha(layout.getThemedColor(textKey), 0.16f)
			} else {
				backgroundColor = layout.getThemedColor(backgroundKey)
				// With no pressed key, the pressed color is the background blended 10% toward the
				// text color.
				backgroundPressedColor = if (Theme.hasThemeKey(backgroundPressedKey)) layout.getThemedColor(backgroundPressedKey) else ColorUtils.blendARGB(
					backgroundColor,
					textColor,
					0.10f
				)
			}
			setTextColorKey(textKey)
		}

		open fun setTextColorKey(key: Int) {
			textColorKey = key
			var color = layout.getThemedColor(key)
			// Disabled buttons draw their text at half alpha, matching the color span.
			if (isDisabled) {
				color = Theme.multAlpha(color, 0.5f)
			}
			// The SRC_IN filter used for animated emoji is rebuilt only when the color changes.
			if (color != textColor || textColorFilter == null) {
				textColor = color
				textColorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
			}
			colorSpan.setColorKey(key)
			if (invalidateRunnable != null) {
				invalidateRunnable.run()
			}
			val iconDrawable = this.iconDrawable
			if (iconDrawable != null) {
				// The icon is tinted with MULTIPLY by the same disabled-adjusted text color.
				iconDrawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY))
			}
		}

		open val textWidth: Int
			get() = text.right - text.left

		open val height: Int
			get() = if (inline == true) AndroidUtilities.dp(layout.fontSize * 1.166666f) else AndroidUtilities.dp(layout.fontSize + 18)

		open val paddingLeft: Int
			get() {
				if (link) {
					return 0
				}
				if (emojiFirst && inline) {
					return AndroidUtilities.dp(4)
				}
				if (inline) {
					return AndroidUtilities.dp(7)
				}
				return AndroidUtilities.dp(if (iconDrawable != null) 26 else 20)
			}

		open val paddingRight: Int
			get() {
				if (link) {
					return 0
				}
				if (emojiLast && inline) {
					return AndroidUtilities.dp((if (iconDrawable != null) 14 else 0) + 4)
				}
				if (inline) {
					return AndroidUtilities.dp((if (iconDrawable != null) 14 else 0) + 7)
				}
				return AndroidUtilities.dp(if (iconDrawable != null) 26 else 20)
			}

		open val iconReserve: Int
			get() {
				// This is the distance from the right edge to the left edge of the icon, which is
				// centered 12.33dp from the right and 11.66dp wide.
				if (iconDrawable != null) {
					return AndroidUtilities.dp(12.33f) + AndroidUtilities.dp(11.66f) / 2
				}
				return 0
			}

		open val textX: Float
			get() {
				if (inline) {
					return paddingLeft.toFloat()
				}
				if (textWidth > textAvailableWidth) {
					return textViewportLeft.toFloat()
				}
				if (iconDrawable == null) {
					return (width - textWidth) / 2f
				}
				// With an icon, text stays centered unless it would overlap the icon's reserve,
				// and it never starts before 8dp. Example: width 120, text 100 and reserve 18 give
				// min(10, 2) = 2, clamped to 8.
				return Math.max(
					Math.min(
						(width - textWidth) / 2f,
						(width - iconReserve - textWidth).toFloat()
					),
					AndroidUtilities.dp(8).toFloat()
				)
			}

		private val textViewportLeft: Int
			get() {
				if (link) {
					return 0
				}
				if (inline) {
					return paddingLeft
				}
				return AndroidUtilities.dp(8)
			}

		private val textViewportRight: Int
			get() {
				if (link) {
					return width
				}
				return width - (if (inline) paddingRight else Math.max(AndroidUtilities.dp(8), iconReserve))
			}

		private val textAvailableWidth: Int
			get() = Math.max(1, textViewportRight - textViewportLeft)

		open val preferredWidth: Int
			get() = maxWidth.coerceAtMost(textWidth + paddingLeft + paddingRight)

		open val minWidth: Int
			get() = preferredWidth.coerceAtMost(height + iconReserve)

		open fun draw(canvas: Canvas) {
			val s = getPressScale()
			canvas.save()
			// The press scale is applied around the button center.
			if (s != 1f) {
				canvas.scale(s, s, width / 2f, height / 2f)
			}
			val link = this.link
			val needDrawLoading = needSaveLayer && !link
			if (needDrawLoading) {
				// A separate layer keeps the later SRC_OUT pass composing against this button's
				// own text and icon only, not against the canvas underneath.
				canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
			} else {
				backgroundPaint.setColor(if (pressed) backgroundPressedColor else backgroundColor)
				if (!link) {
					canvas.drawRoundRect(
						0f,
						0f,
						width.toFloat(),
						height.toFloat(),
						height / 2f,
						height / 2f,
						backgroundPaint
					)
				}
				drawLoading(canvas)
			}
			canvas.save()
			val viewportLeft = textViewportLeft
			val viewportRight = textViewportRight
			val viewportWidth = textAvailableWidth
			// Text wider than the viewport is start-aligned, clipped, and faded over the last 8dp
			// at the right edge. That fade needs its own layer.
			val fade = textWidth > viewportWidth
			if (fade == true) {
				canvas.saveLayer(
					viewportLeft.toFloat(),
					-AndroidUtilities.dp(10).toFloat(),
					viewportRight.toFloat(),
					(height + AndroidUtilities.dp(10)).toFloat(),
					null
				)
			}
			// The 10dp vertical slack keeps glyphs or emoji that overflow the button height from
			// being cut.
			canvas.clipRect(
				viewportLeft,
				-AndroidUtilities.dp(10),
				viewportRight,
				height + AndroidUtilities.dp(10)
			)
			canvas.save()
			val baseline = text.getBaseline()
			val onlyEmoji = text.getEmojiOnlyCount() > 0
			if (onlyEmoji) {
				// Text is drawn at its origin, so subtracting text.left puts its left edge at
				// textX.
				canvas.translate(textX - text.left, (height - text.getHeight()) / 2f)
			} else if (baseline > 0) {
				if (inline) {
					canvas.translate(
						textX - text.left,
						(-baseline + height * 43 / 56).toFloat()
					)
				} else {
					// The baseline sits at 65/102 of the height, for example 21px in a 34px
					// button. Inline buttons use 43/56 instead.
					canvas.translate(
						textX - text.left,
						(-baseline + height * 65 / 102).toFloat()
					)
				}
			} else {
				canvas.translate(
					textX - text.left,
					(height - text.getHeight()) / 2f - AndroidUtilities.dp(1)
				)
			}
			text.draw(canvas)
			if (layout.isOverlayActive() == true) {
				// Animated emoji are nudged down by 0, 0.66 or 2dp depending on emoji-only and
				// link state, then tinted. Links use the paint's link color; other buttons use the
				// text color.
				canvas.translate(
					0f,
					AndroidUtilities.dp(if (onlyEmoji) 0f else if (this.link) 0.66f else 2f).toFloat()
				)
				if (this.link) {
					val linkColor = text.layout.paint.linkColor
					var filter = linkColorFilter
					// The link filter is rebuilt only when the link color changes.
					if (lastLinkColorFilterColor != linkColor || filter == null) {
						lastLinkColorFilterColor = linkColor
						filter = PorterDuffColorFilter(linkColor, PorterDuff.Mode.SRC_IN)
						linkColorFilter = filter
					}
					AnimatedEmojiSpan.drawAnimatedEmojis(
						canvas,
						text.layout,
						text.animatedEmojiStack,
						0f,
						text.spoilers,
						0f,
						0f,
						0f,
						1f,
						filter
					)
				} else {
					AnimatedEmojiSpan.drawAnimatedEmojis(
						canvas,
						text.layout,
						text.animatedEmojiStack,
						0f,
						text.spoilers,
						0f,
						0f,
						0f,
						1f,
						textColorFilter
					)
				}
			}
			canvas.restore()
			if (fade == true) {
				textFadeRect.set(
					(viewportRight - AndroidUtilities.dp(8)).toFloat(),
					0f,
					viewportRight.toFloat(),
					height.toFloat()
				)
				layout.clip.draw(canvas, textFadeRect, 2, 1f)
				canvas.restore()
			}
			canvas.restore()
			val iconDrawable = this.iconDrawable
			if (iconDrawable != null) {
				DrawableUtils.setBounds(
					iconDrawable, width - AndroidUtilities.dp(12.33f),
					AndroidUtilities.dp(if (inline) 9.33f else 11.66f), Gravity.CENTER
				)
				iconDrawable.draw(canvas)
			}
			if (needDrawLoading) {
				val paint = SRC_OUT_PAINT
				paint.setColor(if (pressed) backgroundPressedColor else backgroundColor)
				// The pill is drawn with SRC_OUT over the text and icon already in the layer, so
				// it shows only where they left the layer transparent. The text becomes a cut-out
				// through which whatever lies under the button shows.
				canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), height / 2f, height / 2f, paint)
				// The loading drawable is drawn after the layer is restored so the SRC_OUT pass
				// does not cut it.
				canvas.restore()
				drawLoading(canvas)
			}
			canvas.restore()
		}

		companion object {
			/**
			 * These are shared by every button; the color is set right before each use.
			 */
			private val SRC_OUT: Xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
			private val SRC_OUT_PAINT: Paint = Paint().apply { this.xfermode = SRC_OUT }
		}
	}
}
