package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * View that draws the themed service (chat action) background as a rounded rectangle
 * behind its children, using the wallpaper service shader.
 */
class ChatOverlayZoneCreateOverlayProgressView2Closure(context: Context, private val zone: ChatOverlayZone) : View(context) {

    private val rect = RectF()

    override fun dispatchDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        // The shader matrix is set before drawing, so the wallpaper pattern lines up with this
        // view's current position.
        applyServiceShaderMatrix()
        // Corner radius is 18 dp on both axes. If the paint is null, the adapter reports it and no
        // background is drawn.
        zone.host.getThemedPaint("paintChatActionBackground")?.let { canvas.drawRoundRect(rect, AndroidUtilities.dp(18).toFloat(), AndroidUtilities.dp(18).toFloat(), it) }
        // A theme delegate takes priority. Only when it is absent does the global Theme decide
        // whether a gradient service is in use.
        val hasGradient = zone.host.getThemeDelegate()?.hasGradientService()
            ?: Theme.hasGradientService()
        // With gradient services, a darken layer is drawn over the base background, using the same
        // rect and radius.
        if (hasGradient) {
            zone.host.getThemedPaint("paintChatActionBackgroundDarken")?.let { canvas.drawRoundRect(rect, AndroidUtilities.dp(18).toFloat(), AndroidUtilities.dp(18).toFloat(), it) }
        }
        // The children are drawn after the background, so they appear on top of it.
        super.dispatchDraw(canvas)
    }

    /** Positions the service shader for this view's current size and location. */
    fun applyServiceShaderMatrix() {
        // The height and top come from the host's service geometry, not from this view's own
        // height and y. Only the width and x are this view's.
        applyServiceShaderMatrix(measuredWidth, zone.host.getServiceHeight(this), x, zone.host.getServiceTop(this))
    }

    private fun applyServiceShaderMatrix(viewWidth: Int, viewHeight: Int, offsetX: Float, offsetY: Float) {
        val delegate = zone.host.getThemeDelegate()
        if (delegate != null) {
            delegate.applyServiceShaderMatrix(viewWidth, viewHeight, offsetX, offsetY)
            return
        }
        Theme.applyServiceShaderMatrix(viewWidth, viewHeight, offsetX, offsetY)
    }
}
