/*
 * Gives static, Java-callable access to the optional gifts module for the star-gift message layout
 * and the card and ribbon drawables. Every method looks up GiftsFeature through facade() on each
 * call and forwards to it. When there is no module, creators return null, setters do nothing and
 * queries return false. Null views and messages are dropped here because the feature methods take
 * non-null arguments.
 */
package org.sylelin.modules.gifts

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import org.sylelin.messenger.MessageObject
import org.sylelin.modules.ModuleManager
import org.sylelin.ui.ActionBar.Theme

object Gifts {
    @JvmStatic
    fun facade(): GiftsFeature? =
        ModuleManager.facade("gifts", GiftsFeature::class.java)

    @JvmStatic
    fun createStarGiftLayout(context: Context, currentAccount: Int, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createStarGiftLayout(context, currentAccount, resourcesProvider)

    @JvmStatic
    fun setStarGiftLayoutMessage(view: View?, messageObject: MessageObject?, animated: Boolean) {
        // Both must be present; if either is null, the method returns before the facade is looked
        // up.
        if (view == null || messageObject == null) return
        facade()?.setStarGiftLayoutMessage(view, messageObject, animated)
    }

    @JvmStatic
    fun attachStarGiftLayout(view: View?) {
        if (view != null) facade()?.attachStarGiftLayout(view)
    }

    @JvmStatic
    fun detachStarGiftLayout(view: View?) {
        if (view != null) facade()?.detachStarGiftLayout(view)
    }

    /**
     * The == true check turns a missing module into false, so the touch is reported as not
     * handled.
     */
    @JvmStatic
    fun onStarGiftLayoutTouch(view: View?, x: Float, y: Float, event: MotionEvent): Boolean =
        view != null && facade()?.onStarGiftLayoutTouch(view, x, y, event) == true

    @JvmStatic
    fun hasStarGiftLayoutContent(view: View?): Boolean =
        view != null && facade()?.hasStarGiftLayoutContent(view) == true

    @JvmStatic
    fun createCardBackground(
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
        radiusDp: Float
    ): Drawable? = facade()?.createCardBackground(context, resourcesProvider, radiusDp)

    @JvmStatic
    fun createRibbonDrawable(context: Context): Drawable? = facade()?.createRibbonDrawable(context)
}
