/*
 * A focusable FrameLayout over the activity. It copies each inset pass's system-window insets into
 * viewer.insets and turns a back-key release into closePhoto.
 */
package org.sylelin.ui.photoviewer

import android.content.Context
import android.view.KeyEvent
import android.view.WindowInsets
import android.widget.FrameLayout
import org.sylelin.ui.PhotoViewer

/** The viewer's own window over the activity: it keeps the system bars' insets for the viewer and closes it on back. */
class PhotoViewerWindowView(context: Context, private val viewer: PhotoViewer) : FrameLayout(context) {
    init {
        // Without focus, key events are not dispatched to this view.
        isFocusable = true
    }

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        viewer.insets.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        return super.onApplyWindowInsets(insets)
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        // Acts on the release only: the press goes through normal dispatch, while the release is
        // consumed before the input method sees it.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            viewer.closePhoto(true, false)
            return true
        }
        return super.dispatchKeyEventPreIme(event)
    }
}
