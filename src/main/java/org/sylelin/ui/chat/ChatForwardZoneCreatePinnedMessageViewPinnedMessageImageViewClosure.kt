/*
 * A pinned-message thumbnail that, when the image has blur, draws an animated spoiler effect over
 * itself. The effect is clipped to the same rounded corners the image receiver uses.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import androidx.core.graphics.ColorUtils
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.spoilers.SpoilerEffect

class ChatForwardZoneCreatePinnedMessageViewPinnedMessageImageViewClosure(context: Context) : BackupImageView(context) {
    private val spoilerEffect = SpoilerEffect()
    private val path = Path()
    private val radii = FloatArray(8)
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hasBlur) {
            // The save and restore bracket the clip, so drawing after this method is not clipped.
            canvas.save()
            // rectTmp is a shared scratch rect. It is filled and used only within this block.
            val r: RectF = AndroidUtilities.rectTmp
            r.set(0f, 0f, width.toFloat(), height.toFloat())
            // The four roundRadius entries are expanded into eight x/y pairs in the corner order
            // Path.addRoundRect expects, so each corner is circular. For example, roundRadius
            // [4,4,0,0] gives radii [4,4,4,4,0,0,0,0].
            val realLeftRadius = imageReceiver.roundRadius[0]
            val realTopRadius = imageReceiver.roundRadius[1]
            val realRightRadius = imageReceiver.roundRadius[2]
            val realBottomRadius = imageReceiver.roundRadius[3]

            radii[0] = realLeftRadius.toFloat()
            radii[1] = realLeftRadius.toFloat()
            radii[2] = realTopRadius.toFloat()
            radii[3] = realTopRadius.toFloat()
            radii[4] = realRightRadius.toFloat()
            radii[5] = realRightRadius.toFloat()
            radii[6] = realBottomRadius.toFloat()
            radii[7] = realBottomRadius.toFloat()

            // The path and radii array are reused on every frame, so rewind clears the previous
            // outline first.
            path.rewind()
            path.addRoundRect(r, radii, Path.Direction.CW)
            canvas.clipPath(path)
            // -0x1 is opaque white, and 82 out of 255 sets it to roughly 32% alpha.
            spoilerEffect.setColor(ColorUtils.setAlphaComponent(-0x1, 82))
            spoilerEffect.setBounds(0, 0, width, height)
            spoilerEffect.draw(canvas)
            canvas.restore()
            // Requesting another draw on every blurred frame keeps the spoiler animation running.
            invalidate()
        }
    }

}
