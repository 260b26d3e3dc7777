/*
 * Draws a placeholder circle whose colour is chosen from the document id, one drawable per custom
 * emoji. A per-account map in the companion stores documents handed to `remember`, and
 * `findDocument` reads them; every access locks on that map. `SwapAnimatedEmojiDrawable` is a slot
 * that holds one inner drawable and forwards bounds, drawing, alpha and colour filter to it. It
 * reports its view to an inner `AnimatedEmojiDrawable` through `addView`/`removeView`, but only
 * between `attach` and `detach`.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.tgnet.TLRPC

/**
 * One custom emoji, by its document id. There is no emoji renderer here, so it draws a plain
 * placeholder: a round mark whose colour follows the document id, so different emoji are told apart.
 * Documents the app has seen (a span or drawable made from one) are kept per account for [findDocument].
 */
open class AnimatedEmojiDrawable(
    @JvmField val currentAccount: Int,
    @JvmField val cacheType: Int,
    @JvmField val documentId: Long,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The double modulo maps negative ids into range: for id -7 and 6 colours, -7 % 6 = -1, +6
        // = 5, and 5 % 6 = 5. The alpha byte is forced to opaque.
        color = 0xff000000.toInt() or (PALETTE[((documentId % PALETTE.size + PALETTE.size) % PALETTE.size).toInt()])
    }
    /**
     * A view count that never drops below zero; drawing does not read it.
     */
    private var attached = 0

    fun getDocument(): TLRPC.Document? = findDocument(currentAccount, documentId)

    fun addView(view: View?) { attached++ }
    fun removeView(view: View?) { attached = (attached - 1).coerceAtLeast(0) }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The radius is 85% of half the shorter side, so 40 by 30 bounds give 12.75.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), minOf(b.width(), b.height()) / 2f * 0.85f, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * A drawable slot whose emoji can be swapped ([set]) while views show it, e.g. an emoji status.
     * [attach]/[detach] follow the showing view's window.
     */
    open class SwapAnimatedEmojiDrawable(
        private var parentView: View?,
        private val size: Int,
        private val cacheType: Int,
    ) : Drawable() {
        private var drawable: Drawable? = null
        private var attached = false
        /**
         * The account is fixed when the slot is built, and every emoji created by `set` uses it.
         */
        private var currentAccount = org.sylelin.messenger.UserConfig.selectedAccount

        fun getDrawable(): Drawable? = drawable

        /** Shows the emoji with [documentId]; 0 clears the slot. */
        fun set(documentId: Long, animated: Boolean): Boolean {
            val current = drawable
            // The same id already shown returns false and changes nothing. Id 0 on an empty slot
            // still goes through the swap and returns true.
            if (current is AnimatedEmojiDrawable && current.documentId == documentId) return false
            set(if (documentId == 0L) null else AnimatedEmojiDrawable(currentAccount, cacheType, documentId), animated)
            return true
        }

        fun set(document: TLRPC.Document?, animated: Boolean): Boolean {
            // The document is stored before the swap, so `getDocument` on the new drawable can
            // find it.
            if (document != null) remember(currentAccount, document)
            return set(document?.id ?: 0L, animated)
        }

        fun set(drawable: Drawable?, animated: Boolean) {
            (this.drawable as? AnimatedEmojiDrawable)?.takeIf { attached }?.removeView(parentView)
            this.drawable = drawable
            // The inner drawable gets the slot's own callback, so its invalidations reach whatever
            // hosts the slot.
            drawable?.callback = callback
            (drawable as? AnimatedEmojiDrawable)?.takeIf { attached }?.addView(parentView)
            parentView?.invalidate()
            invalidateSelf()
        }

        fun attach() {
            // Repeated `attach` calls return early, so the view is counted at most once.
            if (attached) return
            attached = true
            (drawable as? AnimatedEmojiDrawable)?.addView(parentView)
        }

        fun detach() {
            if (!attached) return
            attached = false
            (drawable as? AnimatedEmojiDrawable)?.removeView(parentView)
        }

        override fun draw(canvas: Canvas) {
            val d = drawable ?: return
            // The inner drawable takes the slot's current bounds on every draw.
            d.bounds = bounds
            d.draw(canvas)
        }

        override fun getIntrinsicWidth(): Int = size
        override fun getIntrinsicHeight(): Int = size

        override fun setAlpha(alpha: Int) {
            drawable?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            drawable?.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    companion object {
        /** The cache type of emoji typed into the message field. */
        const val cacheTypeForEnterView = 0

        private val PALETTE = intArrayOf(0xf9a825, 0x43a047, 0x6d4c41, 0xe53935, 0x8e24aa, 0x00897b)
        /**
         * Maps account to document id to document, and is only used under its own lock.
         */
        private val documents = HashMap<Int, HashMap<Long, TLRPC.Document>>()

        /** The emoji document [documentId] if the app has seen it on [account], else null. */
        @JvmStatic
        fun findDocument(account: Int, documentId: Long): TLRPC.Document? = synchronized(documents) {
            documents[account]?.get(documentId)
        }

        @JvmStatic
        fun remember(account: Int, document: TLRPC.Document) {
            // A later document with the same id on the same account replaces the earlier one.
            synchronized(documents) { documents.getOrPut(account) { HashMap() }[document.id] = document }
        }
    }
}
