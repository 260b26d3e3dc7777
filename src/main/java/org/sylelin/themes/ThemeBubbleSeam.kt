/*
 * Builds message bubble corner radii and tail shape from the theme snapshot that ThemeApplier
 * holds as active. styleFor packs the bubble's context into an index with ThemeSnapshotLayout,
 * reads four floats at index*4 in params and a tail code at index+1 in enums, and caches the Style
 * under that index. ThemeApplier calls onThemeChanged whenever the active snapshot is set or
 * cleared, so cached styles never outlive their snapshot. With no active snapshot, styleFor
 * returns null and tailFor falls back to CLASSIC.
 */
package org.sylelin.themes

/**
 * Параметры пузырей сообщений (радиусы и форма хвоста) из активного снапшота темы.
 */
object ThemeBubbleSeam {

    enum class Tail { NONE, CLASSIC, CURVED }

    class Style(
        val radiiDp: FloatArray,
        val nearDp: Float,
        val tail: Tail,
    )

    /** Кеш стилей по индексу контекста (сбрасывается в onThemeChanged). */
    @Volatile
    private var cached: Array<Style?> = arrayOfNulls(32)

    @JvmStatic
    fun onThemeChanged() {
        /**
         * Publishes a fresh array instead of clearing slots, so a reader sees either the old cache
         * or an empty one.
         */
        cached = arrayOfNulls(32)
    }

    @JvmStatic
    fun styleFor(
        outgoing: Boolean,
        first: Boolean,
        last: Boolean,
        hasTail: Boolean,
        compact: Boolean,
    ): Style? {
        val active = ThemeApplier.active() ?: return null
        val group = groupFor(first, last)
        // Bits are out(4), group(2–3), hasTail(1), compact(0), giving 0..31 to match the 32 cache
        // slots; outgoing, last, with tail, not compact gives 16|4|2 = 22.
        val idx = ThemeSnapshotLayout.bubbleIndex(outgoing, group, hasTail, compact)
        cached[idx]?.let { return it }
        val off = idx * 4
        // A params array too short for this index yields null, and nothing is cached.
        if (off + 4 > active.params.size) return null

        val small = active.params[off]
        val large = active.params[off + 1]
        val hidden = active.params[off + 2]
        val nearby = active.params[off + 3]
        // Ближний радиус не больше 6 dp.
        val near = minOf(6f, small)

        // Shifted by one because enums[0] holds the base theme code; index 22 reads enums[23].
        val tailPos = idx + 1
        val tail = if (tailPos < active.enums.size) tailFromInt(active.enums[tailPos]) else Tail.CLASSIC

        val out = Style(floatArrayOf(small, large, hidden, nearby), near, tail)
        // Copy, write, then publish, so no reader sees a half-written array.
        val copy = cached.copyOf()
        copy[idx] = out
        cached = copy
        return out
    }

    @JvmStatic
    fun tailFromInt(code: Int): Tail {
        return when (code) {
            0 -> Tail.NONE
            2 -> Tail.CURVED
            else -> Tail.CLASSIC
        }
    }

    /** Наибольший из радиусов стиля; без стиля → `fallbackDp`. */
    @JvmStatic
    fun singleRadiusDpOr(style: Style?, fallbackDp: Float): Float {
        style ?: return fallbackDp
        // styleFor always builds four radii, so index 0 exists.
        var best = style.radiiDp[0]
        for (v in style.radiiDp) if (v > best) best = v
        return best
    }

    /** Форма хвоста того же стиля. */
    @JvmStatic
    fun tailFor(
        outgoing: Boolean,
        first: Boolean,
        last: Boolean,
        hasTail: Boolean,
        compact: Boolean,
    ): Tail {
        return styleFor(outgoing, first, last, hasTail, compact)?.tail ?: Tail.CLASSIC
    }

    /** Группа пузыря: 0 — середина, 1 — последний, 2 — одиночный, 3 — первый. */
    @JvmStatic
    fun groupFor(first: Boolean, last: Boolean): Int {
        return when {
            first && last -> 2
            first -> 3
            last -> 1
            else -> 0
        }
    }
}
