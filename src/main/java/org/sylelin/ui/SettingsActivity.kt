package org.sylelin.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/** The messenger's settings screen; the Heli pages use its icon tile. */
open class SettingsActivity {

    class SettingCell {
        /** The rounded square behind a settings icon, filled with a top-to-bottom gradient. */
        class Background : Drawable() {
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            private val rect = RectF()
            private var top = 0
            private var bottom = 0

            fun setColor(top: Int, bottom: Int) {
                this.top = top
                this.bottom = bottom
                invalidateSelf()
            }

            override fun draw(canvas: Canvas) {
                rect.set(bounds)
                paint.shader = LinearGradient(0f, rect.top, 0f, rect.bottom, top, bottom, Shader.TileMode.CLAMP)
                val r = rect.width() * 0.3f
                canvas.drawRoundRect(rect, r, r, paint)
            }

            override fun setAlpha(alpha: Int) {
                paint.alpha = alpha
            }

            override fun setColorFilter(colorFilter: ColorFilter?) {
                paint.colorFilter = colorFilter
            }

            @Deprecated("Deprecated in Java")
            override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        }
    }
}
