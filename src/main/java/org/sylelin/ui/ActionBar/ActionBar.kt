/*
 * Builds a top bar as a FrameLayout holding a vertical title/subtitle column, a back button
 * created on first use, and a menu created on demand. Clicks from the back button and from menu
 * items all go to one ActionBarMenuOnItemClick listener, the back button as id -1. A search field
 * opened from the menu reports back through onSearchFieldVisibilityChanged, which hides the title.
 * onMeasure sizes the bar to 56dp plus the status bar, then pushes full-width children clear of
 * the menu.
 */
package org.sylelin.ui.ActionBar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import org.sylelin.messenger.AndroidUtilities

/**
 * The bar at the top of a fragment: back button (its clicks come to [ActionBarMenuOnItemClick] as
 * id -1), title and subtitle, and a menu of items on the right.
 */
open class ActionBar @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /** Receives clicks on the back button (-1) and on menu items (their ids). */
    open class ActionBarMenuOnItemClick {
        open fun onItemClick(id: Int) {}
        open fun canOpenMenu(): Boolean = true
    }

    /**
     * Set through the public field or the setter; the back button and ActionBarMenu.onItemClick
     * read it at click time, so it may be swapped later.
     */
    @JvmField var actionBarMenuOnItemClick: ActionBarMenuOnItemClick? = null
    @JvmField var backButtonImageView: ImageView? = null
    /**
     * Read by ActionBarLayout: when false, the bar is not put above the fragment's view.
     */
    @JvmField var addToContainer: Boolean = true
    /**
     * When true, onMeasure adds the status bar height to the top padding and to the bar height.
     */
    @JvmField var occupyStatusBar: Boolean = true
    @JvmField var isActionModeShowed: Boolean = false
    @JvmField var isSearchFieldVisible: Boolean = false
    /**
     * Starts from the theme icon color; it tints the back button and is the default color of new
     * menu items.
     */
    private var itemsColor: Int = Theme.getColor(Theme.key_actionBarDefaultIcon, resourcesProvider)
    private var allowOverlayTitle = false

    private val titleColumn = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_VERTICAL }
    val titleTextView: SimpleTextView = SimpleTextView(context).apply {
        setTextSize(18)
        typeface = android.graphics.Typeface.DEFAULT_BOLD
        setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle, resourcesProvider))
    }
    val subtitleTextView: SimpleTextView = SimpleTextView(context).apply {
        setTextSize(14)
        setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubtitle, resourcesProvider))
        visibility = View.GONE
    }

    /** The menu on the right; [createMenu] makes it. */
    var menu: ActionBarMenu? = null
        private set

    init {
        titleColumn.addView(titleTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        titleColumn.addView(subtitleTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(titleColumn, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // The 16dp start margin becomes 64dp once a back button exists, so the title clears
            // the button's 54dp width.
            leftMargin = AndroidUtilities.dp(16f)
        })
    }

    fun setAddToContainer(value: Boolean) { addToContainer = value }
    fun shouldAddToContainer(): Boolean = addToContainer
    /**
     * requestLayout makes onMeasure recompute the top padding.
     */
    fun setOccupyStatusBar(value: Boolean) { occupyStatusBar = value; requestLayout() }
    fun setAllowOverlayTitle(value: Boolean) { allowOverlayTitle = value }

    fun setActionBarMenuOnItemClick(listener: ActionBarMenuOnItemClick?) { actionBarMenuOnItemClick = listener }

    fun setTitle(value: CharSequence?) {
        titleTextView.text = value
    }

    fun getTitle(): CharSequence? = titleTextView.text

    private var titleCentered = false

    /** Puts the title in the middle of the bar ([onMeasure] keeps it as far from the start as the menu takes at the end). */
    fun setTitleCentered(centered: Boolean) {
        titleCentered = centered
        // The start margin is reset to its uncentered value (64dp with a back button, 16dp
        // without); onMeasure replaces it with the menu width while centered.
        titleColumn.gravity = Gravity.CENTER_VERTICAL or if (centered) Gravity.CENTER_HORIZONTAL else Gravity.START
        (titleColumn.layoutParams as LayoutParams).leftMargin = AndroidUtilities.dp(if (backButtonImageView != null) 64f else 16f)
        requestLayout()
    }

    fun setSubtitle(value: CharSequence?) {
        subtitleTextView.text = value
        // A null or empty subtitle collapses its row, so the title alone is centered vertically.
        subtitleTextView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setTitleColor(color: Int) = titleTextView.setTextColor(color)
    fun setSubtitleColor(color: Int) = subtitleTextView.setTextColor(color)

    fun setBackButtonImage(resource: Int) = setBackButtonDrawable(context.getDrawable(resource))

    fun setBackButtonDrawable(drawable: Drawable?) {
        // The button is made once; later calls only swap its drawable.
        val button = backButtonImageView ?: ImageView(context).also { view ->
            backButtonImageView = view
            view.scaleType = ImageView.ScaleType.CENTER_INSIDE
            view.setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(14f), AndroidUtilities.dp(14f), AndroidUtilities.dp(14f))
            view.contentDescription = "Back"
            // Back clicks reach the listener as id -1.
            view.setOnClickListener { actionBarMenuOnItemClick?.onItemClick(-1) }
            addView(view, LayoutParams(AndroidUtilities.dp(54f), LayoutParams.MATCH_PARENT, Gravity.START or Gravity.TOP))
            (titleColumn.layoutParams as LayoutParams).leftMargin = AndroidUtilities.dp(64f)
        }
        button.setImageDrawable(drawable)
        // Reapplies the current items color, so a new drawable gets the same tint.
        button.colorFilter = PorterDuffColorFilter(itemsColor, PorterDuff.Mode.SRC_IN)
        // A null drawable hides the button, but the title keeps its 64dp margin.
        button.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }

    fun setItemsColor(color: Int, isActionMode: Boolean) {
        // Calls made for action mode leave the normal colors untouched.
        if (isActionMode) return
        itemsColor = color
        backButtonImageView?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        menu?.setItemsColor(color)
    }

    fun getItemsColor(): Int = itemsColor

    /** The theme keys this bar paints with (background, title, items); a subclass may name others. */
    open fun getColorKeys(): IntArray? =
        intArrayOf(Theme.key_actionBarDefault, Theme.key_actionBarDefaultTitle, Theme.key_actionBarDefaultIcon)

    fun setItemsBackgroundColor(color: Int, isActionMode: Boolean) {}

    fun setCastShadows(value: Boolean) {}

    /** Makes the menu on first call and returns it. */
    fun createMenu(): ActionBarMenu = menu ?: ActionBarMenu(context, this).also {
        // Kept in menu, so later calls return the same instance; it is added at the end edge at
        // full height.
        menu = it
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.TOP))
    }

    /** Closes an open search field, collapsing its menu item. */
    fun closeSearchField() = closeSearchField(true)

    fun closeSearchField(closeKeyboard: Boolean) {
        // Acts only while a search field is open, because toggling a closed field would open it.
        if (!isSearchFieldVisible) return
        menu?.closeSearchField(closeKeyboard)
    }

    internal fun onSearchFieldVisibilityChanged(visible: Boolean) {
        isSearchFieldVisible = visible
        // Hides the title while the search field covers the bar; the back button is forced
        // visible, even if a null drawable had hidden it.
        titleColumn.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        backButtonImageView?.let { it.visibility = View.VISIBLE }
    }

    fun onPause() {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Top padding pushes content below the status bar, and the height is exact: 56dp plus that
        // padding.
        val top = if (occupyStatusBar) AndroidUtilities.statusBarHeight else 0
        setPadding(0, top, 0, 0)
        val height = MeasureSpec.makeMeasureSpec(getCurrentActionBarHeight() + top, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, height)
        // The title and a view filling the bar (a chat's header) end where the menu's items begin, so no item is drawn over them.
        val items = menu?.takeIf { it.visibility != View.GONE }?.measuredWidth ?: return
        // Every full-width child whose right margin differs from the menu width gets that width as
        // its margin. E.g. a 96px menu gives the title column, and an open search field, a 96px
        // right margin.
        val filling = (0 until childCount).map { getChildAt(it).layoutParams as LayoutParams }.filter { it.width == LayoutParams.MATCH_PARENT && it.rightMargin != items }
        filling.forEach { it.rightMargin = items }
        val column = titleColumn.layoutParams as LayoutParams
        // While centered, the start margin equals the menu width, so the title column is symmetric
        // and its text lands mid-bar; this replaces the back-button margin.
        val centring = titleCentered && column.leftMargin != items
        if (centring) column.leftMargin = items
        // Measures again only when a margin changed; once the margins equal the menu width, later
        // passes measure once.
        if (filling.isNotEmpty() || centring) super.onMeasure(widthMeasureSpec, height)
    }

    companion object {
        /**
         * A fixed 56dp, not counting any status bar padding.
         */
        @JvmStatic
        fun getCurrentActionBarHeight(): Int = AndroidUtilities.dp(56f)
    }
}
