package org.sylelin.messenger

import android.graphics.Bitmap
import android.graphics.ColorMatrixColorFilter
import android.text.StaticLayout
import android.view.View
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.RichTextBaseText
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Components.RadialProgress2
import org.sylelin.ui.Components.TextStyleSpan
import org.sylelin.ui.iv.RichTextStyle

open class RichMessageLayout(
    @JvmField val currentAccount: Int,
) {
    companion object {
        private fun getBlockAccessibilityLabel(block: TL_iv.PageBlock?): Int {
            if (block is TL_iv.pageBlockHeading1) {
                return R.string.ArticleHeading1
            }
            if (block is TL_iv.pageBlockHeading2) {
                return R.string.ArticleHeading2
            }
            if (block is TL_iv.pageBlockHeading3) {
                return R.string.ArticleHeading3
            }
            if (block is TL_iv.pageBlockHeading4) {
                return R.string.ArticleHeading4
            }
            if (block is TL_iv.pageBlockHeading5) {
                return R.string.ArticleHeading5
            }
            if (block is TL_iv.pageBlockHeading6) {
                return R.string.ArticleHeading6
            }
            if (block is TL_iv.pageBlockFooter) {
                return R.string.ArticleFooter
            }
            // Zero means the block has no accessibility label.
            return 0
        }

        private fun getTextStyleRun(flags: Int): TextStyleSpan.TextStyleRun {
            val run = TextStyleSpan.TextStyleRun()
            run.flags = flags
            return run
        }

        fun getString(text: TL_iv.RichText?): String {
            val builder = StringBuilder()
            getString(text, builder)
            return builder.toString()
        }

        /**
         * Text is appended depth-first in order. Null, or a diff whose new and old text are both
         * empty, appends nothing.
         */
        fun getString(text: TL_iv.RichText?, builder: StringBuilder) {
            if (text is TL_iv.textPlain) {
                builder.append(text.text)
                return
            }
            if (text is TL_iv.textDiff) {
                // Prefer the new text and fall back to the old one
                if (!RichTextStyle.isEmpty(text.text)) {
                    getString(text.text, builder)
                    return
                }
                if (!RichTextStyle.isEmpty(text.old_text)) {
                    getString(text.old_text, builder)
                    return
                }
            } else if (text is TL_iv.textConcat) {
                val size = text.texts.size
                for (i in 0 until size) {
                    getString(text.texts[i], builder)
                }
            } else if (text != null) {
                val baseText = RichTextBaseText.getBaseText(text)
                if (baseText != null) {
                    getString(baseText, builder)
                }
            }
        }

        // Arranges media of the given aspect ratios into a grid; widths are in units of 1000,
        // heights are fractions of a 814 unit tall area.
        fun computeGrouped(aspectRatios: FloatArray): Array<MessageObject.GroupedMessagePosition> {
            val count = aspectRatios.size
            val positions = Array(count) { MessageObject.GroupedMessagePosition() }
            if (count == 0) {
                return positions
            }
            val orientations = StringBuilder()
            var ratioSum = 0f
            var forceCalc = false
            for (index in 0 until count) {
                var ratio = aspectRatios[index]
                // A zero or negative ratio is treated as square, because later steps divide 1000
                // and 500 by it.
                if (ratio <= 0f) {
                    ratio = 1f
                }
                positions[index].aspectRatio = ratio
                if (ratio > 1.2f) {
                    orientations.append("w")
                } else if (ratio < 0.8f) {
                    orientations.append("n")
                } else {
                    orientations.append("q")
                }
                ratioSum += ratio
                // Any item wider than 2:1 skips the fixed layouts for 2 to 4 items and goes to the
                // row search.
                if (ratio > 2f) {
                    forceCalc = true
                }
            }
            val averageAspectRatio = ratioSum / count
            val minHeight = AndroidUtilities.dp(120)
            val displaySize = AndroidUtilities.displaySize
            // This converts 120dp into the 1000-unit width of the shorter screen side. For
            // example, at density 3 on a 1080px side, 360 / 1.08 gives 333.
            val minWidth = (AndroidUtilities.dp(120).toFloat() / (min(displaySize.x, displaySize.y) / 1000f)).toInt()
            val paddingsWidth = (AndroidUtilities.dp(40).toFloat() / (min(displaySize.x, displaySize.y) / 1000f)).toInt()
            // This is a pixel count divided by 814, used only as a floor on height fractions.
            val minRowHeight = AndroidUtilities.dp(100) / 814f

            if (count == 1) {
                val position = positions[0]
                // The height is capped at 407, half of 814, and the flags 15 set all four edges. A
                // 2:1 image gives 500, capped to 407, which is 0.5. A 4:1 image gives 250 / 814,
                // about 0.31.
                position.set(0, 0, 0, 0, 1000, Math.round(min(1000f / position.aspectRatio, 407f)) / 814f, 15)
                return positions
            }

            if (!forceCalc && (count == 2 || count == 3 || count == 4)) {
                when (count) {
                    2 -> {
                        val first = positions[0]
                        val second = positions[1]
                        val layout = orientations.toString()
                        if (layout == "ww" && averageAspectRatio > 1.7199017f) {
                            val firstRatio = first.aspectRatio
                            val secondRatio = second.aspectRatio
                            // This check is one-sided: only a first ratio that exceeds the second
                            // by less than 0.2 stacks the two.
                            if (firstRatio - secondRatio < 0.2f) {
                                val height = Math.round(min(1000f / firstRatio, min(1000f / secondRatio, 407f))) / 814f
                                first.set(0, 0, 0, 0, 1000, height, 7)
                                second.set(0, 0, 1, 1, 1000, height, 11)
                                return positions
                            }
                        }
                        if (layout != "ww" && layout != "qq") {
                            val firstRatio = first.aspectRatio
                            // This is the second item's share of the width at a common height, r2
                            // / (r1 + r2), never under 400. For example, ratios 0.5 and 1 give
                            // 667.
                            var secondWidth = max(400f,
                                Math.round(1000f / firstRatio / (1f / firstRatio + 1f / second.aspectRatio)).toFloat()).toInt()
                            var firstWidth = 1000 - secondWidth
                            // The first item is raised to minWidth by taking the shortfall from
                            // the second.
                            if (firstWidth < minWidth) {
                                secondWidth -= minWidth - firstWidth
                                firstWidth = minWidth
                            }
                            // Both items use the lower of their natural heights, so neither
                            // overflows its cell.
                            val height = min(814f,
                                Math.round(min(firstWidth / first.aspectRatio, secondWidth / second.aspectRatio)).toFloat()) / 814f
                            first.set(0, 0, 0, 0, firstWidth, height, 13)
                            second.set(1, 1, 0, 0, secondWidth, height, 14)
                        } else {
                            val height = Math.round(min(500f / first.aspectRatio,
                                min(500f / second.aspectRatio, 814f))) / 814f
                            first.set(0, 0, 0, 0, 500, height, 13)
                            second.set(1, 1, 0, 0, 500, height, 14)
                        }
                        return positions
                    }
                    3 -> {
                        val first = positions[0]
                        val second = positions[1]
                        val third = positions[2]
                        // A narrow first item fills the left column across both rows (height 1f).
                        // The other two stack on the right, with the third capped at 407 and the
                        // second taking the rest of 814.
                        if (orientations[0] == 'n') {
                            val secondRatio = second.aspectRatio
                            val thirdHeight = min(407f,
                                Math.round(secondRatio * 1000f / (third.aspectRatio + secondRatio)).toFloat())
                            val secondHeight = 814f - thirdHeight
                            val rightWidth = max(minWidth.toFloat(),
                                min(500f, Math.round(min(third.aspectRatio * thirdHeight, second.aspectRatio * secondHeight)).toFloat())).toInt()
                            // The first item's width is its natural width plus padding, but no
                            // more than what the right column leaves.
                            first.set(0, 0, 0, 1,
                                Math.round(min(first.aspectRatio * 814f + paddingsWidth, (1000 - rightWidth).toFloat())), 1f, 13)
                            second.set(1, 1, 0, 0, rightWidth, secondHeight / 814f, 6)
                            third.set(1, 1, 1, 1, rightWidth, thirdHeight / 814f, 10)
                        } else {
                            val firstHeight = Math.round(min(1000f / first.aspectRatio, 537.24005f)) / 814f
                            first.set(0, 1, 0, 0, 1000, firstHeight, 7)
                            val secondHeight = min(814f - firstHeight,
                                Math.round(min(500f / second.aspectRatio, 500f / third.aspectRatio)).toFloat()) / 814f
                            // The lower row never drops below minRowHeight.
                            val rowHeight = secondHeight.coerceAtLeast(minRowHeight)
                            second.set(0, 0, 1, 1, 500, rowHeight, 9)
                            third.set(1, 1, 1, 1, 500, rowHeight, 10)
                        }
                        return positions
                    }
                    else -> {
                        val first = positions[0]
                        val second = positions[1]
                        val third = positions[2]
                        val fourth = positions[3]
                        if (orientations[0] == 'w') {
                            val firstHeight = Math.round(min(1000f / first.aspectRatio, 537.24005f)) / 814f
                            first.set(0, 2, 0, 0, 1000, firstHeight, 7)
                            // This is the common height at which three items fill 1000 across. For
                            // example, three square items give 333.
                            val rowHeightUnits = Math.round(1000f
                                / (second.aspectRatio + third.aspectRatio + fourth.aspectRatio)).toFloat()
                            var secondWidth = max(minWidth.toFloat(), min(400f, second.aspectRatio * rowHeightUnits)).toInt()
                            // The fourth item is at least 330 wide and may exceed its natural
                            // width share.
                            var fourthWidth = max(max(minWidth.toFloat(), 330f), fourth.aspectRatio * rowHeightUnits).toInt()
                            var thirdWidth = 1000 - secondWidth - fourthWidth
                            // Below dp(58), the third item is raised to that value. The shortfall
                            // is split, with the odd unit taken from the fourth: a shortfall of 5
                            // takes 2 from the second and 3 from the fourth.
                            if (thirdWidth < AndroidUtilities.dp(58)) {
                                val diff = AndroidUtilities.dp(58) - thirdWidth
                                thirdWidth = AndroidUtilities.dp(58)
                                val half = diff / 2
                                secondWidth -= half
                                fourthWidth -= diff - half
                            }
                            val rowHeight = (min(814f - firstHeight, rowHeightUnits) / 814f).coerceAtLeast(minRowHeight)
                            second.set(0, 0, 1, 1, secondWidth, rowHeight, 9)
                            third.set(1, 1, 1, 1, thirdWidth, rowHeight, 8)
                            fourth.set(2, 2, 1, 1, fourthWidth, rowHeight, 10)
                        } else {
                            // This is the common width at which three items stacked on the right
                            // fill 814 in height.
                            val rightWidth = max(minWidth,
                                Math.round(814f / (1f / second.aspectRatio + 1f / third.aspectRatio
                                    + 1f / fourth.aspectRatio)))
                            // The second and third heights are at least minHeight over 814 and at
                            // most 0.33. The fourth takes what remains, so the column adds up to
                            // 1.
                            val secondHeight = min(0.33f, max(minHeight.toFloat(), rightWidth / second.aspectRatio) / 814f)
                            val thirdHeight = min(0.33f, max(minHeight.toFloat(), rightWidth / third.aspectRatio) / 814f)
                            val fourthHeight = 1f - secondHeight - thirdHeight
                            // The first item spans rows 0 to 2, and its height fraction adds up to
                            // 1.
                            first.set(0, 0, 0, 2,
                                Math.round(min(814f * first.aspectRatio + paddingsWidth, (1000 - rightWidth).toFloat())),
                                secondHeight + thirdHeight + fourthHeight, 13)
                            second.set(1, 1, 0, 0, rightWidth, secondHeight, 6)
                            third.set(1, 1, 1, 1, rightWidth, thirdHeight, 2)
                            fourth.set(1, 1, 2, 2, rightWidth, fourthHeight, 10)
                        }
                        return positions
                    }
                }
            }

            val croppedRatios = FloatArray(count)
            for (index in 0 until count) {
                val ratio = positions[index].aspectRatio
                // A mostly landscape set is widened to at least 1:1, otherwise narrowed to at most
                // 1:1. Both are then clamped to the range 0.66667 to 1.7.
                if (averageAspectRatio > 1.1f) {
                    croppedRatios[index] = max(1f, ratio)
                } else {
                    croppedRatios[index] = min(1f, ratio)
                }
                croppedRatios[index] = max(0.66667f, min(1.7f, croppedRatios[index]))
            }

            // Candidate splits into two, three and four rows with their row heights
            val attempts = ArrayList<IntArray>()
            val attemptHeights = ArrayList<FloatArray>()
            for (firstLine in 1 until count) {
                val secondLine = count - firstLine
                // Two-row splits need both rows at 3 or fewer items, so they exist only up to 6
                // items.
                if (firstLine <= 3 && secondLine <= 3) {
                    attempts.add(intArrayOf(firstLine, secondLine))
                    attemptHeights.add(floatArrayOf(multiHeight(croppedRatios, 0, firstLine, 1000),
                        multiHeight(croppedRatios, firstLine, count, 1000)))
                }
            }
            for (firstLine in 1 until count - 1) {
                val rest = count - firstLine
                for (secondLine in 1 until rest) {
                    val thirdLine = rest - secondLine
                    // The middle row may hold 4 items when the set is mostly portrait.
                    if (firstLine <= 3 && secondLine <= (if (averageAspectRatio < 0.85f) 4 else 3) && thirdLine <= 3) {
                        attempts.add(intArrayOf(firstLine, secondLine, thirdLine))
                        val firstHeight = multiHeight(croppedRatios, 0, firstLine, 1000)
                        val secondEnd = firstLine + secondLine
                        attemptHeights.add(floatArrayOf(firstHeight, multiHeight(croppedRatios, firstLine, secondEnd, 1000),
                            multiHeight(croppedRatios, secondEnd, count, 1000)))
                    }
                }
            }
            for (firstLine in 1 until count - 2) {
                val rest = count - firstLine
                for (secondLine in 1 until rest) {
                    val restAfterSecond = rest - secondLine
                    for (thirdLine in 1 until restAfterSecond) {
                        val fourthLine = restAfterSecond - thirdLine
                        if (firstLine <= 3 && secondLine <= 3 && thirdLine <= 3 && fourthLine <= 3) {
                            attempts.add(intArrayOf(firstLine, secondLine, thirdLine, fourthLine))
                            val firstHeight = multiHeight(croppedRatios, 0, firstLine, 1000)
                            val secondEnd = firstLine + secondLine
                            val secondHeight = multiHeight(croppedRatios, firstLine, secondEnd, 1000)
                            val thirdEnd = secondEnd + thirdLine
                            attemptHeights.add(floatArrayOf(firstHeight, secondHeight, multiHeight(croppedRatios, secondEnd, thirdEnd, 1000),
                                multiHeight(croppedRatios, thirdEnd, count, 1000)))
                        }
                    }
                }
            }

            val attemptCount = attempts.size
            var optimal = -1
            var optimalDiff = 0f
            for (index in 0 until attemptCount) {
                val heights = attemptHeights[index]
                val lineCounts = attempts[index]
                var minLineHeight = Float.MAX_VALUE
                var totalHeight = 0f
                for (height in heights) {
                    totalHeight += height
                    if (height < minLineHeight) {
                        minLineHeight = height
                    }
                }
                // The score is how far the summed row heights are from 1333.3334, before the
                // penalties below are applied.
                var diff = abs(totalHeight - 1333.3334f)
                if (lineCounts.size > 1) {
                    val firstCount = lineCounts[0]
                    val secondCount = lineCounts[1]
                    // Rows are expected not to shrink in item count going down, so a row holding
                    // more items than the row after it costs 20% more.
                    if (firstCount > secondCount || lineCounts.size > 2 && secondCount > lineCounts[2] ||
                        lineCounts.size > 3 && lineCounts[2] > lineCounts[3]
                    ) {
                        diff *= 1.2f
                    }
                }
                // A row shorter than minWidth costs 50% more. Together with the rule above, both
                // penalties can stack to 1.8 times.
                if (minLineHeight < minWidth) {
                    diff *= 1.5f
                }
                // The comparison is strict, so on a tied score the earlier attempt wins: two rows
                // before three, and three before four.
                if (optimal == -1 || diff < optimalDiff) {
                    optimal = index
                    optimalDiff = diff
                }
            }

            // No attempt exists only when count is 13 or more. The largest splits are 3+3, 3+4+3
            // and 3+3+3+3, so every item then gets its own full-width row at 0.4 height.
            if (optimal == -1) {
                for (index in 0 until count) {
                    positions[index].set(0, 0, index, index, 1000, 0.4f, 3)
                }
            } else {
                val lineCounts = attempts[optimal]
                val heights = attemptHeights[optimal]
                var index = 0
                for (row in lineCounts.indices) {
                    val lineCount = lineCounts[row]
                    val lineHeight = heights[row]
                    var lastInRow: MessageObject.GroupedMessagePosition? = null
                    var spaceLeft = 1000
                    for (column in 0 until lineCount) {
                        // Widths in a row add up to about 1000 before truncation, because
                        // lineHeight came from multiHeight with width 1000. Truncating leaves
                        // spaceLeft at a few units, never negative.
                        val width = (croppedRatios[index] * lineHeight).toInt()
                        spaceLeft -= width
                        val position = positions[index]
                        var flags = if (row == 0) 4 else 0
                        if (row == lineCounts.size - 1) {
                            flags = flags or 8
                        }
                        if (column == 0) {
                            flags = flags or 1
                        }
                        if (column == lineCount - 1) {
                            flags = flags or 2
                            lastInRow = position
                        }
                        // Arguments are first and last column, first and last row, width, height
                        // fraction and edge flags. The flags are 1 for the first column, 2 for the
                        // last, 4 for the top row and 8 for the bottom row.
                        position.set(column, column, row, row, width, max(minRowHeight, lineHeight / 814f), flags)
                        index++
                    }
                    // The last item of a row takes the width left over by rounding
                    if (lastInRow != null) {
                        // pw and spanSize grow together so the row still spans exactly 1000.
                        lastInRow.pw += spaceLeft
                        lastInRow.spanSize += spaceLeft
                    }
                }
            }
            return positions
        }

        /**
         * This is the row height that makes the items in start until end fill width side by side.
         * For example, ratios 1 and 1.5 give 1000 / 2.5 = 400. The 0.0001 floor keeps an empty or
         * zero range from dividing by zero.
         */
        private fun multiHeight(ratios: FloatArray, start: Int, end: Int, width: Int): Float {
            var sum = 0f
            for (i in start until end) {
                sum += ratios[i]
            }
            return width / max(0.0001f, sum)
        }

        // Maps rich text flags to TextStyleSpan flags
        private fun toTextStyleFlags(flags: Int): Int {
            // Only these eight rich text bits are mapped, and any other bit is dropped.
            var styleFlags = if ((flags and 0x10) != 0) 1 else 0
            if ((flags and 0x20) != 0) {
                styleFlags = styleFlags or 2
            }
            if ((flags and 0x40) != 0) {
                styleFlags = styleFlags or 0x10
            }
            if ((flags and 0x80) != 0) {
                styleFlags = styleFlags or 8
            }
            if ((flags and 0x100) != 0) {
                styleFlags = styleFlags or 4
            }
            if ((flags and 0x800) != 0) {
                styleFlags = styleFlags or 0x4000
            }
            if ((flags and 0x1000) != 0) {
                styleFlags = styleFlags or 0x8000
            }
            return if ((flags and 0x2000) != 0) styleFlags or 0x10000 else styleFlags
        }

        // Replaces the low four bits with blockFlags, unless blockFlags is zero
        fun setBlockFlags(flags: Int, blockFlags: Int): Int {
            if (blockFlags == 0) {
                return flags
            }
            // Kotlin infix calls run left to right, so the low bits are cleared before blockFlags
            // is ORed in. For example, 0x35 with 2 gives 0x32. Bits of blockFlags above 0xf are
            // kept as well.
            return flags and 0xf.inv() or blockFlags
        }
    }

    open class FoundLink {
        @JvmField var end: Int = 0
        @JvmField var layout: StaticLayout? = null
        @JvmField var originalWidth: Int = 0
        @JvmField var start: Int = 0
        @JvmField var x: Float = 0f
        @JvmField var y: Float = 0f
    }

    open class MediaCell : DownloadController.FileDownloadProgressListener {
        @JvmField var x: Int = 0
        @JvmField var y: Int = 0
        @JvmField var w: Int = 0
        @JvmField var h: Int = 0
        @JvmField val imageReceiver: ImageReceiver = ImageReceiver()
        @JvmField val blurImageReceiver: ImageReceiver = ImageReceiver()
        private var blurSource: Bitmap? = null
        @JvmField var autoDownload: Boolean = false
        private var mediaForced: Boolean = false

        private var buttonState: Int = -1
        private var buttonX: Int = 0
        private var buttonY: Int = 0
        private var buttonPressed: Boolean = false
        private var photoPressed: Boolean = false
        private var parentView: View? = null
        @JvmField var radialProgress: RadialProgress2? = null
        private val buttonSize: Int = AndroidUtilities.dp(48)
        private val spoilerReveal: SpoilerReveal = SpoilerReveal()

        @JvmField val root: RichMessageLayout
        @JvmField val pageBlock: TL_iv.PageBlock
        @JvmField val photo: TLRPC.Photo?
        @JvmField val sizeFull: TLRPC.PhotoSize?
        @JvmField val strippedSize: TLRPC.PhotoSize?
        @JvmField val document: TLRPC.Document?
        @JvmField val previewThumb: TLRPC.PhotoSize?
        @JvmField val strippedThumb: TLRPC.PhotoSize?
        @JvmField val isVideo: Boolean
        @JvmField val realVideo: Boolean
        @JvmField val aspectRatio: Float
        private val observerTag: Int

        /**
         * Cells are built only through forPageBlock.
         */
        private constructor(root: RichMessageLayout, pageBlock: TL_iv.pageBlockPhoto) {
            this.root = root
            this.pageBlock = pageBlock
            photo = root.getPhoto(pageBlock.photo_id)
            val closestPhotoSize: TLRPC.PhotoSize?
            if (photo != null) {
                // This picks the size closest to the device photo size, and the aspect ratio below
                // is taken from the same size.
                closestPhotoSize = FileLoader.getClosestPhotoSizeWithSize(photo.sizes, AndroidUtilities.getPhotoSize())
                sizeFull = closestPhotoSize
                strippedSize = FileLoader.getStrippedPhotoSize(photo.sizes)
            } else {
                sizeFull = null
                strippedSize = null
                closestPhotoSize = null
            }
            document = null
            previewThumb = null
            strippedThumb = null
            isVideo = false
            realVideo = false
            // A missing size or a zero height falls back to a square ratio instead of dividing by
            // zero.
            aspectRatio = if (closestPhotoSize != null && closestPhotoSize.h > 0) {
                closestPhotoSize.w.toFloat() / closestPhotoSize.h
            } else {
                1.0f
            }
            // Each cell gets its own observer tag for download progress callbacks.
            observerTag = DownloadController.getInstance(root.currentAccount).generateObserverTag()
            // Images load only while attached to a window.
            imageReceiver.setAllowLoadingOnAttachedOnly(true)
            blurImageReceiver.setAllowLoadingOnAttachedOnly(true)
        }

        companion object {
            private var fancyBlurFilter: ColorMatrixColorFilter? = null

            fun forPageBlock(layout: RichMessageLayout, block: TL_iv.PageBlock?): MediaCell? {
                // Any block other than a photo or a video yields null.
                return if (block is TL_iv.pageBlockPhoto) MediaCell(layout, block) else if (block is TL_iv.pageBlockVideo) MediaCell(layout, block) else null
            }
        }
    }
}
