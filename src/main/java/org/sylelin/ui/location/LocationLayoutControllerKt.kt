@file:JvmName("LocationLayoutControllerKt")

package org.sylelin.ui.location

import org.sylelin.ui.ActionBar.Theme

/**
 * Fallback provider that resolves every colour key from the current global theme, with no
 * per-screen overrides.
 */
val LocationNullResourcesProvider: Theme.ResourcesProvider =
    Theme.ResourcesProvider { key -> Theme.getColor(key, null) }
