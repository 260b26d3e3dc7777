/*
 * Shows a picked image full screen and, when Done is tapped, passes the whole bitmap or its
 * centred square to the delegate, then closes. createView loads the bitmap from the "photoUri"
 * argument once and keeps it in a field that cropped reads later.
 */
package org.sylelin.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/**
 * Crop screen for a picked photo (argument "photoUri"): shows the image and, on Done, hands the centred
 * square of it ("freeform" false) or the whole image to the [PhotoEditActivityDelegate].
 */
class PhotoCropActivity(args: android.os.Bundle?) : BaseFragment(args) {

    fun interface PhotoEditActivityDelegate {
        fun didFinishEdit(bitmap: Bitmap?)
    }

    /**
     * Called at most once, because Done clears it right after the call.
     */
    private var delegate: PhotoEditActivityDelegate? = null
    private var bitmap: Bitmap? = null

    fun setDelegate(delegate: PhotoEditActivityDelegate?) {
        this.delegate = delegate
    }

    override fun createView(context: Context): View {
        @Suppress("DEPRECATION")
        val uri = arguments?.getParcelable<Uri>("photoUri")
        // A missing uri or an unreadable image leaves the bitmap null. The screen then shows no
        // image, and Done passes null.
        bitmap = uri?.let { load(context, it) }
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(R.string.HeliCropTitle))
        actionBar?.createMenu()?.addItem(DONE, LocaleController.getString(R.string.HeliCropDone))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Any other item id closes the screen without calling the delegate.
                if (id == DONE) {
                    delegate?.didFinishEdit(cropped())
                    delegate = null
                }
                finishFragment()
            }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
        root.addView(ImageView(context).apply {
            // The preview fills the screen and may cut off the edges. What is returned is decided
            // by cropped, not by this view.
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageBitmap(bitmap)
        }, LayoutHelper.createFrameMatchParent())
        fragmentView = root
        return root
    }

    private fun cropped(): Bitmap? {
        val src = bitmap ?: return null
        // Only an explicit false crops. With no arguments or no such key, the whole bitmap is
        // returned.
        if (arguments?.getBoolean("freeform", true) != false) return src
        val edge = minOf(src.width, src.height)
        // Example: a 4000 x 3000 image gives edge 3000 and offset (500, 0), which is the middle
        // 3000 x 3000 square.
        return Bitmap.createBitmap(src, (src.width - edge) / 2, (src.height - edge) / 2, edge, edge)
    }

    private fun load(context: Context, uri: Uri): Bitmap? = try {
        // A null stream or undecodable data gives null. Any exception thrown is logged and also
        // gives null.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        FileLog.e(e)
        null
    }

    private companion object {
        const val DONE = 1
    }
}
