/*
 * Shows theme choices and applies the tapped one, either as a built-in theme or by activating an
 * installed theme package. themeList gathers the installed packages, the active package id and the
 * active built-in id, and lets ThemeHost build the entries from them. Every tap goes through
 * choose, which first asks ThemeHost whether the theme may be applied and shows a bulletin with
 * the reason when it may not. The night page only sets its title and adds no list.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.sylelin.messenger.Utilities
import org.sylelin.packages.ui.NativePackageOps
import org.sylelin.packages.ui.PackageKinds
import org.sylelin.themes.ThemeApplier
import org.sylelin.themes.ThemeHost
import org.sylelin.ui.Cells.TextCell
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * The theme settings screen; [currentType] 1 is the night-mode page (opened from the auto-night bulletin).
 * The basic page lists [ThemeHost.themeList] (the built-in themes, then the installed theme packages), the
 * active one checked; a tap applies it.
 */
class ThemeActivity(@JvmField val currentType: Int) : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(if (currentType == THEME_TYPE_NIGHT) R.string.AutoNightTheme else R.string.ChatSettings))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        fragmentView = root
        if (currentType == THEME_TYPE_BASIC) root.addView(themeList(context))
        return root
    }

    private fun themeList(context: Context): View {
        // A failure to list the packages counts as none installed, so the built-in themes still
        // show.
        val packages = runCatching { NativePackageOps.list() }.getOrDefault(emptyList())
        val activePackage = ThemeApplier.active()?.packageId
        // Maps the current Theme name back to its built-in id; a name missing from BUILTIN_NAMES
        // gives null, so no built-in entry is checked.
        val activeBuiltin = BUILTIN_NAMES.entries.firstOrNull { it.value == Theme.getCurrentTheme().name }?.key
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        for (entry in ThemeHost.themeList(packages, activePackage, activeBuiltin)) {
            val cell = TextCell(context)
            // The active entry gets a check mark as its value; the others show no value.
            cell.setTextAndValue(entry.title, if (entry.active) "\u2713" else null, true)
            cell.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
            // The same package list the rows were built from is passed on, so choose checks
            // against that snapshot.
            cell.setOnClickListener { choose(entry, packages) }
            list.addView(cell)
        }
        return list
    }

    /** Applies a built-in theme (its own colours; a theme package's layer goes) or activates a theme package. */
    private fun choose(entry: ThemeHost.ThemeEntry, packages: List<org.sylelin.packages.ListedPackage>) {
        // A theme the host's checks refuse is not applied; the bulletin says why.
        ThemeHost.checkApply(entry.id, packages, org.sylelin.modules.ModuleManager.isActive("themes"))?.let {
            org.sylelin.ui.Components.BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.formatString(R.string.ThemeNotApplied, it)).show()
            return
        }
        if (!entry.builtin) {
            // A package entry needs the installed version of a package of kind "theme" with the
            // same id; when there is none the tap does nothing. Activation runs on the global
            // queue, off the UI thread.
            val version = packages.firstOrNull { it.kind == "theme" && it.id == entry.id }?.current ?: return
            Utilities.globalQueue.postRunnable { PackageKinds.runtimeFor("theme")?.onActivated(entry.id, version) }
            return
        }
        // A built-in id missing from either BUILTINS or BUILTIN_NAMES ends the tap silently, so
        // both maps need the same keys.
        val dark = ThemeHost.BUILTINS[entry.id] ?: return
        val name = BUILTIN_NAMES[entry.id] ?: return
        // The order matters: an active theme package is rolled back and the current theme's
        // package layer reset before the built-in is applied, so no package colours stay over it.
        if (ThemeApplier.active() != null) ThemeApplier.rollbackToBase("built-in theme ${entry.id} chosen")
        Theme.getActiveTheme().packageId?.let { ThemeHost.resetLayer(it) }
        // A name that Theme does not know yet gets a fresh ThemeInfo carrying only that name.
        val info = Theme.getTheme(name) ?: Theme.ThemeInfo().also { it.name = name }
        Theme.applyTheme(info, true, dark)
    }

    companion object {
        /**
         * THEME_TYPE_BASIC shows the theme list; THEME_TYPE_NIGHT shows only the title.
         */
        const val THEME_TYPE_BASIC = 0
        const val THEME_TYPE_NIGHT = 1

        /** The [Theme] name of each of [ThemeHost.BUILTINS]. */
        val BUILTIN_NAMES = mapOf("day" to "Blue", "night" to "Night", "arctic" to "Arctic Blue", "darkblue" to "Dark Blue", "bluebubbles" to "Blue Bubbles")
    }
}
