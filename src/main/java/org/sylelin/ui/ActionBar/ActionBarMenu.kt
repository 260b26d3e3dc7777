/*
 * Lays out menu items in a horizontal row, each tagged with its id so clicks, lookups and hiding
 * work by id. On measure, if an item with a sub-menu exists, the items that don't fit move into
 * that item's popup as overflow rows. When one item opens its search field, all other items are
 * hidden and later restored, and the bar is told to hide its title.
 */
package org.sylelin.ui.ActionBar

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import org.sylelin.messenger.AndroidUtilities

/** The row of items on the right of an [ActionBar]; a click on an item reports its id to the bar. */
open class ActionBarMenu(context: Context, @JvmField val parentActionBar: ActionBar?) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
    }

    fun addItem(id: Int, icon: Int): ActionBarMenuItem = addItem(id, icon, null)

    /**
     * An icon of 0 means no drawable, so the item is left blank.
     */
    fun addItem(id: Int, icon: Int, resourcesProvider: Theme.ResourcesProvider?): ActionBarMenuItem =
        addItem(id, if (icon != 0) context.getDrawable(icon) else null, null, resourcesProvider)

    fun addItem(id: Int, drawable: Drawable?): ActionBarMenuItem = addItem(id, drawable, null, null)

    fun addItem(id: Int, text: CharSequence?): ActionBarMenuItem = addItem(id, null, text, null)

    private fun addItem(id: Int, drawable: Drawable?, text: CharSequence?, resourcesProvider: Theme.ResourcesProvider?): ActionBarMenuItem {
        // New items take the bar's current items color, or the theme icon color when there is no
        // bar; a text item is made when text is given.
        val item = ActionBarMenuItem(context, this, 0, parentActionBar?.getItemsColor() ?: Theme.getColor(Theme.key_actionBarDefaultIcon, resourcesProvider), text != null, resourcesProvider)
        // The tag holds the id; getItem, the click handler and the overflow rows all read it back
        // as an Int.
        item.tag = id
        if (drawable != null) item.setIcon(drawable)
        if (text != null) item.setText(text)
        // Icon items are a fixed 48dp wide; text items wrap their text.
        addView(item, LayoutParams(if (text != null) LayoutParams.WRAP_CONTENT else AndroidUtilities.dp(48f), LayoutParams.MATCH_PARENT))
        return item
    }

    /**
     * An item of the menu that is added only once it is first shown: [setVisibility] to VISIBLE adds
     * it (with [icon] or [text]) to [menu]; until then nothing of it is in the bar.
     */
    class LazyItem(private val menu: ActionBarMenu, private val id: Int, private val icon: Int, private val text: CharSequence?) {
        private var view: ActionBarMenuItem? = null

        fun setVisibility(visibility: Int) {
            // Hiding an item that was never shown does nothing, so no view is created for it.
            if (view == null && visibility != View.VISIBLE) return
            // The item is made once; text wins over the icon when both are given.
            val item = view ?: (if (text != null) menu.addItem(id, text) else menu.addItem(id, icon)).also { view = it }
            item.visibility = visibility
        }

        /** The tag of the item once it is in the bar (a mode it stands for), else null. */
        fun getTag(): Any? = view?.tag
    }

    /**
     * Items that do not fit beside the back button and the title ([TITLE_ROOM]) go, in their order,
     * into the menu of the overflow item (the last item with a sub-menu) as rows.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The last child with a sub-menu is the overflow item; when there is none, or it is GONE,
        // nothing is moved.
        val overflow = (childCount - 1 downTo 0).map { getChildAt(it) }.firstOrNull { (it as? ActionBarMenuItem)?.hasSubMenu() == true } as ActionBarMenuItem?
        if (overflow != null && overflow.visibility != View.GONE) {
            // Room = width minus the title room and the overflow item's 48dp. E.g. at 360dp, 360 -
            // 268 = 92dp; with two 48dp icons the first fits (44dp left), and the second, with
            // every later visible item, goes to the overflow.
            var room = MeasureSpec.getSize(widthMeasureSpec) - AndroidUtilities.dp(TITLE_ROOM + 48f)
            var full = false
            for (i in 0 until childCount) {
                val item = getChildAt(i) as? ActionBarMenuItem ?: continue
                if (item === overflow) continue
                val natural = if (item.textView != null) LayoutParams.WRAP_CONTENT else AndroidUtilities.dp(48f)
                // The width is reset to its natural size on each pass, so items come back from the
                // overflow when room grows.
                item.layoutParams.width = natural
                if (item.visibility != View.GONE) {
                    item.measure(if (natural > 0) MeasureSpec.makeMeasureSpec(natural, MeasureSpec.EXACTLY) else MeasureSpec.UNSPECIFIED, heightMeasureSpec)
                    full = full || item.measuredWidth > room
                    // Once the row is full, every later item gets width 0 even if it would fit,
                    // which keeps the overflow in order.
                    if (!full) room -= item.measuredWidth else item.layoutParams.width = 0
                }
                // Also called for GONE items, as not shown, so their rows leave the popup.
                overflow.setOverflowRow(item, full && item.visibility != View.GONE)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /** Tells the action bar's listener that the item with [id] was clicked. */
    fun onItemClick(id: Int) {
        parentActionBar?.actionBarMenuOnItemClick?.onItemClick(id)
    }

    fun getItem(id: Int): ActionBarMenuItem? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // tag == id compares the boxed tag with the id by value.
            if (child is ActionBarMenuItem && child.tag == id) return child
        }
        return null
    }

    fun clearItems() = removeAllViews()

    fun hideItem(id: Int) { getItem(id)?.visibility = View.GONE }
    fun showItem(id: Int) { getItem(id)?.visibility = View.VISIBLE }

    internal fun setItemsColor(color: Int) {
        for (i in 0 until childCount) (getChildAt(i) as? ActionBarMenuItem)?.setIconColor(color)
    }

    internal fun closeSearchField(closeKeyboard: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Only search items are toggled; ActionBar calls this only while a field is open,
            // since toggling a closed one would open it.
            if (child is ActionBarMenuItem && child.isSearchField()) child.toggleSearch(closeKeyboard)
        }
    }

    /** Visibility each item had before the search field opened. */
    private val visibilityBeforeSearch = HashMap<View, Int>()

    /** Shows only the search field item while searching, and restores each item's earlier visibility otherwise. */
    internal fun onSearchToggled(searchItem: ActionBarMenuItem, open: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === searchItem) continue
            if (open) {
                // getOrPut keeps the first recorded visibility, so opening a second time does not
                // record GONE.
                visibilityBeforeSearch.getOrPut(child) { child.visibility }
                child.visibility = View.GONE
            } else {
                // Children that were not recorded (added during the search) become VISIBLE.
                child.visibility = visibilityBeforeSearch.remove(child) ?: View.VISIBLE
            }
        }
        // Cleared, so views removed from the menu are not held.
        if (!open) visibilityBeforeSearch.clear()
        parentActionBar?.onSearchFieldVisibilityChanged(open)
    }

    private companion object {
        /** The width, in dp, the bar keeps for its back button and the title beside the items. */
        const val TITLE_ROOM = 220f
    }
}
