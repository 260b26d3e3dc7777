package org.sylelin.ui.channeladminlog

import android.graphics.Canvas
import android.graphics.RectF
import android.os.Build
import android.view.View
import androidx.core.math.MathUtils
import me.vkryl.core.BitwiseUtils
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.utils.OnPostDrawView
import org.sylelin.messenger.utils.RectFMergeBounding
import org.sylelin.ui.ChannelAdminLogActivity
import org.sylelin.ui.Components.blur3.capture.IBlur3Capture
import org.sylelin.ui.NullCheckReporter
import kotlin.math.max
import kotlin.math.min

/**
 * Glass blur bookkeeping for {@link ChannelAdminLogActivity}.
 *
 * <p>Collects the visible blurred areas, feeds them to the host's
 * {@code scrollableViewNoiseSuppressor} and invalidates the glass sources and every
 * glass-attached view. When the host has no noise suppressor (or below API 31) the
 * invalidation methods do nothing.
 */
class AdminLogBlur(private val host: ChannelAdminLogActivity) {

    private var glassDrawablesPositionsCount = 0

    /** View that receives the pending invalidation flags. */
    var invalidateBlurredSourcesView: OnPostDrawView? = null

    private val glassDrawablesPositions: ArrayList<RectF> = ArrayList()
    private val glassDrawablesPositionsMerged: ArrayList<RectF> = ArrayList()
    private val tmpViewRectF = RectF()

    /**
     * Capture source: the content view draws its list into the capturing canvas.
     */
    private val blurCapture = IBlur3Capture { canvas: Canvas, rect: RectF ->
        val contentView = host.contentView
        if (contentView != null) {
            contentView.drawList(canvas, rect)
        } else {
            NullCheckReporter.report("contentView is null (Java: NPE in contentView::drawList)")
        }
    }

    /**
     * Requests a re-merge of the visible blurred positions.
     */
    fun invalidateMergedVisibleBlurredPositionsAndSourcesPositions() {
        // 2 = positions flag
        invalidateMergedVisibleBlurredPositionsAndSources(2)
    }

    /** Forwards [flags] to [invalidateBlurredSourcesView] while blur is active. */
    fun invalidateMergedVisibleBlurredPositionsAndSources(flags: Int) {
        // Only relevant on API 31+ with a noise suppressor in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || host.scrollableViewNoiseSuppressor == null) return
        val invalidate = invalidateBlurredSourcesView
        if (invalidate != null) {
            invalidate.invalidate(flags)
        } else {
            NullCheckReporter.report("invalidateBlurredSourcesView is null (Java: NPE)")
        }
    }

