package org.sylelin.modules

import org.sylelin.ui.Components.IconBackgroundColors

/** A module this app knows of; a null [group] keeps it off the setup screen. */
data class BuiltInModuleEntry(
    val id: String,
    val titleRes: Int,
    val summaryRes: Int,
    val group: ModuleGroup? = null,
    val iconRes: Int = 0,
    val iconColor: IconBackgroundColors? = null,
)
