package org.sylelin.packages.ui

import android.content.Context
import java.io.File
import org.sylelin.lua.LuaNative
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.UserConfig
import org.sylelin.packages.PackageLog
import org.sylelin.themes.ThemeApplier
import org.sylelin.themes.ThemeHost
import org.sylelin.ui.ThemeActivity
import org.sylelin.ui.ActionBar.Theme

/**
 * Runtime-хуки пакетов вида `theme` (тип [kind] = "theme").
 *
 * [onActivated] (не с главного потока) загружает снимок цветов пакета
 * ([ThemeApplier.loadSnapshot]) и применяет его через
 * [AndroidUtilities.runOnUIThread] на главном потоке; если применён хотя бы
 * один цвет, делает активной `ThemeInfo` пакета через `Theme.applyTheme(...)`.
 * Ошибки и отсутствие снимка пишутся в лог пакета, без падения.
 *
 * [onDeactivated] откатывает виртуальные цвета ([ThemeApplier.rollbackToBase])
 * и, если активная сейчас тема принадлежит этому пакету, возвращает
 * `Theme.getCurrentTheme()` через `Theme.applyTheme`.
 *
 * Лог пакета — [PackageLog]; если запись в него не удалась, исключение
 * уходит в [FileLog].
 *
 * [themeVersionDir] — путь к установленной версии пакета в `files/heli-packages/`.
 */
object ThemeKindRuntime : PackageKindRuntime {

    override val kind: String = "theme"

    override fun onActivated(packageId: String, version: String) {
        // Snapshot loading reads files and the native bridge, so it must stay off the main thread;
        // only the color application is posted to the UI thread below.
        LuaNative.checkNotMainThread("ThemeKindRuntime.onActivated")
        // Without an application context there is nowhere to resolve filesDir, so activation
        // silently does nothing.
        val context = ApplicationLoader.applicationContextOrNull() ?: return
        val dir = themeVersionDir(context, packageId, version)
        if (dir == null) {
            // Некорректный id/version или версия не установлена — ничего активировать не можем.
            return
        }
        // A throwing loader is folded into the same null path as a missing snapshot, so both end
        // in a log line and an early return.
        val snapshot = try {
            ThemeApplier.loadSnapshot(packageId, dir.absolutePath)
        } catch (t: Throwable) {
            log(packageId, "снимок не загрузился: ${t.message}")
            null
        }
        if (snapshot == null) {
            log(packageId, "снимок не загрузился (нет compiled.bin/моста)")
            return
        }
        val names = try {
            ThemeApplier.colorKeyNames()
        } catch (_: Throwable) {
            null
        }
        if (names == null) {
            log(packageId, "нет имён цветов (мост не прилинкован)")
            return
        }
        // Key names are resolved here, off the main thread, so the posted block only maps ids to
        // colors.
        val ids = ThemeApplier.idToThemeKey(names)
        try {
            AndroidUtilities.runOnUIThread {
                // The previous theme package's layer is rolled back first, so none of its colours
                // outlives it where this one sets none.
                (ThemeApplier.active()?.packageId ?: Theme.getActiveTheme().packageId)?.let { previous ->
                    ThemeApplier.rollbackToBase("replaced by $packageId")
                    rollbackToBaseTheme(previous)
                }
                // The package is a layer over its own base theme, not over whichever theme was on.
                ThemeActivity.BUILTIN_NAMES[snapshot.base]?.let { name ->
                    Theme.applyTheme(Theme.getTheme(name) ?: Theme.ThemeInfo().also { it.name = name }, true, ThemeHost.BUILTINS[snapshot.base] == true)
                }
                // A failure inside the posted block cannot reach the outer catch; it is logged and
                // counted as zero applied colors.
                val applied = try {
                    ThemeApplier.applyColors(snapshot, ids)
                } catch (t: Throwable) {
                    log(packageId, "applyColors: ${t.message}")
                    0
                }
                // The package ThemeInfo becomes active only if at least one color landed; with
                // zero the current theme is left as is.
                if (applied > 0) applyThemeInfo(packageId, snapshot.base)
                // Kept beside the saved colour layer: the next start loads this version's snapshot again (ThemeHost.applySaved).
                context.getSharedPreferences("themeconfig", Context.MODE_PRIVATE).edit().putString("themeVersion:$packageId", version).apply()
                log(packageId, "тема активирована $version: цветов $applied, base ${snapshot.base}")
            }
        } catch (t: Throwable) {
            // This catch covers only a failure to post; errors inside the block are handled within
            // it.
            log(packageId, "пост на главный: ${t.message}")
        }
    }

