package org.sylelin.messenger

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.CharacterStyle
import java.util.Locale
import me.vkryl.core.BitwiseUtils
import org.sylelin.PhoneFormat.PhoneFormat
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.RichTextBaseText
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.FormattedDateSpan
import org.sylelin.ui.Components.SquigglyLinesSpan
import org.sylelin.ui.Components.TextPaintImageReceiverSpan
import org.sylelin.ui.Components.TextStyleSpan
import org.sylelin.ui.Components.URLSpanBotCommand
import org.sylelin.ui.Components.URLSpanNoUnderline
import org.sylelin.ui.Components.URLSpanReplacement
import org.sylelin.ui.Components.URLSpanUserMention
import org.sylelin.ui.iv.Latex
import org.sylelin.ui.iv.RichTextStyle

open class RichMessageLayout private constructor(currentAccount: Int, maxWidth: Int, resourcesProvider: Theme.ResourcesProvider?) {
    @JvmField
    val blocks = ArrayList<RichBlock>()
    @JvmField
    val anchors: HashMap<String, Int> = HashMap()
    @JvmField
    val textAnchors: HashMap<String?, TL_iv.RichText?> = HashMap()
    @JvmField
    var height: Int = 0
    private var fontSize = 0
    @JvmField
    var maxWidth: Int = maxWidth
    @JvmField
    var resourcesProvider: Theme.ResourcesProvider? = resourcesProvider
    @JvmField
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Appends the rendered form of text to ssb and returns ssb. Flags carry two things: the low 4
     * bits hold the block kind from getBlockTextFlag, and the bits from 0x10 up are inline styles.
     * Nested styles OR onto the flags passed to the inner call, so bold inside italic renders with
     * 0x30 plus the block kind.
     */
    open fun formatText(text: TL_iv.RichText, ssb: SpannableStringBuilder, flags: Int): CharSequence {
        if (text is TL_iv.textEmpty) {
            // empty text appends nothing
        } else if (text is TL_iv.textPlain) {
            ssb.append(text.text)
        } else if (text is TL_iv.textDiff) {
            // Both sides set gives a squiggly underline on the new text, and the old text is not
            // shown. Only the new side gives run 4096, only the old side gives run 8192, and both
            // empty appends nothing.
            val isOneEmpty = RichTextStyle.isEmpty(text.text)
            val isTwoEmpty = RichTextStyle.isEmpty(text.old_text)
            if (!isOneEmpty) {
                if (isTwoEmpty)
                    formatTextAndSetSpan(text.text, ssb, flags, TextStyleSpan(getTextStyleRun(4096)))
                else
                    formatTextAndSetSpan(text.text, ssb, flags, SquigglyLinesSpan())
            } else if (!isTwoEmpty) {
                formatTextAndSetSpan(text.old_text, ssb, flags, TextStyleSpan(getTextStyleRun(8192)))
            }
        } else if (text is TL_iv.textBold) {
            val bold: Int = flags or 0x10
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, bold, StyleSpan(this, bold))
        } else if (text is TL_iv.textItalic) {
            val italic: Int = flags or 0x20
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, italic, StyleSpan(this, italic))
        } else if (text is TL_iv.textUnderline) {
            val underline: Int = flags or 0x40
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, underline, StyleSpan(this, underline))
        } else if (text is TL_iv.textStrike) {
            val strike: Int = flags or 0x80
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, strike, StyleSpan(this, strike))
        } else if (text is TL_iv.textFixed) {
            val fixed: Int = flags or 0x100
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, fixed, StyleSpan(this, fixed))
        } else if (text is TL_iv.textUrl) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement(text.url, getTextStyleRun(1024)))
        } else if (text is TL_iv.textEmail) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("mailto:" + text.email, getTextStyleRun(1024)))
        } else if (text is TL_iv.textConcat) {
            for (i in 0 until text.texts.size) {
                formatText(text.texts[i], ssb, flags)
            }
        } else if (text is TL_iv.textSubscript) {
            val subscript: Int = flags or 0x800
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, subscript, StyleSpan(this, subscript))
        } else if (text is TL_iv.textSuperscript) {
            val superscript: Int = flags or 0x1000
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, superscript, StyleSpan(this, superscript))
        } else if (text is TL_iv.textMarked) {
            val marked: Int = flags or 0x2000
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, marked, StyleSpan(this, marked))
        } else if (text is TL_iv.textPhone) {
            // Keeps only the digits and puts back a leading "+", so "+1 (234) 56" becomes
            // "tel:+123456".
            var phone: String = PhoneFormat.stripExceptNumbers(text.phone)
            if (text.phone != null && text.phone.startsWith("+"))
                phone = "+$phone"
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("tel:" + phone, getTextStyleRun(1024)))
        } else if (text is TL_iv.textAnchor) {
            // A null name still gets an AnchorSpan, with an empty name, but nothing is registered.
            var anchorName: String = ""
            if (text.name != null) {
                // Anchor names are stored lowercased in the default locale, so lookups must
                // lowercase the same way.
                anchorName = text.name.lowercase(Locale.getDefault())
                // An anchor with text maps to its text. An empty anchor maps to blocks.size, the
                // index the next added block will take, and the first such anchor with a given
                // name wins.
                if (text.text !is TL_iv.textEmpty) {
                    textAnchors.put(anchorName, text)
                } else if (!anchors.containsKey(anchorName)) {
                    anchors.put(anchorName, blocks.size)
                }
            }
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, AnchorSpan(anchorName))
        } else if (text is TL_iv.textMath) {
            // Rendering is tried only once per text object, because tried stays set even when
            // Latex.render returns null.
            if (text.bitmap == null && !text.tried) {
                text.tried = true
                val l: Latex? = Latex.render(text.source, AndroidUtilities.dp((fontSize + 4).toFloat()), true)
                if (l != null) {
                    text.w = l.width
                    text.h = l.height
                    text.depth = l.depth
                    text.bitmap = l.bitmap
                }
            }
            // With no bitmap this returns the source, or "" when it is null, and appends nothing
            // to ssb.
            if (text.bitmap == null) {
                return if (text.source != null) text.source else ""
            }
            val start: Int = ssb.length
            // A single space carries the image span. Copying it yields the formula source instead
            // of the space.
            ssb.append(" ")
            val end: Int = ssb.length
            ssb.setSpan(TextPaintImageReceiverSpan(null, text.bitmap, text.w, text.h, Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider), text.depth), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (text.source != null) {
                if (text.source.length > 0) ssb.setSpan(TextSelectionHelper.ReplaceCopyTextSpannable(text.source), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else if (text is TL_iv.textCustomEmoji) {
            val emoticon: String = if (TextUtils.isEmpty(text.alt)) "\uD83D\uDE00" else text.alt
            val start: Int = ssb.length
            ssb.append(emoticon)
            val end: Int = ssb.length
            // Heading blocks (kind 1..6 in the low bits) size the emoji from the heading's styled
            // font metrics. Other text uses a fixed size of dp(fontSize + 2) at scale 1.0 when
            // large, otherwise dp(fontSize + 8) at scale 1.2.
            val large = BitwiseUtils.hasFlag(flags, 13)
            val maxStyle = 6
            val minStyle = 1
            val style: Int = flags and 0xf
            if (style >= minStyle && style <= maxStyle) {
                val paint = TextPaint(textPaint)
                StyleSpan(this, flags, true).applyStyle(paint)
                ssb.setSpan(AnimatedEmojiSpan(text.document_id, 0.85f, paint.fontMetricsInt), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                ssb.setSpan(AnimatedEmojiSpan(text.document_id, if (large) 1.0f else 1.2f, null).setSize(AndroidUtilities.dp((fontSize + 4 + if (large) -2 else 4).toFloat())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else if (text is TL_iv.textSpoiler) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, TextStyleSpan(getTextStyleRun(256)))
        } else if (text is TL_iv.textMention) {
            val entity: TLRPC.TL_messageEntityMention = TLRPC.TL_messageEntityMention()
            val run: TextStyleSpan.TextStyleRun = TextStyleSpan.TextStyleRun()
            run.urlEntity = entity
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline(getString(text), run))
        } else if (text is TL_iv.textHashtag) {
            val entity: TLRPC.TL_messageEntityHashtag = TLRPC.TL_messageEntityHashtag()
            val run: TextStyleSpan.TextStyleRun = TextStyleSpan.TextStyleRun()
            run.urlEntity = entity
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline(getString(text), run))
        } else if (text is TL_iv.textBotCommand) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanBotCommand(getString(text), if ((isOut())) 1 else 0))
        } else if (text is TL_iv.textCashtag) {
            val entity: TLRPC.TL_messageEntityCashtag = TLRPC.TL_messageEntityCashtag()
            val run: TextStyleSpan.TextStyleRun = TextStyleSpan.TextStyleRun()
            run.urlEntity = entity
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline(getString(text), run))
        } else if (text is TL_iv.textAutoUrl) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement(getString(text), getTextStyleRun(1024)))
        } else if (text is TL_iv.textAutoEmail) {
            val email: String = getString(text)
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("mailto:" + email, getTextStyleRun(1024)))
        } else if (text is TL_iv.textAutoPhone) {
            val phone: String = getString(text)
            var formattedPhone: String = PhoneFormat.stripExceptNumbers(phone)
            if (phone.startsWith("+"))
                formattedPhone = "+$formattedPhone"
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("tel:" + formattedPhone, getTextStyleRun(1024)))
        } else if (text is TL_iv.textBankCard) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline("card:" + getString(text)))
        } else if (text is TL_iv.textMentionName) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanUserMention(text.user_id.toString() + "", if ((isOut())) 1 else 0))
        } else if (text is TL_iv.textDate) {
            val entity: TLRPC.TL_messageEntityFormattedDate = TLRPC.TL_messageEntityFormattedDate()
            entity.relative = text.relative
            entity.short_time = text.short_time
            entity.long_time = text.long_time
            entity.short_date = text.short_date
            entity.long_date = text.long_date
            entity.day_of_week = text.day_of_week
            entity.date = text.date
            // Dates get flag 0x200 both for their children and for the StyleSpan. The
            // FormattedDateSpan is set over the same range.
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags or 0x200, StyleSpan(this, flags or 0x200), FormattedDateSpan(getString(text), null, entity))
        } else if (text is TL_iv.textButton) {
            val s: Int = ssb.length
            // The "*" is only a placeholder character that the button span draws over.
            ssb.append("*")
            val span: RichButtonSpan = RichButtonSpan(this, maxWidth, text)
            span.setScale(1.2f)
            ssb.setSpan(span, s, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssb
    }

    private fun getThemedColor(color: Int): Int {
        return Theme.getColor(color, resourcesProvider)
    }

    /**
     * The resources provider's drawable is preferred, and the theme drawable is used when it has
     * none.
     */
    private fun getThemedDrawable(drawableKey: String): Drawable {
        var drawable: Drawable? = null
        if (resourcesProvider != null)
            drawable = resourcesProvider!!.getDrawable(drawableKey)
        if (drawable == null)
            drawable = Theme.getThemeDrawable(drawableKey)
        return drawable
    }

    open val gap: Int
        get() {
            return 0
        }

    open class AnchorSpan(@JvmField val name: String) : CharacterStyle() {
        // only marks the anchor position, the text look is unchanged
        override fun updateDrawState(textPaint: TextPaint) {}
    }

    companion object {

        @JvmStatic
        fun createEditorButtonSpan(currentAccount: Int, maxWidth: Int, resourcesProvider: Theme.ResourcesProvider?, button: TL_iv.textButton?): RichButtonSpan {
            return RichButtonSpan(RichMessageLayout(currentAccount, maxWidth, resourcesProvider), maxWidth, button, false)
        }

        private fun hasCustomPeerColor(color: TLRPC.PeerColor?): Boolean {
            // A collectible color always counts as custom. A plain peer color counts only when
            // flag bit 1 is set.
            return color is TLRPC.TL_peerColorCollectible || (color is TLRPC.TL_peerColor && (color.flags and 1) != 0)
        }

        /**
         * Compares by reference and in order. Equal but distinct objects, or the same objects
         * reordered, give false.
         */
        private fun sameQuotes(one: ArrayList<*>, two: ArrayList<*>): Boolean {
            if (one.size != two.size) return false
            for (i in 0 until one.size) {
                if (one[i] !== two[i]) return false
            }
            return true
        }

        /**
         * A null block is ignored.
         */
        private fun markListItem(block: RichBlock?, level: Int, ordered: Boolean, checkbox: Boolean, checked: Boolean) {
            if (block == null) {
                return
            }
            block.listLevel = level
            block.listOrdered = ordered
            block.listCheckbox = checkbox
            block.listChecked = checked
        }

        private fun previousBlockIsParagraph(blocks: MutableList<TL_iv.PageBlock>?, index: Int): Boolean {
            // Index 0 is always false. For any other index, blocks must not be null.
            return index > 0 && blocks!![index - 1] is TL_iv.pageBlockParagraph
        }

        /**
         * Priority order: an explicit num (with "." added if missing), then the item value when
         * flag 8 is set, then the block start when block flag 1 is set, and finally index + 1. The
         * index is zero-based. With start 5 and index 2, the marker is "7." normally and "3." when
         * reversed.
         */
        private fun orderedListMarker(block: TL_iv.pageBlockOrderedList?, item: TL_iv.PageListOrderedItem?, index: Int): String {
            if (item!!.num != null && !item.num.isEmpty()) return if (item.num.endsWith(".")) item.num else item.num + "."
            if (TLObject.hasFlag(item.flags, 8)) return item.value.toString() + "."
            if (TLObject.hasFlag(block!!.flags, 1)) return ((block.start + (if (block.reversed) -index else index))).toString() + "."
            return (index + 1).toString() + "."
        }

        /**
         * Walks up the parentDetails chain. The block itself is not compared, so passing a block
         * as its own ancestor is false unless it appears in its own chain.
         */
        private fun isDescendantOf(block: RichBlock, ancestor: RichDetailsBlock): Boolean {
            var parent: RichDetailsBlock? = block.parentDetails
            while (parent != null) {
                if (parent === ancestor) return true
                parent = parent.parentDetails
            }
            return false
        }

        /**
         * Every returned kind fits in the low 4 bits that formatText masks with 0xf. Both
         * blockquote forms share kind 9, and non-text blocks give 0.
         */
        private fun getBlockTextFlag(text: TL_iv.PageBlock?): Int {
            if (text is TL_iv.pageBlockHeading1) return 1
            if (text is TL_iv.pageBlockHeading2) return 2
            if (text is TL_iv.pageBlockHeading3) return 3
            if (text is TL_iv.pageBlockHeading4) return 4
            if (text is TL_iv.pageBlockHeading5) return 5
            if (text is TL_iv.pageBlockHeading6) return 6
            if (text is TL_iv.pageBlockBlockquote) return 9
            if (text is TL_iv.pageBlockBlockquoteBlocks) return 9
            if (text is TL_iv.pageBlockPullquote) return 12
            if (text is TL_iv.pageBlockFooter) return 7
            return 0
        }
    }

}
