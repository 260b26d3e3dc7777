package org.sylelin.ui

import android.view.View

/**
 * One row (or chrome) in the items-based settings API. A single ordered list composes the screen.
 */
sealed class HeliSettingItem {
    /** A group header. */
    data class Header(val text: String) : HeliSettingItem()

    /** A boolean row. [tile] is an optional tile shown with the row. */
    data class Check(
        val text: String,
        val subtext: String? = null,
        val checked: Boolean,
        val onToggle: (Boolean) -> Unit,
        val enabled: Boolean = true,
        val tile: HeliTile? = null,
        val onLongPress: (() -> Unit)? = null,
    ) : HeliSettingItem()

    /**
     * A toggleable parent with child rows. [footnote] is a secondary line for the parent row.
     */
    data class Group(
        val key: String,
        val text: String,
        val checked: Boolean,
        val onToggle: (Boolean) -> Unit,
        val children: List<HeliSettingItem>,
        val footnote: String? = null,
        val enabled: Boolean = true,
    ) : HeliSettingItem()

    /** A row that opens another page on tap. */
    data class Link(
        val text: String,
        val iconRes: Int = 0,
        val subtitle: String? = null,
        val value: String? = null,
        val open: (HeliContent) -> Unit,
    ) : HeliSettingItem()

    /**
     * An action row with an optional value; [danger] and [accent] mark its styling.
     */
    data class Action(
        val text: String,
        val value: String? = null,
        val danger: Boolean = false,
        val accent: Boolean = false,
        val onClick: () -> Unit,
        val enabled: Boolean = true,
        val iconRes: Int = 0,
    ) : HeliSettingItem()

    /** Informational text. */
    data class Info(val text: String) : HeliSettingItem()

    /** A segmented picker. */
    data class Slider(private val title: String = "", val labels: List<String>, val index: Int, val onPick: (Int) -> Unit) : HeliSettingItem()

    /** A gap between sections. */
    object Section : HeliSettingItem()

    /** Arbitrary view for content the row types do not cover. */
    data class Custom(val view: View) : HeliSettingItem()

    /** Marks where reorder mode starts. */
    object ReorderStart : HeliSettingItem()

    /** Marks where reorder mode ends. */
    object ReorderEnd : HeliSettingItem()
}
