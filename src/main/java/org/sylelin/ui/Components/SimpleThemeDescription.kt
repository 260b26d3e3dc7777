/*
 * Turns colour keys into one ThemeDescription per key, each with no view and only the shared
 * delegate set.
 */
package org.sylelin.ui.Components

import org.sylelin.ui.ActionBar.ThemeDescription

/** Theme descriptions that only call one delegate when any of their keys changes. */
object SimpleThemeDescription {
    @JvmStatic
    fun createThemeDescriptions(delegate: ThemeDescription.ThemeDescriptionDelegate?, vararg keys: Int): ArrayList<ThemeDescription> =
        keys.mapTo(ArrayList(keys.size)) { ThemeDescription(null, 0, null, null, null, delegate, it) }
}
