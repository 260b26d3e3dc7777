package org.sylelin.packages.ui

/** Registers the themes kind's runtime and UI. */
object PackageKindTheme {
    @JvmStatic
    fun register() {
        // Both runtime and UI are keyed by their kind, so calling this again just re-registers the
        // same entries.
        PackageKinds.registerRuntime(ThemeKindRuntime)
        PackageKinds.registerUi(ThemeKindUi)
    }
}
