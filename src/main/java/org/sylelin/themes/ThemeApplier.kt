package org.sylelin.themes

import android.os.Looper
import org.sylelin.messenger.FileLog
import org.sylelin.packages.PackageLog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ActionBar.ThemeColors

object ThemeApplier {

    class ActiveSnapshot(
        val packageId: String,
        val base: String,
        val colors: IntArray,
        val colorSet: LongArray,
        val params: FloatArray,
        val enums: IntArray,
        private val assets: List<String>,
    )

    @Volatile
    private var active: ActiveSnapshot? = null

    @JvmStatic
    fun active(): ActiveSnapshot? = active

    @JvmStatic
    fun clear() {
        active = null
    }

    /** Снапшот темы из нативного ядра; null при ошибке или отсутствии данных. */
    @JvmStatic
    fun loadSnapshot(packageId: String, name: String): ActiveSnapshot? {
        // Array sizes are fixed here; the native call fills them in place and cannot grow them.
        val cols = IntArray(819)
        val set = LongArray(13)
        val par = FloatArray(196)
        val enu = IntArray(38)
        val assets = try {
            // A null result or any thrown error yields no snapshot rather than a partial one.
            ThemesNative.snapshotOrNull(name, cols, set, par, enu) ?: return null
        } catch (e: Throwable) {
            FileLog.e(e)
            return null
        }
        // The first enum slot holds the base theme code.
        val baseInt = enu[0]
        val base = when (baseInt) {
            0 -> "day"
            2 -> "arctic"
            3 -> "darkblue"
            4 -> "bluebubbles"
            else -> "night" // 1 и любой нераспознанный код → ночная тема.
        }
        return ActiveSnapshot(packageId, base, cols, set, par, enu, assets.toList())
    }

    /**
     * Применить цвета слоя (только из главного потока).
     * Применяются лишь цвета, отмеченные в bit-set снапшота.
     */
    @JvmStatic
    fun applyColors(active: ActiveSnapshot, colors: IntArray): Int {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FileLog.e(IllegalStateException("ThemeApplier.applyColors вне главного потока"))
            return 0
        }
        val layer = LinkedHashMap<Int, Int>()
        val n = active.colors.size
        // Only indices below both the snapshot size and the mapping size are visited; a shorter
        // key map just stops the loop early.
        for (i in 0 until n) {
            if (i >= colors.size) break
            val key = colors[i]
            if (key < 0) continue // пропуск (отсутствует в Theme/не mappable)
            // Bit i lives in word i/64 at position i%64, e.g. index 130 is word 2, bit 2.
            val word = i ushr 6
            if (word >= active.colorSet.size) continue
            if (active.colorSet[word] and (1L shl (i and 63)) == 0L) continue // бит не установлен
            layer[key] = active.colors[i]
        }
        // Set and saved as the package's colour layer, which the next start reads back.
        val applied = ThemeHost.applyColorLayer(active.packageId, layer)
        // Stored only after the colors are set, so active() never reports a snapshot that has not
        // been applied.
        this.active = active
        // Cached bubble styles come from the previous snapshot and must be dropped once it
        // changes.
        ThemeBubbleSeam.onThemeChanged()
        return applied
    }

    @JvmStatic
    fun rollbackToBase(reason: String) {
        // Clearing the snapshot makes styleFor return null, so bubbles fall back to default
        // shapes.
        active = null
        ThemeBubbleSeam.onThemeChanged()
        try {
            PackageLog.append("theme", "откат к base: $reason")
        } catch (e: Throwable) {
            FileLog.e(e)
        }
    }

    /** Имена цветовых ключей ядра; кешируются на процесс. */
    @Volatile
    private var cachedNames: Array<String>? = null

    @JvmStatic
    fun colorKeyNames(): Array<String>? {
        // The cache is filled only on success; a null from the native side is retried on the next
        // call.
        cachedNames?.let { return it }
        val list = ThemesNative.colorKeyNamesOrNull() ?: return null
        cachedNames = list
        return list
    }

    /** Ключи Theme для имён ядра; -1 для незнакомых. */
    @JvmStatic
    fun idToThemeKey(names: Array<String>): IntArray {
        // Names that Theme does not recognise stay -1, and applyColors skips negative keys.
        val out = IntArray(names.size) { -1 }
        for (i in names.indices) {
            out[i] = try {
                ThemeColors.stringKeyToInt(names[i])
            } catch (_: Throwable) {
                -1
            }
        }
        return out
    }
}