    override fun onDeactivated(packageId: String) {
        try {
            // This package's colors are rolled back on the calling thread first; a failure here is
            // logged and still lets the theme switch below run.
            if ((ThemeApplier.active()?.packageId ?: Theme.getActiveTheme().packageId) == packageId) {
                ThemeApplier.rollbackToBase("пакет $packageId деактивирован")
            }
        } catch (t: Throwable) {
            log(packageId, "rollbackToBase: ${t.message}")
        }
        // Если именно этот пакет сейчас активная тема — вернуть текущую тему
        // на главном потоке.
        try {
            // The active-theme check runs inside the posted block, so it sees the theme as of
            // execution, not as of this call.
            AndroidUtilities.runOnUIThread { rollbackToBaseTheme(packageId) }
        } catch (t: Throwable) {
            log(packageId, "пост отката на главный: ${t.message}")
        }
    }

    internal fun themeVersionDir(context: Context, packageId: String, version: String): File? {
        // Both parts go through sanitize before touching the filesystem, so a value like ".." or
        // "a/b" yields null instead of a path outside the packages tree.
        val id = sanitize(packageId) ?: return null
        val ver = sanitize(version) ?: return null
        val dir = versionDirOf(context.filesDir, id, ver)
        // An existing file that is not a directory also counts as not installed.
        return if (dir.isDirectory) dir else null
    }

    /** Только буквы/цифры и `_`, `-`, `.`; без `/`, `\`, не `.` и не `..`,
     *  не пусто, длина ≤ 128. Анти-path traversal. */
    internal fun sanitize(s: String): String? {
        // Example: a 129-character version is rejected, as is an empty id.
        if (s.isEmpty() || s.length > 128) return null
        if ('/' in s || '\\' in s || s == "." || s == "..") return null
        // isLetterOrDigit accepts any Unicode letter, not only ASCII, so "тема-1" passes.
        if (!s.all { it.isLetterOrDigit() || it == '_' || it == '-' || it == '.' }) return null
        return s
    }

    /** Каталог установленной версии: `<filesDir>/heli-packages/theme/<id>/<version>`. */
    @JvmStatic
    fun versionDirOf(filesDir: File, id: String, version: String): File =
        File(File(File(File(filesDir, "heli-packages"), "theme"), id), version)

    /**
     * Logging must never throw out of a hook; a failing package log falls back to FileLog.
     */
    private fun log(packageId: String, msg: String) {
        try {
            PackageLog.append(packageId, msg)
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }

    /**
     * Делает `ThemeInfo` пакета (имя `pkg:<packageId>`) активной темой; если
     * такой темы ещё нет — создаёт её для текущего аккаунта.
     */
    private fun applyThemeInfo(packageId: String, base: String) {
        try {
            val pseudoPath = "pkg:$packageId"
            // A lookup that throws is treated like a missing theme, and a new ThemeInfo is built.
            val info = runCatching { Theme.getTheme(pseudoPath) }.getOrNull()
                ?: Theme.ThemeInfo().apply {
                    name = pseudoPath
                    account = UserConfig.selectedAccount
                }
            // packageId is set even on an existing ThemeInfo so rollbackToBaseTheme can recognize
            // it later.
            info.packageId = packageId
            Theme.applyTheme(info, true, baseIsDark(base, info))
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }

    /** Тёмная ли база: известные встроенные темы — по имени, иначе по `ThemeInfo.isDark()`. */
    private fun baseIsDark(base: String, info: Theme.ThemeInfo): Boolean {
        // Known base names decide darkness directly; any other base falls back to the ThemeInfo
        // itself, and to light if that throws.
        when (base) {
            "arctic" -> return false
            "bluebubbles" -> return false
            "day" -> return false
            "night" -> return true
            "darkblue" -> return true
        }
        return runCatching { info.isDark() }.getOrDefault(false)
    }

    /**
     * Возвращает `Theme.getCurrentTheme()`, если активной была именно тема
     * этого пакета.
     */
    private fun rollbackToBaseTheme(packageId: String) {
        ThemeHost.resetLayer(packageId)
        try {
            val current = runCatching { Theme.getActiveTheme() }.getOrNull()
            // A null active theme never matches, so another package's theme or a user theme is
            // left untouched.
            if (current?.packageId == packageId) {
                val fallback = runCatching { Theme.getCurrentTheme() }.getOrNull()
                if (fallback != null) Theme.applyTheme(fallback, true, fallback.isDark())
            }
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }
}
