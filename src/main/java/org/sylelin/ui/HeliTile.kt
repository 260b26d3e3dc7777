package org.sylelin.ui

import org.sylelin.ui.Components.IconBackgroundColors

/** A small coloured icon square shown beside a settings row: [iconRes] on a [color] gradient. */
data class HeliTile(val iconRes: Int, val color: IconBackgroundColors)
