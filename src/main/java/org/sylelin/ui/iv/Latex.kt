/*
 * Turns formula source into a fixed bitmap plus the metrics a text layout needs to place it.
 * render sets up jlatexmath once, then builds a white drawable at the requested size and draws it
 * at its intrinsic size. Any failure, from parsing to drawing, is logged and gives null, as do a
 * blank source and a size of 0 or less.
 */
package org.sylelin.ui.iv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import ru.noties.jlatexmath.JLatexMathAndroid
import ru.noties.jlatexmath.JLatexMathDrawable

/**
 * A formula rendered by jlatexmath into an alpha bitmap (drawn in the paint's colour): its size and the depth
 * of its baseline below the bottom.
 */
class Latex private constructor(
    @JvmField val bitmap: Bitmap,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val depth: Int,
) {
    companion object {
        /**
         * Volatile, so once one thread sets the flag after init, other threads see it.
         */
        @Volatile
        private var initialized = false

        /**
         * Renders [source] at [size] px; [inline] formulas sit in a line of text, display ones get a
         * little room around them. Null when the source does not parse.
         */
        @JvmStatic
        fun render(source: String?, size: Int, inline: Boolean): Latex? {
            if (source.isNullOrBlank() || size <= 0) return null
            return try {
                if (!initialized) {
                    JLatexMathAndroid.init(ApplicationLoader.applicationContext)
                    initialized = true
                }
                // Display formulas get a quarter of the text size as padding; for example, 48 px
                // text gives 12 px.
                val padding = if (inline) 0 else size / 4
                val drawable = JLatexMathDrawable.builder(source)
                    .textSize(size.toFloat())
                    .color(Color.WHITE)
                    .padding(padding)
                    .build()
                val w = drawable.intrinsicWidth
                val h = drawable.intrinsicHeight
                // A formula that measures empty gives no bitmap.
                if (w <= 0 || h <= 0) return null
                // only the glyphs' coverage is kept: drawn with a paint, the formula takes the paint's colour
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8)
                drawable.setBounds(0, 0, w, h)
                drawable.draw(Canvas(bitmap))
                // The depth includes the padding, since the bitmap's bottom edge lies that much
                // lower than the formula's.
                Latex(bitmap, w, h, drawable.icon().iconDepth + padding)
            } catch (e: Throwable) {
                FileLog.e(e)
                null
            }
        }
    }
}
