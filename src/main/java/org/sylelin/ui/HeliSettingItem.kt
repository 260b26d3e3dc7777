package org.sylelin.ui

import android.view.View
import org.sylelin.ui.ActionBar.BaseFragment

/** The screen a [HeliSettingItem.Link] opens from; its callback presents the next page on it. */
typealias HeliContent = BaseFragment

/**
 * One row (or chrome) in the items-based settings API. A single ordered list composes the screen.
 */
sealed class HeliSettingItem {
    /** A group header. */
    data class Header(val text: String) : HeliSettingItem()

    /** A boolean row. [tile] is an optional tile shown with the row. */
    data class Check(
        val title: String,
        val subtitle: String? = null,
        val checked: Boolean,
        val onChange: (Boolean) -> Unit,
        val enabled: Boolean = true,
        val tile: HeliTile? = null,
        val onLongPress: (() -> Unit)? = null,
    ) : HeliSettingItem()

    /**
     * A toggleable parent with child rows. [footer] is a secondary line for the parent row.
     */
    data class Group(
        val key: String,
        val title: String,
        val checked: Boolean,
        val onToggle: (Boolean) -> Unit,
        val children: List<Check>,
        val footer: String? = null,
        val enabled: Boolean = true,
    ) : HeliSettingItem()

    /** A row that opens another page on tap. */
    data class Link(
        val title: String,
        val iconRes: Int = 0,
        val subtitle: String? = null,
        val value: String? = null,
        val onClick: (HeliContent) -> Unit,
    ) : HeliSettingItem()

    /**
     * An action row with an optional value; [danger] and [accent] mark its styling.
     */
    data class Action(
        val title: String,
        val value: String? = null,
        val danger: Boolean = false,
        val accent: Boolean = false,
        val onClick: () -> Unit,
        val enabled: Boolean = true,
        val iconRes: Int = 0,
        val subtitle: String? = null,
    ) : HeliSettingItem()

    /** Informational text. */
    data class Info(val text: String) : HeliSettingItem()

    /** A segmented picker. */
    data class Slider(private val title: String = "", val entries: List<String>, val selected: Int, val onChange: (Int) -> Unit) : HeliSettingItem()

    /** A gap between sections. */
    object Section : HeliSettingItem()

    /** Arbitrary view for content the row types do not cover. */
    data class Custom(val view: View) : HeliSettingItem()

    /** Marks where reorder mode starts. */
    object ReorderStart : HeliSettingItem()

    /** Marks where reorder mode ends. */
    object ReorderEnd : HeliSettingItem()
}
