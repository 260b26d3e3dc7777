package org.sylelin.themes

import android.content.Context
import android.os.Looper
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.packages.ListedPackage
import org.sylelin.packages.ui.ThemeKindRuntime
import org.sylelin.ui.ActionBar.Theme

/**
 * Правила хоста тем: встроенные темы, список тем, проверки применения
 * и оверрайдов, сохранение слоёв цветов.
 */
object ThemeHost {

    /** Встроенные базовые темы. */
    val BUILTINS: Map<String, Boolean> = linkedMapOf(
        "day" to false,
        "night" to true,
        "arctic" to false,
        "darkblue" to true,
        "bluebubbles" to false,
    )

    /** Скалярные оверрайды, допустимые только при split. */
    private val SCALAR_OVERRIDES_SPLIT_ONLY = setOf(
        "bubble.border-radius", "wallpaper.--blur",
        "wallpaper.--pattern-intensity", "wallpaper.--parallax",
    )

    data class ThemeEntry(
        val id: String,
        val title: String,
        val builtin: Boolean,
        val active: Boolean,
    )

    /**
     * Список для UI: встроенные темы + установленные пакеты-темы.
     */
    @JvmStatic
    fun themeList(
        installedPackages: List<ListedPackage>,
        activeTheme: String?,
        activeBuiltin: String?,
    ): List<ThemeEntry> {
        val out = ArrayList<ThemeEntry>(BUILTINS.size + installedPackages.size)
        // Built-ins come first, in the BUILTINS insertion order. A built-in is marked active only
        // when no package theme is active.
        for (id in BUILTINS.keys) {
            out += ThemeEntry(
                id = id,
                title = id,
                builtin = true,
                active = (activeTheme == null && activeBuiltin == id),
            )
        }
        for (p in installedPackages) {
            // Packages of other kinds are left out.
            if (p.kind != "theme") continue
            out += ThemeEntry(
                id = p.id,
                title = p.id,
                builtin = false,
                active = (p.id == activeTheme),
            )
        }
        return out
    }

    /** Валидация применения темы. `null` = ok. */
    @JvmStatic
    fun checkApply(themeId: String, installedPackages: List<ListedPackage>, configEnabled: Boolean): String? {
        // Built-in themes need no installed package and no split config.
        if (BUILTINS.containsKey(themeId)) return null
        installedPackages.firstOrNull { it.kind == "theme" && it.id == themeId }
            ?: return "unknown_theme"
        // An installed package theme still needs config enabled to be applied.
        if (!configEnabled) return "no_split"
        return null
    }

    /** Скалярные ключи только при split; прочие должны быть цветовыми ключами. */
    @JvmStatic
    fun checkOverride(keys: List<String>, configEnabled: Boolean): String? {
        for (key in keys) {
            if (key in SCALAR_OVERRIDES_SPLIT_ONLY) {
                // Scalar keys are checked before the color-key rule, because keys such as
                // "bubble.border-radius" contain '.' and would fail isColorKey.
                if (!configEnabled) return "scalar_needs_split:$key"
                continue
            }
            if (!isColorKey(key)) return "not_overridable:$key"
        }
        return null
    }

    @JvmStatic
    fun isColorKey(key: String): Boolean =
        key.isNotEmpty() && ' ' !in key && '_' !in key && '.' !in key && '-' in key

    /**
     * Применить слой цветов и сохранить его (только из главного потока).
     */
    @JvmStatic
    fun applyColorLayer(id: String, keys: Map<Int, Int>): Int {
        // Off the main thread nothing is applied or saved, and 0 is returned.
        if (Looper.myLooper() != Looper.getMainLooper()) return 0
        var applied = 0
        // A key that throws is logged and skipped; the rest of the layer is still applied.
        for ((key, color) in keys) {
            try {
                Theme.setColor(key, color, false)
                applied++
            } catch (e: Throwable) {
                FileLog.e(e)
            }
        }
        try {
            Theme.refreshThemeColors(false, false)
        } catch (e: Throwable) {
            FileLog.e(e)
        }
        try {
            // The saved value has the form "key=color;key=color". An empty map stores an empty
            // string.
            ApplicationLoader.applicationContext
                .getSharedPreferences("themeconfig", Context.MODE_PRIVATE).edit()
                .putString("themeLayer:$id", keys.entries.joinToString(";") { "${it.key}=${it.value}" })
                .apply()
        } catch (e: Throwable) {
            FileLog.e(e)
        }
        return applied
    }

    /**
     * At start, before the first screen: the saved theme (Theme.applyTheme keeps its name), then a theme
     * package's saved colour layer over it with its bubble shape, the package's theme active.
     */
    @JvmStatic
    fun applySaved() {
        val prefs = ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
        prefs.getString("theme", null)?.let { name ->
            val info = Theme.getTheme(name) ?: Theme.ThemeInfo().also { it.name = name }
            Theme.applyTheme(info, false, info.isDark())
        }
        for ((key, value) in prefs.all) {
            val id = key.removePrefix("themeLayer:").takeIf { it != key } ?: continue
            val layer = (value as String).split(";").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=").toInt() to it.substringAfter("=").toInt() }
            // The package's snapshot, loaded again from the version it was activated at, sets its colours and its
            // bubble shape (ThemeBubbleSeam); without it the saved layer sets the colours.
            val snapshot = prefs.getString("themeVersion:$id", null)?.let { ThemeKindRuntime.themeVersionDir(ApplicationLoader.applicationContext, id, it) }
                ?.let { ThemeApplier.loadSnapshot(id, it.absolutePath) }
            val names = snapshot?.let { ThemeApplier.colorKeyNames() }
            if (snapshot != null && names != null) ThemeApplier.applyColors(snapshot, ThemeApplier.idToThemeKey(names)) else applyColorLayer(id, layer)
            Theme.applyTheme(Theme.ThemeInfo().also { it.name = "pkg:$id"; it.packageId = id }, false, Theme.isCurrentThemeDark())
        }
    }

    /** Удаляет сохранённый слой темы и обновляет цвета. */
    @JvmStatic
    fun resetLayer(id: String) {
        try {
            ApplicationLoader.applicationContext
                .getSharedPreferences("themeconfig", Context.MODE_PRIVATE).edit()
                .remove("themeLayer:$id").remove("themeVersion:$id").apply()
        } catch (e: Throwable) {
            FileLog.e(e)
        }
        try {
            // Colors are refreshed even if removing the stored layer failed.
            Theme.refreshThemeColors(false, false)
        } catch (e: Throwable) {
            FileLog.e(e)
        }
    }
}
