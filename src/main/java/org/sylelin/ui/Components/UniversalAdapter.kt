/*
 * Turns a row list built by a callback into RecyclerView cells. update runs fillItems on a fresh
 * building list while the section methods record which row indexes fall inside white or reorder
 * sections, then swaps the finished rows and index sets in at once and redraws the whole list.
 * onCreateViewHolder picks a cell class by view type, and onBindViewHolder fills it from its UItem
 * and sets its background, opacity and click handling. swapElements and reorderSectionItems let a
 * drag move rows inside one section and read back the new order.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.CheckBoxCell
import org.sylelin.ui.Cells.HeaderCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Cells.TextCheckCell2
import org.sylelin.ui.Cells.TextInfoPrivacyCell

/**
 * The adapter of a [UniversalRecyclerView]: [update] asks [fillItems] for the rows and shows each in
 * the cell of its kind. Rows between [whiteSectionStart] and [whiteSectionEnd] sit on white, the rest
 * on the grey window background; rows between [reorderSectionStart] and [reorderSectionEnd] can be
 * dragged.
 */
open class UniversalAdapter(
    @JvmField protected val listView: RecyclerView?,
    @JvmField protected val context: Context,
    @JvmField protected val currentAccount: Int,
    @JvmField protected val classGuid: Int,
    @JvmField protected val dialog: Boolean,
    private val fillItems: ((ArrayList<UItem>, UniversalAdapter) -> Unit)?,
    @JvmField protected val resourcesProvider: Theme.ResourcesProvider?,
) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {

    /**
     * The rows the list shows now. They are replaced only at the end of update, so fillItems still
     * sees the previous rows through getItem while it runs.
     */
    private val items = ArrayList<UItem>()
    /**
     * Positions of rows drawn on white, copied from buildingWhite at the end of update.
     */
    private val whiteRows = HashSet<Int>()
    private val reorderRows = HashSet<Int>()
    /**
     * Index in building where the open white section began, or -1 when no section is open.
     */
    private var whiteStart = -1
    private var reorderStart = -1

    /**
     * Marks the next row added to building as the first of a white section; it only has meaning
     * while fillItems runs, because it reads the size of the list being built.
     */
    fun whiteSectionStart() { whiteStart = building.size }
    fun whiteSectionEnd() {
        // Every row added since the start gets its index: with 2 rows already built, a start, 3
        // added rows and an end mark indexes 2, 3 and 4. An end with no open start adds nothing.
        if (whiteStart >= 0) for (i in whiteStart until building.size) buildingWhite.add(i)
        whiteStart = -1
    }
    fun reorderSectionStart() { reorderStart = building.size }
    fun reorderSectionEnd() {
        if (reorderStart >= 0) for (i in reorderStart until building.size) buildingReorder.add(i)
        reorderStart = -1
    }

    /**
     * The list handed to fillItems, new on each update, so rows stay apart from items until the
     * swap.
     */
    private var building = ArrayList<UItem>()
    private val buildingWhite = HashSet<Int>()
    private val buildingReorder = HashSet<Int>()

    /** Rebuilds the rows from [fillItems]. */
    open fun update(animated: Boolean) {
        building = ArrayList()
        buildingWhite.clear(); buildingReorder.clear()
        // Drops any section left open by an earlier pass, so it can't mark rows of this one.
        whiteStart = -1; reorderStart = -1
        fillItems?.invoke(building, this)
        // Closes sections that fillItems left open, so a start with no end covers every row up to
        // the last.
        whiteSectionEnd(); reorderSectionEnd()
        items.clear(); items.addAll(building)
        whiteRows.clear(); whiteRows.addAll(buildingWhite)
        reorderRows.clear(); reorderRows.addAll(buildingReorder)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): UItem? = items.getOrNull(position)

    fun getItems(): List<UItem> = items

    /**
     * Checks against the sets of the last update; drags only move rows within a section, so the
     * section's positions stay the same.
     */
    fun isReorderItem(position: Int): Boolean = position in reorderRows

    /** Moves a row inside its reorder section; false when either end is outside it. */
    fun swapElements(from: Int, to: Int): Boolean {
        // Both ends must be reorder rows, so a row is never dragged out of its section.
        if (!isReorderItem(from) || !isReorderItem(to)) return false
        // Remove then insert shifts the rows in between by one place, matching what
        // notifyItemMoved tells the list: moving 2 to 4 in A B C D E gives A B D E C.
        val moved = items.removeAt(from)
        items.add(to, moved)
        notifyItemMoved(from, to)
        return true
    }

    /** The rows of the reorder section that holds [position], in their current order. */
    fun reorderSectionItems(position: Int): ArrayList<UItem> {
        val out = ArrayList<UItem>()
        if (!isReorderItem(position)) return out
        var start = position
        // Walks back to the first of the run of consecutive reorder positions, then forward
        // collecting rows until the run ends.
        while (isReorderItem(start - 1)) start--
        var i = start
        while (isReorderItem(i)) out.add(items[i++])
        return out
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
        val item = getItem(holder.adapterPosition) ?: return false
        // Only enabled rows whose view type is at or above UItem.VIEW_TYPE_CUSTOM count as
        // selectable; an adapter position with no row gives false.
        return item.enabled && item.viewType >= UItem.VIEW_TYPE_CUSTOM
    }

    private fun color(key: Int) = Theme.getColor(key, resourcesProvider)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = when (viewType) {
            UItem.VIEW_TYPE_HEADER -> HeaderCell(context, resourcesProvider)
            UItem.VIEW_TYPE_SHADOW -> TextInfoPrivacyCell(context, resourcesProvider)
            UItem.VIEW_TYPE_BUTTON -> TextCell(context, resourcesProvider)
            UItem.VIEW_TYPE_SWITCH, UItem.VIEW_TYPE_EXPANDABLE_SWITCH -> TextCheckCell2(context, resourcesProvider)
            UItem.VIEW_TYPE_ROUND_CHECKBOX -> CheckBoxCell(context, 0, resourcesProvider)
            // A row of choices; bindSlide fills it with one label per option.
            UItem.VIEW_TYPE_SLIDE -> LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(8f), AndroidUtilities.dp(16f), AndroidUtilities.dp(8f))
            }
            else -> FrameLayout(context)
        }
        // Cells take the list's full width and size their own height.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return RecyclerListView.Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // A header stands on the grey ground apart from its card unless the appearance page's "Separate headers" is off.
        val white = position in whiteRows || view is HeaderCell && !org.sylelin.appearance.AppearanceConfig.separateHeaders()
        // The specific cell classes are tested before LinearLayout and FrameLayout, so a cell
        // extending one of those still takes its own branch; a plain FrameLayout holds a custom
        // row's view.
        when (view) {
            is HeaderCell -> view.setText(item.text)
            is TextInfoPrivacyCell -> {
                view.setText(item.text)
                // Hides the text line when there is no text.
                view.textView.visibility = if (item.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            is TextCell -> {
                // A given drawable wins over a resource id, and an id of 0 means no icon.
                val icon = item.icon ?: if (item.iconResId != 0) context.getDrawable(item.iconResId) else null
                view.setKeepIconColors(item.keepIconColors)
                view.setTextAndValueAndIcon(item.text, item.textValue, icon, false)
                // Cleared on every bind, since a recycled cell may still carry another row's
                // subtitle.
                view.setSubtitle(null)
                // red takes precedence over accent when both are set.
                when {
                    item.red -> view.setColors(Theme.key_text_RedRegular, Theme.key_text_RedRegular)
                    item.accent -> view.setColors(Theme.key_windowBackgroundWhiteBlueIcon, Theme.key_windowBackgroundWhiteBlueText4)
                    else -> view.setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText)
                }
            }
            is TextCheckCell2 -> {
                // Expandable switches use the same cell class but also show textValue.
                if (item.viewType == UItem.VIEW_TYPE_EXPANDABLE_SWITCH) {
                    view.setTextAndValueAndCheck(item.text, item.textValue, item.checked, false, false)
                } else {
                    view.setTextAndCheck(item.text, item.checked, false)
                }
                view.setEnabled(item.enabled, false)
            }
            is CheckBoxCell -> view.setText(item.text, null, item.checked, false)
            is LinearLayout -> bindSlide(view, item)
            is FrameLayout -> {
                // The frame is reused across custom rows, so the previous row's view is dropped
                // first.
                view.removeAllViews()
                // A view can have only one parent and addView throws if it already has one, so
                // item.view is first taken out of any frame that showed it before, such as an
                // older holder.
                item.view?.let {
                    (it.parent as? ViewGroup)?.removeView(it)
                    view.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                }
            }
        }
        // Privacy cells keep their own background. Other cells are white inside a white section,
        // or when they are built-in cells other than headers. Custom rows and headers outside
        // white sections get 0, a transparent background that shows the grey list behind. A custom
        // row listed in whiteRows turns white; the same row outside that set is see-through.
        if (view !is TextInfoPrivacyCell) {
            val custom = item.viewType == UItem.VIEW_TYPE_CUSTOM || item.viewType == UItem.VIEW_TYPE_CUSTOM_SHADOW
            view.setBackgroundColor(if (white || !custom && view !is HeaderCell) color(Theme.key_windowBackgroundWhite) else 0)
        }
        // Disabled rows are drawn at half opacity.
        view.alpha = if (item.enabled) 1f else 0.5f
        val callback = item.clickCallback
        // An expandable switch row: the callback belongs to its switch, a tap on the row expands it.
        val switchOnly = item.viewType == UItem.VIEW_TYPE_EXPANDABLE_SWITCH && view is TextCheckCell2
        // Set on every bind, because a recycled switch cell may still hold another row's switch
        // listener.
        if (view is TextCheckCell2) view.checkBox.setOnClickListener(if (switchOnly) callback else null)
        // Passing null to setOnClickListener leaves a view clickable if an earlier bind gave it a
        // listener, so clickable is turned off as well and the tap goes to the list's item click
        // listener.
        if (callback != null && !switchOnly) view.setOnClickListener(callback) else {
            view.setOnClickListener(null)
            view.isClickable = false
        }
        // Runs last, so the row's own hook can change anything set above.
        item.bind?.invoke(view)
    }

    private fun bindSlide(row: LinearLayout, item: UItem) {
        // The labels are rebuilt from scratch on every bind and on every tap.
        row.removeAllViews()
        // intValue holds the selected index: with labels A, B, C and intValue 1, B gets the
        // checked track color and white text.
        item.texts?.forEachIndexed { index, label ->
            val selected = index == item.intValue
            row.addView(TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(if (selected) color(Theme.key_windowBackgroundWhite) else color(Theme.key_windowBackgroundWhiteBlackText))
                background = Theme.createRoundRectDrawable(AndroidUtilities.dp(8f),
                    if (selected) color(Theme.key_switchTrackChecked) else color(Theme.key_windowBackgroundGray))
                minHeight = AndroidUtilities.dp(36f)
                // Stores the choice in the item before the callback runs, so the callback and
                // later binds read it, then redraws this row without going through the adapter.
                setOnClickListener {
                    item.intValue = index
                    item.intCallback?.invoke(index)
                    bindSlide(row, item)
                }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                // Weight 1 on every label lets them share the row's spare width equally, and the
                // 4dp side margins keep them apart.
                setMargins(AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f), 0)
            })
        }
    }
}
