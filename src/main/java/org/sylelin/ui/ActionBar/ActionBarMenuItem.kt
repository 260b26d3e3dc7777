/*
 * Builds one menu item as a FrameLayout that holds either an icon or a text label, chosen at
 * construction. A click opens or closes the item's search field if it has one; otherwise it
 * toggles the popup sub-menu if rows exist, and otherwise it reports the item's tag id to the
 * menu. The search field is added into the parent bar on opening and removed on closing, and
 * ActionBarMenu.onSearchToggled hides the other items meanwhile. Sub-menu rows, second pages and
 * overflow rows all live in one lazily made popup layout, keyed by id in subItems.
 */
package org.sylelin.ui.ActionBar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities

/**
 * One item of an [ActionBarMenu]: an icon or a word, optionally a search field that opens in the
 * bar, or a sub-menu of [ActionBarMenuSubItem]s shown in a popup.
 */
open class ActionBarMenuItem @JvmOverloads constructor(
    context: Context,
    private val parentMenu: ActionBarMenu?,
    backgroundColor: Int,
    private var iconColor: Int,
    text: Boolean = false,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /** Hears the search field of an item made with [setIsSearchField]. */
    open class ActionBarMenuItemSearchListener {
        open fun onSearchExpand() {}
        /**
         * Returning false keeps the field open and makes toggleSearch return false.
         */
        open fun canCollapseSearch(): Boolean = true
        open fun onSearchCollapse() {}
        open fun onTextChanged(editText: EditText?) {}
        open fun onSearchPressed(editText: EditText?) {}
        open fun onSearchFilterCleared(filterData: org.sylelin.ui.Adapters.FiltersView.MediaFilterData?) {}
        /** The caption before the field (a member searched by) may be cleared; [onCaptionCleared] hears it was. */
        open fun canClearCaption(): Boolean = true
        open fun onCaptionCleared() {}
        /** The clear button shows even with an empty field; with a caption, only when this says so. */
        open fun forceShowClear(): Boolean = false
        open fun showClearForCaption(): Boolean = true
    }

    @JvmField var iconView: ImageView? = null
    @JvmField var textView: TextView? = null
    private var searchField: EditText? = null
    private var listener: ActionBarMenuItemSearchListener? = null
    private var searchOpen = false
    private var popupLayout: ActionBarPopupWindow.ActionBarPopupWindowLayout? = null
    private var popupWindow: ActionBarPopupWindow? = null
    /**
     * Rows by id, in insertion order. While it is non-empty the item has a sub-menu, which decides
     * the click action and whether the item can be the overflow item.
     */
    private val subItems = LinkedHashMap<Int, View>()

    init {
        // A background color of 0 means none is set.
        if (backgroundColor != 0) setBackgroundColor(backgroundColor)
        if (text) {
            textView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                setTextColor(iconColor)
                gravity = Gravity.CENTER
                setPadding(AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f), 0)
            }
            addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        } else {
            iconView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER }
            addView(iconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // Search comes before the sub-menu, which comes before a plain click; a non-Int tag
        // reports 0.
        setOnClickListener {
            when {
                searchField != null -> toggleSearch(true)
                subItems.isNotEmpty() -> toggleSubMenu()
                else -> parentMenu?.onItemClick(tag as? Int ?: 0)
            }
        }
    }

    fun setIcon(resId: Int) = setIcon(context.getDrawable(resId))

    fun setIcon(drawable: Drawable?) {
        iconView?.setImageDrawable(drawable)
        // Reapplies the tint, so a newly set drawable takes the item's color.
        setIconColor(iconColor)
    }

    fun setIconColor(color: Int) {
        iconColor = color
        // SRC_IN paints the icon's opaque pixels fully in the color.
        iconView?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        textView?.setTextColor(color)
    }

    fun setText(value: CharSequence?) {
        textView?.text = value
    }

    fun hide() { visibility = View.GONE }
    fun show() { visibility = View.VISIBLE }

    /** Turns the item into a search field that replaces the title while open. */
    fun setIsSearchField(value: Boolean): ActionBarMenuItem {
        // Creates the field only once; passing false does not remove an existing one.
        if (value && searchField == null) {
            searchField = EditText(context).apply {
                setSingleLine(true)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                setTextColor(Theme.getColor(Theme.key_actionBarDefaultSearch, resourcesProvider))
                setHintTextColor(Theme.getColor(Theme.key_actionBarDefaultSearchPlaceholder, resourcesProvider))
                background = null
                visibility = View.GONE
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // Reported only while open, so the clearing setText in toggleSearch on
                        // close reaches no listener.
                        if (searchOpen) listener?.onTextChanged(this@apply)
                    }
                })
                // Every editor action, such as the keyboard's search key, is reported and consumed
                // by returning true.
                setOnEditorActionListener { v, _, _ ->
                    listener?.onSearchPressed(v as EditText)
                    true
                }
            }
        }
        return this
    }

    fun isSearchField(): Boolean = searchField != null

    /** While a search runs, the open search field says so (its hint gives way to an ellipsis). */
    fun setShowSearchProgress(show: Boolean) {
        val field = searchField ?: return
        // The tag stores the real hint and is saved only once, so a second show keeps the original
        // hint rather than the ellipsis.
        if (show) { if (field.tag == null) field.tag = field.hint; field.hint = "…" }
        else if (field.tag != null) { field.hint = field.tag as CharSequence?; field.tag = null }
    }

    fun getSearchField(): EditText? = searchField

    fun setActionBarMenuItemSearchListener(value: ActionBarMenuItemSearchListener?): ActionBarMenuItem {
        listener = value
        return this
    }

    fun setSearchFieldHint(hint: CharSequence?) {
        searchField?.hint = hint
    }

    /** The caption before the search field's text ("From: name"), shown in place of the hint; null: none. */
    private var searchFieldCaption: CharSequence? = null

    /** The hint the search field had before a caption took its place. */
    private var hintBeforeCaption: CharSequence? = null

    fun setSearchFieldCaption(caption: CharSequence?) {
        // Saves the current hint unless it is the caption already shown. E.g. hint "Search",
        // caption "From: A": "Search" is saved and "From: A" shown; caption "From: B": the hint
        // equals the old caption, so it is not saved; caption null: the hint returns to "Search".
        if (searchFieldCaption == null || searchField?.hint != searchFieldCaption) hintBeforeCaption = searchField?.hint
        searchFieldCaption = caption
        searchField?.hint = caption ?: hintBeforeCaption
    }

    fun setSearchFieldText(text: CharSequence?, animated: Boolean) {
        searchField?.setText(text)
        // Moves the cursor to the end of the new text.
        searchField?.setSelection(searchField?.length() ?: 0)
    }

    /** Opens the search field in the bar, or closes it (clearing the text) if open. */
    fun toggleSearch(openKeyboard: Boolean): Boolean {
        val field = searchField ?: return false
        val bar = parentMenu?.parentActionBar
        if (searchOpen) {
            // The listener can veto the close.
            if (listener?.canCollapseSearch() == false) return false
            searchOpen = false
            // Cleared after searchOpen is false, so no text change is reported.
            field.setText("")
            field.visibility = View.GONE
            (field.parent as? ViewGroup)?.removeView(field)
            iconView?.visibility = View.VISIBLE
            parentMenu?.onSearchToggled(this, false)
            listener?.onSearchCollapse()
        } else {
            searchOpen = true
            // Added on each opening, 64dp from the start to leave room for the back button; the
            // bar's onMeasure then sets its right margin to the menu width.
            if (bar != null && field.parent == null) {
                bar.addView(field, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                    leftMargin = AndroidUtilities.dp(64f)
                    rightMargin = AndroidUtilities.dp(48f)
                })
            }
            field.visibility = View.VISIBLE
            // Hides the other menu items and the bar's title before focus moves to the field.
            parentMenu?.onSearchToggled(this, true)
            field.requestFocus()
            listener?.onSearchExpand()
        }
        return true
    }

    fun isSearchOpen(): Boolean = searchOpen

    /**
     * The popup layout is made on first use and then reused.
     */
    private fun popupLayout(): ActionBarPopupWindow.ActionBarPopupWindowLayout =
        popupLayout ?: ActionBarPopupWindow.ActionBarPopupWindowLayout(context, resourcesProvider).also { popupLayout = it }

    /** Adds a row to this item's sub-menu; a click closes the menu and reports [id]. */
    fun addSubItem(id: Int, icon: Int, text: CharSequence?): ActionBarMenuSubItem {
        val cell = ActionBarMenuSubItem(context, false, false, resourcesProvider)
        cell.setTextAndIcon(text, icon)
        cell.tag = id
        cell.setOnClickListener {
            // A row with a page opens that page inside the still-open menu instead of closing the
            // menu and reporting.
            subPages[id]?.let { showSubPage(it); return@setOnClickListener }
            popupWindow?.dismiss()
            parentMenu?.onItemClick(id)
        }
        // Rows are 48dp high and keep the order they were added in.
        popupLayout().addView(cell, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f)))
        subItems[id] = cell
        return cell
    }

    fun addSubItem(id: Int, text: CharSequence?): ActionBarMenuSubItem = addSubItem(id, 0, text)

    /** Second pages of the sub-menu by the row that opens them: the page shows in place of the rows until the menu closes. */
    private val subPages = HashMap<Int, View>()

    /** Tapping sub-menu row [id] shows [page] in the menu in place of its rows (the mute choices behind "Mute"). */
    fun setSubItemPage(id: Int, page: View) {
        subPages[id] = page
        // Starts hidden, so the menu first shows its rows.
        page.visibility = View.GONE
        popupLayout().addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Rows hidden while a page is shown, to be shown again when the rows come back. */
    private val rowsHiddenByPage = ArrayList<View>()

    private fun showSubPage(page: View?) {
        val layout = popupLayout ?: return
        // Given a page, only that page is shown and the visible rows are hidden and remembered.
        // Given null, all pages are hidden and only the remembered rows come back, so rows hidden
        // on purpose stay hidden.
        for (i in 0 until layout.getItemsCount()) {
            val child = layout.getItemAt(i) ?: continue
            if (child in subPages.values) child.visibility = if (child === page) View.VISIBLE else View.GONE
            else if (page != null) { if (child.visibility == View.VISIBLE) { child.visibility = View.GONE; rowsHiddenByPage.add(child) } }
            else if (child in rowsHiddenByPage) child.visibility = View.VISIBLE
        }
        // Cleared only when the rows are restored.
        if (page == null) rowsHiddenByPage.clear()
    }

    /** A row of an item's sub-menu held by its owner, whose text, icon and right icon change with the state it shows. */
    class Item(parent: ActionBarMenuItem, id: Int, icon: Int, text: CharSequence?) {
        /**
         * The row is added to the parent's sub-menu as soon as this is constructed.
         */
        private val cell = parent.addSubItem(id, icon, text)
        /** The arrow at the row's right end: the row opens a further menu. */
        private val rightIcon = android.widget.ImageView(parent.context).also {
            it.setImageResource(org.sylelin.messenger.R.drawable.arrow_more)
            // 24dp wide at the row's end; it stays visible until setRightIconVisibility changes
            // it.
            cell.addView(it, android.widget.FrameLayout.LayoutParams(AndroidUtilities.dp(24f), LayoutParams.MATCH_PARENT, android.view.Gravity.END))
        }

        fun setText(text: CharSequence?) = cell.setText(text)
        fun setIcon(icon: Int) = cell.setTextAndIcon(cell.textView.text, icon)
        fun setRightIconVisibility(visibility: Int) { rightIcon.visibility = visibility }
    }

    /** The row standing for the bar's [item] while it has no room there ([shown]): a tap on it is a tap on the item. A row saying the same is not repeated. */
    internal fun setOverflowRow(item: ActionBarMenuItem, shown: Boolean) {
        // Items without an Int tag get no row.
        val id = item.tag as? Int ?: return
        // The row label is the item's text, or the content description for icon items.
        val label = item.textView?.text ?: item.contentDescription
        // A row is made only when the item must show in the overflow. Its click closes the popup
        // and replays a click on the bar item, replacing the listener set by addSubItem.
        val row = subItems[id] as? ActionBarMenuSubItem ?: (if (shown) addSubItem(id, label) else return).also {
            it.setOnClickListener { closeSubMenu(); item.performClick() }
        }
        // The label is refreshed on each measure, so a changed item text shows in its row.
        row.setText(label)
        // Out of the menu while not shown (opening the menu shows each row it holds).
        if (!shown || subItems.values.any { it !== row && (it as? ActionBarMenuSubItem)?.textView?.text?.toString() == label?.toString() }) (row.parent as? ViewGroup)?.removeView(row)
        else if (row.parent == null) popupLayout().addView(row, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f)))
    }

    /**
     * Adds the row at once, just as addSubItem does.
     */
    fun lazilyAddSubItem(id: Int, icon: Int, text: CharSequence?): ActionBarMenuSubItem = addSubItem(id, icon, text)

    fun getSubItem(id: Int): View? = subItems[id]

    /**
     * The row is also dropped from the page-hidden list, so closing a page won't show it again.
     */
    fun hideSubItem(id: Int) { subItems[id]?.let { it.visibility = View.GONE; rowsHiddenByPage.remove(it) } }

    fun showSubItem(id: Int) { subItems[id]?.visibility = View.VISIBLE }

    fun setSubItemShown(id: Int, show: Boolean) = if (show) showSubItem(id) else hideSubItem(id)

    fun removeAllSubItems() {
        // Clears the popup's inner views and the id map, so hasSubMenu becomes false.
        popupLayout?.removeInnerViews()
        subItems.clear()
    }

    fun hasSubMenu(): Boolean = subItems.isNotEmpty()

    fun isSubMenuShowing(): Boolean = popupWindow?.isShowing == true

    /** Shows the sub-menu under this item, or closes it if shown. */
    fun toggleSubMenu() {
        // With no popup layout no row was ever added, so there is nothing to show.
        val layout = popupLayout ?: return
        val window = popupWindow
        if (window != null && window.isShowing) {
            window.dismiss()
            return
        }
        // Each opening starts on the rows, not on a page left open last time.
        if (subPages.isNotEmpty()) showSubPage(null)
        // The window is made once and reused; it drops down below this item, aligned to its end.
        val w = window ?: ActionBarPopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also { popupWindow = it }
        w.showAsDropDown(this, 0, 0, Gravity.END)
    }

    fun closeSubMenu() { popupWindow?.dismiss() }
}
