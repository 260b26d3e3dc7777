/*
 * A frame holding one image view that fills it and centres its icon without scaling. Callers style
 * the frame and set the icon through imageView.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

/** A screen's round floating action button; [imageView] shows its icon. */
class FragmentFloatingButton(context: Context) : FrameLayout(context) {

    @JvmField val imageView: ImageView = ImageView(context)

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
