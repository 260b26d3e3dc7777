/*
 * Binds one theme colour key to the objects that show it. setColor writes the colour into Theme
 * and reads back what Theme then holds. It pushes that value onto the paints and drawables, and,
 * chosen by the flag bits, onto the view. It then invalidates the view and calls the delegate
 * last, so the delegate always sees every target already recoloured.
 */
package org.sylelin.ui.ActionBar

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

/**
 * Which colour key a view (or paint, or drawable) takes, and how: [setColor] applies the colour the
 * way [changeFlags] says and then calls the delegate.
 */
class ThemeDescription(
    private val viewToInvalidate: Any?,
    private val changeFlags: Int,
    private val listClasses: Array<Class<*>>?,
    private val listClassesFieldName: Array<String>?,
    private val paintToUpdate: Array<Paint>?,
    private val drawablesToUpdate: Array<Drawable>?,
    private val delegate: ThemeDescriptionDelegate?,
    @JvmField val key: Int,
) {
    /**
     * The shorter constructor leaves listClassesFieldName null; listClasses alone still decides
     * whether the direct view branch in setColor runs.
     */
    constructor(
        view: Any?, flags: Int, classes: Array<Class<*>>?, paint: Array<Paint>?,
        drawables: Array<Drawable>?, delegate: ThemeDescriptionDelegate?, key: Int,
    ) : this(view, flags, classes, null, paint, drawables, delegate, key)

    /** Called after the colour has been applied. */
    fun interface ThemeDescriptionDelegate {
        fun didSetColor()
    }

    fun getCurrentKey(): Int = key

    fun getSetColor(): Int = Theme.getColor(key)

    /** Puts [color] into the theme and onto the view, paints and drawables this entry names. */
    fun setColor(color: Int, useDefault: Boolean) {
        Theme.setColor(key, color, useDefault)
        // The value is read back instead of reusing the argument, so the targets get exactly what
        // Theme holds after the write.
        val value = Theme.getColor(key)
        paintToUpdate?.forEach { it.color = value }
        drawablesToUpdate?.forEach { it.colorFilter = PorterDuffColorFilter(value, PorterDuff.Mode.SRC_IN) }
        val view = viewToInvalidate
        // A non-null listClasses skips the direct view branch; the paints, drawables, invalidate
        // and delegate still apply.
        if (listClasses == null) {
            // The branches are tested in order and only the first match runs, so flags 64 or 1 on
            // an ActionBar set only the items colour, never the background.
            when {
                changeFlags and FLAG_AB_ITEMSCOLOR != 0 && view is ActionBar -> view.setItemsColor(value, false)
                changeFlags and FLAG_AB_TITLECOLOR != 0 && view is ActionBar -> view.setTitleColor(value)
                changeFlags and FLAG_BACKGROUND != 0 && view is android.view.View -> view.setBackgroundColor(value)
                changeFlags and FLAG_TEXTCOLOR != 0 && view is TextView -> view.setTextColor(value)
                changeFlags and FLAG_HINTTEXTCOLOR != 0 && view is TextView -> view.setHintTextColor(value)
                changeFlags and FLAG_IMAGECOLOR != 0 && view is ImageView ->
                    view.colorFilter = PorterDuffColorFilter(value, PorterDuff.Mode.SRC_IN)
            }
        }
        (view as? android.view.View)?.invalidate()
        delegate?.didSetColor()
    }

    companion object {
        const val FLAG_BACKGROUND = 1
        const val FLAG_LINKCOLOR = 2
        const val FLAG_TEXTCOLOR = 4
        const val FLAG_IMAGECOLOR = 8
        const val FLAG_CELLBACKGROUNDCOLOR = 16
        const val FLAG_BACKGROUNDFILTER = 32
        const val FLAG_AB_ITEMSCOLOR = 64
        const val FLAG_AB_TITLECOLOR = 128
        const val FLAG_AB_SELECTORCOLOR = 256
        const val FLAG_HINTTEXTCOLOR = 1 shl 12
        const val FLAG_SELECTOR = 1 shl 13
        const val FLAG_DRAWABLESELECTEDSTATE = 1 shl 16
    }
}
