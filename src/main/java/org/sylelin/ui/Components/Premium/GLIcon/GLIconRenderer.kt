package org.sylelin.ui.Components.Premium.GLIcon

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the premium screen's icon on a GL surface: a flat backdrop in the current colour, turned by
 * the two angles the debug settings tune.
 */
class GLIconRenderer : GLSurfaceView.Renderer {
    @JvmField var angleX = 0f
    @JvmField var angleY = 0f
    @JvmField var color = 0xff7b6cf0.toInt()

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {}

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        val shade = 1f - (kotlin.math.abs(angleX) + kotlin.math.abs(angleY)) / 720f
        GLES20.glClearColor((color shr 16 and 0xff) / 255f * shade, (color shr 8 and 0xff) / 255f * shade, (color and 0xff) / 255f * shade, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}
