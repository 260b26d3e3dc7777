/*
 * Draws a reply's accent. check or setSimpleColor picks the line colour and derives the band
 * colour from it. drawBackground then fills the rounded band, and drawLine paints a 3dp strip
 * clipped to that same shape. Both draw calls share one Path and the radii array, and only
 * drawBackground fills the radii. So drawBackground must run first in a frame for the line to
 * follow the band's corners.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme

/**
 * The coloured line at the left of a reply or quote and the tinted band behind it. The colour
 * follows the sender's peer colour, or the bubble's quote colour.
 */
class ReplyMessageLine(private val parentView: View?) {
    private var color = 0
    private var backgroundColor = 0
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    /**
     * Corner radii in the order Path.addRoundRect expects: x and y for top-left, top-right,
     * bottom-right, then bottom-left.
     */
    private val radii = FloatArray(8)

    fun getColor(): Int = color

    /**
     * Picks the colour for a quote in [messageObject]: the peer colour of the forward origin or the
     * sender when they have one, else the quote colour of an outgoing or incoming bubble.
     */
    fun check(messageObject: MessageObject?, fromUser: TLRPC.User?, fromChat: TLRPC.Chat?, resourcesProvider: Theme.ResourcesProvider?, type: Int) {
        val out = messageObject != null && messageObject.isOutOwner()
        // A user's colour wins over a chat's. The chat's colour is used only when there is no user
        // or the user has no colour.
        val peerColor = fromUser?.color ?: fromChat?.color
        // Outgoing bubbles never use a peer colour. An incoming one uses it only when bit 1 of its
        // flags is set.
        color = if (!out && peerColor != null && peerColor.flags and 1 != 0) {
            // floorMod keeps the index in 0..6 even for large or negative values. For example, 9
            // picks entry 2 and -1 picks entry 6.
            PEER_COLORS[Math.floorMod(peerColor.color, PEER_COLORS.size)]
        } else {
            Theme.getColor(if (out) Theme.key_chat_outReplyLine else Theme.key_chat_inReplyLine, resourcesProvider)
        }
        // The band is the chosen colour with its alpha scaled by 0.10.
        backgroundColor = Theme.multAlpha(color, 0.10f)
        parentView?.invalidate()
    }

    /** One colour for line and band; the band is lighter on a dark theme. */
    fun setSimpleColor(color: Int, dark: Boolean) {
        this.color = color
        // Unlike check, this does not invalidate the parent, so the caller has to trigger the
        // redraw.
        backgroundColor = Theme.multAlpha(color, if (dark) 0.12f else 0.10f)
    }

    /**
     * Fills [rect] with the band: [rLeft] rounds the left corners, [rTop] and [rBottom] the right
     * ones; [alpha] scales the band; with [hasQuote] or [hasIcon] room is left for them.
     */
    fun drawBackground(canvas: Canvas, rect: RectF, rLeft: Float, rTop: Float, rBottom: Float, alpha: Float, hasQuote: Boolean, hasIcon: Boolean) {
        backgroundPaint.color = Theme.multAlpha(backgroundColor, alpha)
        // The left radius is written to the top-left and bottom-left slots. rTop goes to top-right
        // and rBottom to bottom-right.
        radii[0] = rLeft; radii[1] = rLeft
        radii[2] = rTop; radii[3] = rTop
        radii[4] = rBottom; radii[5] = rBottom
        radii[6] = rLeft; radii[7] = rLeft
        path.rewind()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, backgroundPaint)
    }

    /** The 3dp line along the left edge of [rect]. */
    fun drawLine(canvas: Canvas, rect: RectF) {
        linePaint.color = color
        val w = AndroidUtilities.dp(3f).toFloat()
        canvas.save()
        path.rewind()
        // This reuses the radii from the last drawBackground call, so the strip's left corners are
        // rounded the same way as the band.
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.clipPath(path)
        canvas.drawRect(rect.left, rect.top, rect.left + w, rect.bottom, linePaint)
        canvas.restore()
    }

    private companion object {
        /** Red, orange, violet, green, cyan, blue, pink. */
        val PEER_COLORS = intArrayOf(
            0xffe5574f.toInt(), 0xfffa9a34.toInt(), 0xff9f67e5.toInt(), 0xff4fb64a.toInt(),
            0xff36b1c2.toInt(), 0xff3e8ee0.toInt(), 0xffe562a0.toInt(),
        )
    }
}
