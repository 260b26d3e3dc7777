package org.sylelin.ui

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import org.sylelin.appearance.AppearanceConfig
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.ui.Cells.CheckBoxCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Cells.TextCheckCell2
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalAdapter

/**
 * Maps the declarative [HeliSettingItem] model onto the legacy universal list's
 * [UItem]s and handles expandable-group expand/collapse.
 */
object HeliItemMapper {

    data class ChildRef(val child: HeliSettingItem.Check)

    /**
     * Fills [items] from [list]: Headers and a [HeliSettingItem.Group]'s expandable
     * row join the open WhiteSection, while `HeliSettingItem.Info` /
     * `HeliSettingItem.Section` close it with a spacer.
     */
    fun fill(items: ArrayList<UItem>, adapter: UniversalAdapter, list: List<HeliSettingItem>, expanded: Set<String>) {
        val sec = WhiteSection(adapter)
        list.forEachIndexed { idx, item ->
            when (item) {
                is HeliSettingItem.Header -> {
                    // A header that follows open rows first closes that card with a plain shadow,
                    // so consecutive sections stay visually separated.
                    if (sec.close()) items.add(UItem.asShadow(-1, null))
                    items.add(UItem.asHeader(-1, item.text))
                    sec.open()
                }
                is HeliSettingItem.Info -> {
                    // An Info row always ends the current card, and its text becomes the shadow
                    // caption.
                    sec.close(); items.add(UItem.asShadow(-1, item.text))
                }
                is HeliSettingItem.Section -> {
                    sec.close(); items.add(UItem.asShadow(-1, null))
                }
                is HeliSettingItem.Group -> {
                    sec.open()
                    fillGroup(items, adapter, sec, idx, item, expanded)
                }
                is HeliSettingItem.Check -> {
                    sec.open(); items.add(check(idx, item, true))
                }
                is HeliSettingItem.Action -> {
                    sec.open(); items.add(action(idx, item))
                }
                is HeliSettingItem.Link -> {
                    sec.open(); items.add(link(idx, item))
                }
                is HeliSettingItem.Slider -> {
                    sec.open(); items.add(slider(idx, item))
                }
                is HeliSettingItem.Custom -> {
                    sec.open(); items.add(UItem.asCustom(idx, item.view))
                }
                // Drag-reorder section markers.
                is HeliSettingItem.ReorderStart -> adapter.reorderSectionStart()
                is HeliSettingItem.ReorderEnd -> adapter.reorderSectionEnd()
            }
        }
        /**
         * Closes whatever card is still open after the last item, so the list never ends inside a
         * section.
         */
        sec.close()
    }

    /**
     * A folder as one card: an expandable row (master switch + `checked/total`
     * summary) into the open WhiteSection, its child checkboxes when expanded, and
     * an optional trailing footnote.
     */
    private fun fillGroup(items: ArrayList<UItem>, adapter: UniversalAdapter, sec: WhiteSection, groupIdx: Int, group: HeliSettingItem.Group, expanded: Set<String>) {
        val isExpanded = expanded.contains(group.key)
        // The master row reuses the group's text, state and toggle, with no subtext and no tile.
        val master = HeliSettingItem.Check(group.title, null, group.checked, group.onToggle, group.enabled)
        // The summary counts checked children over all children, so 2 of 5 checked shows "2/5" and
        // an empty group shows "0/0".
        items.add(expandableSwitch(groupIdx, master, "${group.children.count { it.checked }}/${group.children.size}", isExpanded) {
            group.onToggle(!group.checked)
            // Redraw in place after toggling.
            adapter.update(true)
        })
        if (isExpanded) {
            group.children.forEachIndexed { ci, c ->
                items.add(groupChild(groupIdx, ci, c))
            }
            // Only shown while expanded. It closes the card first so the footnote sits below it as
            // a shadow row, and later rows start a new section.
            group.footer?.let { sec.close(); items.add(UItem.asShadow(-1, it)) }
        }
    }

    /** The group child a row represents, or null for non-child rows. */
    fun childFor(item: UItem): HeliSettingItem.Check? = (item.`object` as? ChildRef)?.child

    /** A rounded checkbox row for a group child; its id is namespaced per group (and
     *  negative) so it can never collide with a top-level position. */
    fun groupChild(groupIdx: Int, childIdx: Int, c: HeliSettingItem.Check): UItem {
        // Ids are (-(groupIdx+1)) << 12 minus (childIdx+1), so group 0, child 0 gives -4097 and
        // group 2, child 5 gives -12294. Each group owns a block of 4096 negative ids; a group
        // with more than 4095 children would spill into the next block.
        val id = ((-(groupIdx + 1)) shl 12) - childIdx - 1
        val item = UItem.asRoundCheckbox(id, c.title)
            .setChecked(c.checked).setEnabled(c.enabled)
        item.`object` = ChildRef(c)
        // The child's subtext goes into the cell's value slot.
        c.subtitle?.let { rec ->
            item.bind = { v -> (v as? CheckBoxCell)?.setText(c.title, rec, c.checked, false) }
        }
        return item
    }

