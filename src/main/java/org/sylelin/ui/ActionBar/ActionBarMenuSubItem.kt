/*
 * Builds one popup menu row as a FrameLayout with an icon slot at the start and a single-line
 * text, both colored from Theme keys through the optional resourcesProvider. setTextAndIcon
 * chooses the drawable. When there is none it hides the icon and moves the text back to the
 * padding edge; otherwise it sets a 43dp text margin. The color setters replace the theme colors
 * read at construction, and setText changes only the words.
 */
package org.sylelin.ui.ActionBar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities

/** A row of a popup menu: icon and text. */
open class ActionBarMenuSubItem @JvmOverloads constructor(
    context: Context,
    needCheck: Boolean = false,
    top: Boolean = false,
    bottom: Boolean = false,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /**
     * Forwards with needCheck set to false.
     */
    constructor(context: Context, top: Boolean, bottom: Boolean, resourcesProvider: Theme.ResourcesProvider?) :
        this(context, false, top, bottom, resourcesProvider)

    /**
     * Long text stays on one line and ends in an ellipsis; its color is read from the theme once,
     * here.
     */
    @JvmField val textView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem, resourcesProvider))
    }
    @JvmField val imageView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
        // SRC_IN paints every opaque pixel of the icon in the theme color, so icons of any color
        // come out alike.
        colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultSubmenuItemIcon, resourcesProvider), PorterDuff.Mode.SRC_IN)
    }

    /**
     * The icon's 26dp slot and the text both start just inside the 18dp padding, so the text would
     * overlap a shown icon until setTextAndIcon sets its margin.
     */
    init {
        background = Theme.getSelectorDrawable(false)
        setPadding(AndroidUtilities.dp(18f), 0, AndroidUtilities.dp(18f), 0)
        addView(imageView, LayoutParams(AndroidUtilities.dp(26f), LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        minimumWidth = AndroidUtilities.dp(196f)
    }

    fun setTextAndIcon(text: CharSequence?, icon: Int) = setTextAndIcon(text, icon, null)

    fun setTextAndIcon(text: CharSequence?, icon: Int, iconDrawable: Drawable?) {
        textView.text = text
        // A given drawable wins over the resource id; with no drawable and id 0 the row has no
        // icon.
        val drawable = iconDrawable ?: if (icon != 0) context.getDrawable(icon) else null
        imageView.setImageDrawable(drawable)
        // With no icon the text margin is 0; with one it is 43dp, clearing the 26dp icon slot with
        // 17dp to spare.
        imageView.visibility = if (drawable == null) View.GONE else View.VISIBLE
        (textView.layoutParams as LayoutParams).leftMargin = if (drawable == null) 0 else AndroidUtilities.dp(43f)
    }

    /**
     * Leaves the icon, its visibility and the text margin as they were.
     */
    fun setText(text: CharSequence?) { textView.text = text }

    /** The second line under the text (for example the proxy's address), when the row has one. */
    @JvmField var subtextView: TextView? = null

    /**
     * Replaces both theme colors set at construction.
     */
    fun setColors(textColor: Int, iconColor: Int) {
        textView.setTextColor(textColor)
        imageView.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
    }

    fun setTextColor(color: Int) = textView.setTextColor(color)

    fun setIconColor(color: Int) { imageView.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
}