    /**
     * Applies the given flags: flag 2 re-merges the blurred positions into the render nodes,
     * then the result render nodes are refreshed and the glass consumers redrawn.
     */
    fun invalidateMergedVisibleBlurredPositionsAndSourcesImpl(flags: Int) {
        val noiseSuppressor = this.host.scrollableViewNoiseSuppressor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && noiseSuppressor != null) {
            if (BitwiseUtils.hasFlag(flags, 4)) {
                // the capture flag needs no extra work here
            }
            if (BitwiseUtils.hasFlag(flags, 2)) {
                // The stored count must match what was written to the merged list, since
                // setupRenderNodes reads only that many entries.
                glassDrawablesPositionsCount =
                    getMergedVisibleBlurredPositions(glassDrawablesPositionsMerged)
                noiseSuppressor.setupRenderNodes(
                    this.glassDrawablesPositionsMerged, this.glassDrawablesPositionsCount
                )
            }

            val contentView = host.contentView
            if (contentView != null) {
                val captured = noiseSuppressor.invalidateResultRenderNodes(
                    this.blurCapture, contentView.width, contentView.height
                )
                // Glass sources and attached views are redrawn only when the result render nodes
                // actually recaptured.
                if (captured) {
                    host.glassBackgroundSourceRenderNode?.invalidateDisplayListForDrawables()
                    host.glassBackgroundSourceFrostedRenderNode?.invalidateDisplayListForDrawables()

                    // Redraw the action bar over the refreshed backdrop.
                    host.actionBar?.invalidate()

                    invalidateAllGlassAttachedViews()
                }
            } else {
                NullCheckReporter.report("contentView is null (Java: NPE)")
            }
        }
    }

    /**
     * Collects and merges all visible areas where glass backgrounds must be captured.
     * @return The number of merged position rects.
     */
    private fun getMergedVisibleBlurredPositions(outMergedPositions: MutableList<RectF>): Int {
        // Collect the visible blurred areas, then merge the overlapping ones.
        val visibleCount = getVisibleBlurredPositions(this.glassDrawablesPositions)

        // Only the first visibleCount entries are current; stale rects past that index from
        // earlier frames are ignored.
        val mergedCount = RectFMergeBounding.mergeOverlapping(
            this.glassDrawablesPositions, visibleCount, outMergedPositions
        )

        val contentView = host.contentView
        if (contentView != null) {
            val width = contentView.measuredWidth
            val containerView = host.chatListView
            if (containerView != null) {
                // Clamp each merged rect horizontally to the content width
                // and vertically to the bounds of the list.
                for (i in 0 until mergedCount) {
                    val full = outMergedPositions[i]
                    full.left = MathUtils.clamp(full.left, 0f, width.toFloat())
                    // Top and bottom are limited to the list's visible span in content
                    // coordinates, so blur never extends past the list.
                    full.top = max(containerView.y, full.top)
                    full.right = MathUtils.clamp(full.right, 0f, width.toFloat())
                    full.bottom = min(containerView.y + containerView.measuredHeight, full.bottom)
                }
                return mergedCount
            } else {
                NullCheckReporter.report("chatListView is null (Java: NPE)")
                // Returning 0 leaves setupRenderNodes with no rects rather than stale ones.
                return 0
            }
        } else {
            NullCheckReporter.report("contentView is null (Java: NPE)")
            return 0
        }
    }

    /** Collects all active cached positions of glass-effect consumers. */
    private fun getVisibleBlurredPositions(outPositions: MutableList<RectF>): Int {
        var count = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val frostedNode = this.host.glassBackgroundSourceFrostedRenderNode
            if (frostedNode != null) {
                // The first rect is reused for the area above the list content.
                val statusRect: RectF
                // The list is reused between frames, so slot 0 is allocated only on the first pass
                // and then overwritten in place.
                if (outPositions.isEmpty()) {
                    statusRect = RectF()
                    outPositions.add(statusRect)
                } else {
                    statusRect = outPositions[0]
                }
                val contentView = host.contentView
                if (contentView == null) {
                    NullCheckReporter.report("contentView is null (Java: NPE)")
                    // Bailing out here drops any frosted or glass positions for this pass, so
                    // nothing is captured.
                    return 0
                }

                // Full width from Y=0 to Y=chatListView.paddingTop + chatListView.y
                val chatList = this.host.chatListView
                if (chatList == null) {
                    NullCheckReporter.report("chatListView is null (Java: NPE)")
                    return 0
                }

                statusRect.set(0f, 0f, contentView.measuredWidth.toFloat(), chatList.paddingTop + chatList.y)
                // A negative inset grows the rect by 45dp above and below, so content scrolling
                // under the header edge is still captured.
                statusRect.inset(0f, -AndroidUtilities.dp(45).toFloat())

                // Slot 0 is the status rect, so frosted positions are written from index 1 and the
                // count includes that rect.
                count += 1 + frostedNode.getVisiblePositions(
                    outPositions, 1, AndroidUtilities.dp(48)
                )
            }
            val glassNode = this.host.glassBackgroundSourceRenderNode
            if (glassNode != null) {
                // Glass positions are appended after whatever the frosted node wrote, starting at
                // the current count.
                count += glassNode.getVisiblePositions(
                    outPositions, count, AndroidUtilities.dp(8)
                )
            }
        }
        return count
    }

    /** Forces redraw across the whole hierarchy to reflect new glass positions. */
    fun invalidateAllGlassAttachedViews() {
        val contentView = host.contentView
        if (contentView != null) {
            contentView.invalidate()
            // The content view is invalidated first so the backdrop the glass views sample is
            // refreshed too.
            for (view in this.host.glassAttachedViews) {
                view.invalidate()
            }
        } else {
            NullCheckReporter.report("contentView is null (Java: NPE)")
        }
    }

    /**
     * @return {@code true} if the view, offset by the list's y position, does not
     * intersect {@code rectInAdapterSpace}.
     */
    fun quickRejectChild(view: View?, rectInAdapterSpace: RectF?): Boolean {
        // Missing input counts as not rejected, so the caller keeps drawing the child.
        if (rectInAdapterSpace == null || this.host.chatListView == null || view == null) return false

        val containerView = this.host.chatListView
        if (containerView != null) {
            // View bounds in the content view's coordinates.
            tmpViewRectF.set(
                view.x,
                view.y + containerView.y,
                view.x + view.width,
                view.y + containerView.y + view.height
            )
            // Quick reject those that are definitely out of bounds.
            return !tmpViewRectF.intersect(rectInAdapterSpace)
        } else {
            NullCheckReporter.report("unreachable: null checked above")
            return false
        }
    }

    companion object
}