    fun check(id: Int, c: HeliSettingItem.Check, showSubtext: Boolean): UItem {
        val item = UItem.asSwitchNoIcon(id, c.title).setChecked(c.checked).setEnabled(c.enabled)
        val subtext = c.subtitle
        item.bind = { v -> (v as? TextCheckCell2)?.let { cell ->
            // The subtext, when present, goes into the built-in secondary text slot.
            if (showSubtext && subtext != null) {
                // Without a subtext, the cell keeps whatever text and check state the switch
                // factory set.
                cell.setTextAndValueAndCheck(c.title, subtext, c.checked, true, true)
            }
            // Set on every bind so a recycled cell never keeps a stale enabled state.
            cell.setEnabled(c.enabled, false)
            // A tile reserves a wider text inset next to the 28dp tile.
            cell.setHeliTextInset(if (c.tile != null) 60 else 23)
            bindTile(cell, c.tile)
        } }
        return item
    }

    /** Create/update/hide the tile glyph on a [TextCheckCell2]. Found by tag across
     *  recycled cells; hidden when [tile] is null. */
    private fun bindTile(cell: TextCheckCell2, tile: HeliTile?) {
        // The tag identifies the glyph view across rebinds, so each cell gets at most one
        // ImageView.
        val TAG = "heli_tile"
        val existing = cell.findViewWithTag<ImageView>(TAG)
        if (tile == null) {
            // It is hidden rather than removed, so a recycled cell can show it again without
            // adding a second view.
            existing?.visibility = View.GONE
            return
        }
        val iv = existing ?: ImageView(cell.context).also { v ->
            v.tag = TAG
            v.scaleType = ImageView.ScaleType.FIT_CENTER
            v.setPadding(AndroidUtilities.dp(2f), AndroidUtilities.dp(2f), AndroidUtilities.dp(2f), AndroidUtilities.dp(2f))
            // A 28dp square centred vertically on the leading side, flipped for RTL locales, with
            // 16dp side margins.
            cell.addView(v, LayoutHelper.createFrame(28, 28f, Gravity.CENTER_VERTICAL or (if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT), 16f, 0f, 16f, 0f))
        }
        iv.visibility = View.VISIBLE
        // The tile square is a SettingCell.Background filled with the tile's colors.
        iv.background = SettingsActivity.SettingCell.Background().apply { setColor(tile.color.top, tile.color.bottom) }
        iv.setImageResource(tile.iconRes)
    }

    /** A master switch with a group-state summary on its right and a collapse arrow.
     *  The switch toggles; a tap on the row expands or collapses the group. */
    fun expandableSwitch(id: Int, c: HeliSettingItem.Check, summary: String, expanded: Boolean, onClick: () -> Unit): UItem {
        val item = UItem.asExpandableSwitch(id, c.title, summary)
            .setChecked(c.checked).setEnabled(c.enabled).setCollapsed(!expanded)
            .setClickCallback { onClick() }
        // Set manually so a stale disable from a recycled row can never stick.
        item.bind = { v -> (v as? TextCheckCell2)?.setEnabled(c.enabled, false) }
        return item
    }

    /** A button row with an optional value and an optional subtitle. */
    fun link(id: Int, l: HeliSettingItem.Link): UItem {
        val icon = AppearanceConfig.resolveIcon(l.iconRes)
        val summary = l.value
        // A resolved icon of 0 means no icon, and the icon-less button variants are used.
        val item = if (icon != 0) {
            if (summary != null) UItem.asButton(id, icon, l.title, summary) else UItem.asButton(id, icon, l.title)
        } else if (summary != null) UItem.asButton(id, l.title, summary) else UItem.asButton(id, l.title)
        return withSubtitle(item, l.subtitle)
    }

    /** Shows [sub] as the row's second line; rows without one are bound too, so a recycled cell loses it. */
    private fun withSubtitle(item: UItem, sub: String?): UItem {
        item.bind = { v ->
            (v as? TextCell)?.let { cell ->
                cell.setSubtitle(sub) // null clears it → plain 50dp layout, no stale gap
                // Rows are 60dp with a subtitle and 50dp without; layout is requested only when
                // the height actually changes.
                val wantH = if (sub != null) 60 else 50
                if (cell.heightDp != wantH) { cell.heightDp = wantH; cell.requestLayout() }
            }
        }
        return item
    }

    fun action(id: Int, a: HeliSettingItem.Action): UItem {
        val icon = AppearanceConfig.resolveIcon(a.iconRes)
        val item = if (icon != 0) {
            a.value?.let { UItem.asButton(id, icon, a.title, it) } ?: UItem.asButton(id, icon, a.title)
        } else {
            a.value?.let { UItem.asButton(id, a.title, it) } ?: UItem.asButton(id, a.title)
        }
        when { a.danger -> item.red(); a.accent -> item.accent() }
        item.setEnabled(a.enabled)
        return withSubtitle(item, a.subtitle)
    }

    /** A section-starter link row with an icon and an optional value. */
    fun sectionLink(id: Int, iconRes: Int, text: String, value: String?): UItem {
        val icon = AppearanceConfig.resolveIcon(iconRes)
        return if (value != null) UItem.asButton(id, icon, text, value) else UItem.asButton(id, icon, text)
    }

    fun slider(id: Int, s: HeliSettingItem.Slider): UItem {
        val labels = s.entries.toTypedArray()
        // A null pick is ignored, so onPick is only called with a real index.
        return UItem.asSlideView(labels, s.selected) { s.onChange(it ?: return@asSlideView) }.also { it.id = id }
    }
}
